/* Stand-in for ThinDownloadManager's DefaultRetryPolicy: a fixed small number of retries with a growing timeout. */
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 5000;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int initialTimeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getTimeoutMs(int attempt) {
        float timeout = initialTimeoutMs;
        for (int i = 0; i < attempt; i++) {
            timeout += timeout * backoffMultiplier;
        }
        return (int) timeout;
    }

    /**
     * Retries I/O failures and server (5xx) errors up to maxRetries times. A client error
     * (HTTP 4xx, e.g. 404) is not retried, since asking again gives the same answer.
     */
    @Override
    public boolean shouldRetry(int attempt, int errorCode) {
        if (errorCode >= 400 && errorCode < 500)
            return false;
        return attempt < maxRetries;
    }
}
