/*
 * Forwards each download-task event from the Aria scheduler to the handle method of the same name
 * on one HttpDownActivity, passing the task (and, for failures, the exception) through unchanged.
 */
package com.cyrovia.md5.app.m3u8;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class HttpDownActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    /**
     * Set only by setListener; every callback dereferences it, so an event delivered before that
     * call would throw NullPointerException.
     */
    private HttpDownActivity targetProxy;

    @Override
    public void setListener(Object targetObject) {
        // The cast throws ClassCastException if the object passed in is not a HttpDownActivity.
        targetProxy = (HttpDownActivity) targetObject;
      }

    @Override
    public void onPre(DownloadTask task) {
        targetProxy.handlePre(task);
      }

    @Override
    public void onTaskCancel(DownloadTask task) {
        targetProxy.handleCancel(task);
      }

    @Override
    public void onTaskComplete(DownloadTask task) {
        targetProxy.handleComplete(task);
      }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        targetProxy.handleFail(task, e);
      }

    @Override
    public void onTaskRunning(DownloadTask task) {
        targetProxy.handleRunning(task);
      }

    @Override
    public void onTaskStart(DownloadTask task) {
        targetProxy.handleStart(task);
      }

    @Override
    public void onTaskStop(DownloadTask task) {
        targetProxy.handleStop(task);
      }

    @Override
    public void onWait(DownloadTask task) {
        targetProxy.handleWait(task);
      }
  }
