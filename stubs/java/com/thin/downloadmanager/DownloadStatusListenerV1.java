/* Stand-in for ThinDownloadManager's DownloadStatusListenerV1: download callbacks, all run on the main thread. */
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest downloadRequest);

    /** errorCode is the HTTP status (>= 400) or one of ThinDownloadManager.ERROR_*. */
    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
