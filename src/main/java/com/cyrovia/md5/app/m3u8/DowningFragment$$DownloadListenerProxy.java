/*
 * Forwards Aria download-task callbacks to a DowningFragment, one call per event. setListener must
 * run before any callback, because every callback goes through the proxy field. Two events are
 * renamed on the way: onPre becomes onTaskPre and onWait becomes onTaskWait.
 */
package com.cyrovia.md5.app.m3u8;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DowningFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

    /**
     * Holds the fragment that receives the callbacks; it stays null until setListener assigns it.
     */
    private DowningFragment proxy;

    @Override
    public void setListener(Object obj) {
        // The cast throws ClassCastException if anything other than a DowningFragment is passed.
        proxy = ((DowningFragment) obj);

    }

    @Override
    public void onPre(DownloadTask task) {
        proxy.onTaskPre(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        proxy.onTaskComplete(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        proxy.onTaskFail(task, e);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        proxy.onTaskResume(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        proxy.onTaskRunning(task);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        proxy.onTaskStart(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        proxy.onTaskStop(task);
    }

    @Override
    public void onWait(DownloadTask task) {
        proxy.onTaskWait(task);
    }
}
