/*
 * Forwards Aria's completed, failed and running callbacks for download tasks to the
 * DownM3u8Service given to setListener. setListener must be called first, because each callback
 * uses obj without a null check.
 */
package com.cyrovia.md5.app.m3u8;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownM3u8Service$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private DownM3u8Service obj;

    @Override public void setListener(final Object obj) {
        this.obj = ((DownM3u8Service) obj);
    }

    @Override public void onTaskComplete(final DownloadTask task) {
        obj.notifyComplete(task);
    }

    @Override public void onTaskFail(final DownloadTask task, final Exception e) {
        obj.notifyFail(task, e);
    }

    @Override public void onTaskRunning(final DownloadTask task) {
        obj.notifyRunning(task);
    }
}
