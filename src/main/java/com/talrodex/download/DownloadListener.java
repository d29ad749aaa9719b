/*
 * Callback contract through which a DownloadTask reports its life: start or resume, progress, then
 * success, pause, failure or cancel.
 */
package com.talrodex.download;

/**
 * Callbacks of a DownloadTask; they run on the task's own thread.
 */
public interface DownloadListener {

    /**
     * size is the bytes in the file so far and total the expected length.
     */
    void onDownloadUpdated(DownloadTask downloadTask, long size, long total);

    void onDownloadSuccessed(DownloadTask downloadTask);

    void onDownloadStart(DownloadTask downloadTask);

    void onDownloadRetry(DownloadTask downloadTask);

    void onDownloadResumed(DownloadTask downloadTask);

    void onDownloadPaused(DownloadTask downloadTask);

    void onDownloadFailed(DownloadTask downloadTask);

    void onDownloadCanceled(DownloadTask downloadTask);
}
