/* Stand-in for ThinDownloadManager's RetryPolicy: how long one attempt may wait and whether a failed attempt is tried again. */
package com.thin.downloadmanager;

public interface RetryPolicy {
    /** Connect and read timeout, in milliseconds, for the given attempt (0 = first try). */
    int getTimeoutMs(int attempt);

    /** True when another attempt should follow attempt number {@code attempt} that failed with errorCode. */
    boolean shouldRetry(int attempt, int errorCode);
}
