/* Stand-in for ThinDownloadManager: downloads URLs over HTTP on a thread pool and reports to listeners on the main thread. */
package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ThinDownloadManager {
    /** Network or file failure while downloading. */
    public static final int ERROR_IO = 1001;
    /** No destination given, or its folder could not be made. */
    public static final int ERROR_BAD_DESTINATION = 1002;
    /** More than MAX_REDIRECTS redirects. */
    public static final int ERROR_TOO_MANY_REDIRECTS = 1003;
    private static final int MAX_REDIRECTS = 5;

    private final int threadPoolSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> pending = Collections.synchronizedSet(new HashSet<DownloadRequest>());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicLong sequence = new AtomicLong();
    private ThreadPoolExecutor executor;

    public ThinDownloadManager(int threadPoolSize) {
        this.threadPoolSize = Math.max(1, threadPoolSize);
        executor = newExecutor();
    }

    /** Queues the request (HIGH priority first, then in order of arrival) and returns its id. */
    public synchronized int add(DownloadRequest request) {
        int id = nextId.getAndIncrement();
        pending.add(request);
        executor.execute(new Task(request, sequence.getAndIncrement()));
        return id;
    }

    /** Stops running and queued requests; none of them gets a complete or failed call. */
    public synchronized void cancelAll() {
        synchronized (pending) {
            for (DownloadRequest request : pending) {
                request.cancel();
            }
            pending.clear();
        }
        executor.shutdownNow();
        executor = newExecutor();
    }

    /** Cancels everything, as cancelAll does, and stops the worker threads for good. */
    public synchronized void release() {
        cancelAll();
        executor.shutdownNow();
    }

    private ThreadPoolExecutor newExecutor() {
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThinDownloadManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private void runRequest(DownloadRequest request) {
        if (request.isCancelled())
            return;
        File dest = destinationFile(request);
        if (dest == null) {
            finish(request, ERROR_BAD_DESTINATION, "No destination file");
            return;
        }
        RetryPolicy policy = request.getRetryPolicy() != null ? request.getRetryPolicy() : new DefaultRetryPolicy();
        for (int attempt = 0; ; attempt++) {
            int code;
            String message;
            try {
                fetch(request, dest, policy.getTimeoutMs(attempt));
                if (request.isCancelled()) {
                    dest.delete();
                } else {
                    finish(request, 0, null);
                }
                return;
            } catch (DownloadError e) {
                code = e.code;
                message = e.getMessage();
            } catch (Exception e) {
                code = ERROR_IO;
                message = String.valueOf(e);
            }
            dest.delete();
            if (request.isCancelled())
                return;
            if (code == ERROR_BAD_DESTINATION || !policy.shouldRetry(attempt, code)) {
                finish(request, code, message);
                return;
            }
        }
    }

    /** Downloads into dest; returns early (leaving a partial file) when the request is cancelled. */
    private void fetch(DownloadRequest request, File dest, int timeoutMs) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new DownloadError(ERROR_BAD_DESTINATION, "Cannot create folder " + parent);
        HttpURLConnection conn = open(new URL(request.getUri().toString()), timeoutMs);
        try {
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300)
                throw new DownloadError(status, "HTTP " + status + " " + conn.getResponseMessage());
            long total = conn.getHeaderFieldLong("Content-Length", -1);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            long done = 0;
            int lastPercent = -1;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.isCancelled())
                        return;
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(request, total, done, percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && done != total)
                throw new IOException("Incomplete download: " + done + " of " + total + " bytes");
            if (lastPercent != 100)
                postProgress(request, done, done, 100);
        } finally {
            conn.disconnect();
        }
    }

    /** Opens the URL, following up to MAX_REDIRECTS redirects (also between http and https). */
    private static HttpURLConnection open(URL url, int timeoutMs) throws IOException {
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(false);
            int status = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            boolean redirect = status == 301 || status == 302 || status == 303 || status == 307 || status == 308;
            if (!redirect || location == null)
                return conn;
            conn.disconnect();
            url = new URL(url, location);
        }
        throw new DownloadError(ERROR_TOO_MANY_REDIRECTS, "Too many redirects");
    }

    /** A path given as Uri.parse("/sdcard/x.zip") has no scheme: its text is the path itself. */
    private static File destinationFile(DownloadRequest request) {
        Uri destination = request.getDestinationURI();
        if (destination == null)
            return null;
        String path = destination.getScheme() == null ? destination.toString() : destination.getPath();
        return path == null || path.isEmpty() ? null : new File(path);
    }

    private void postProgress(final DownloadRequest request, final long total, final long done, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListenerV1 listener = request.getStatusListener();
                if (!request.isCancelled() && listener != null)
                    listener.onProgress(request, total, done, percent);
            }
        });
    }

    /** errorCode 0 means success. */
    private void finish(final DownloadRequest request, final int errorCode, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCancelled())
                    return;
                pending.remove(request);
                DownloadStatusListenerV1 listener = request.getStatusListener();
                if (listener == null)
                    return;
                if (errorCode == 0)
                    listener.onDownloadComplete(request);
                else
                    listener.onDownloadFailed(request, errorCode, message);
            }
        });
    }

    private static class DownloadError extends IOException {
        final int code;

        DownloadError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private class Task implements Runnable, Comparable<Task> {
        final DownloadRequest request;
        final long order;

        Task(DownloadRequest request, long order) {
            this.request = request;
            this.order = order;
        }

        @Override
        public void run() {
            runRequest(request);
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = priorityOf(other.request) - priorityOf(request);
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }

        private int priorityOf(DownloadRequest r) {
            return r.getPriority() == null ? DownloadRequest.Priority.NORMAL.ordinal() : r.getPriority().ordinal();
        }
    }
}
