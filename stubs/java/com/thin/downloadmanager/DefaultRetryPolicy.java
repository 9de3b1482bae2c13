/* Stand-in for ThinDownloadManager's DefaultRetryPolicy: a fixed small number of retries. */
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
    private static final int TIMEOUT_MS = 5000;
    private static final int MAX_RETRIES = 1;

    @Override
    public int getTimeoutMs(int attempt) {
        return TIMEOUT_MS;
    }

    /**
     * Retries I/O failures and server (5xx) errors up to MAX_RETRIES times. A client error
     * (HTTP 4xx, e.g. 404) is not retried, since asking again gives the same answer.
     */
    @Override
    public boolean shouldRetry(int attempt, int errorCode) {
        if (errorCode >= 400 && errorCode < 500)
            return false;
        return attempt < MAX_RETRIES;
    }
}
