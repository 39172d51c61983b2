/*
 * Downloads one URL into a file on a new thread per request, continuing an existing prefix through
 * an HTTP Range header, and reports progress, success or failure to a FileDownloadCallback.
 * download creates a Task that is both the worker's Runnable and the DownloadRequest handed back;
 * cancel and stop set the volatile dropped flag that the read loop and post both check. Every
 * callback goes through post onto one main-looper Handler and is skipped when dropped is set by
 * the time it would run.
 */
package com.zenlelix.frontend;

import android.os.Handler;
import android.os.Looper;

import com.zenlelix.frontend.http.DownloadRequest;
import com.zenlelix.frontend.http.FileDownloadCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file per request on its own thread, resuming with a Range request from the recorded size.
 * Callbacks arrive on the main looper (where PatchDownloader's tick runs).
 */
public class HttpDownloader {
    /**
     * Used both as the IOException message and as the msg passed to onFailure, so callers in this
     * package can compare against it.
     */
    static final String STORAGE_FULL = "zenlelix: storage space is full";
    private static final long LOADING_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns at once; partial says whether downloadedSize may be resumed from, and fileSize is
     * only the total reported when the response gives no length.
     */
    public DownloadRequest download(String url, String path, boolean partial, long fileSize, long downloadedSize, FileDownloadCallback<File> callback) {
        Task task = new Task(url, new File(path), partial, fileSize, downloadedSize, callback);
        // The thread is stored before it starts so cancel(true) finds something to interrupt.
        task.thread = new Thread(task, "HttpDownloader");
        task.thread.start();
        return task;
    }

    private class Task extends DownloadRequest implements Runnable {
        private final String url;
        private final File file;
        private final boolean partial;
        private final long fileSize;
        private final long recordedSize;
        private final FileDownloadCallback<File> callback;
        private volatile boolean dropped;
        private volatile HttpURLConnection connection;
        private Thread thread;

        Task(String url, File file, boolean partial, long fileSize, long recordedSize, FileDownloadCallback<File> callback) {
            this.url = url;
            this.file = file;
            this.partial = partial;
            this.fileSize = fileSize;
            this.recordedSize = recordedSize;
            this.callback = callback;
        }

        @Override
        public void cancel(boolean mayInterruptIfRunning) {
            dropped = true;
            if (mayInterruptIfRunning && thread != null) {
                thread.interrupt();
            }
        }

        @Override
        public void stop() {
            // Disconnecting makes a blocked read end with an IOException, whose failure is then
            // not delivered because dropped is already true.
            dropped = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            RandomAccessFile out = null;
            int code = 0;
            try {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // Resume from the recorded size, but never past what is really on disk.
                long start = partial ? Math.max(0, Math.min(recordedSize, file.length())) : 0;
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                connection = c;
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                // E.g. recorded 30 000 with 20 000 bytes on disk gives start 20 000 and the header
                // bytes=20000-; start 0 sends a plain request.
                if (start > 0) {
                    c.setRequestProperty("Range", "bytes=" + start + "-");
                }
                code = c.getResponseCode();
                // Only 200 and 206 go on; e.g. a 404 fails with code 404 and "HTTP 404 " plus the
                // server's reason phrase.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    String msg = "HTTP " + code + " " + c.getResponseMessage();
                    fail(new IOException(msg), code, msg);
                    return;
                }
                // A server that ignores the range sends the whole file: its first start bytes are skipped.
                long skip = code == HttpURLConnection.HTTP_OK ? start : 0;
                long length = c.getContentLengthLong();
                // The total file size: after a 206 with 20 000 remaining bytes from start 20 000
                // it is 40 000; after a 200 of 40 000 bytes skip is 20 000 and it is again 40 000;
                // an unknown length falls back to fileSize.
                long contentLength = length > 0 ? start - skip + length : fileSize;
                // Only the bytes still to be written must fit, so a 200 of 40 000 with 20 000 kept
                // needs 20 000 free.
                if (length > 0 && file.getAbsoluteFile().getParentFile().getUsableSpace() < length - skip) {
                    fail(new IOException(STORAGE_FULL), code, STORAGE_FULL);
                    return;
                }
                out = new RandomAccessFile(file, "rw");
                // Cutting the file to start drops any stale tail, and for a fresh download (start
                // 0) empties an old file.
                if (out.length() != start) {
                    out.setLength(start);
                }
                out.seek(start);
                long done = start;
                long lastReport = 0;
                InputStream in = c.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                int n;
                while (!dropped && (n = in.read(buffer)) != -1) {
                    // The skipped prefix is eaten buffer by buffer: with skip 20 000 and full 16
                    // 384-byte reads, the first read is all skipped and the second writes from
                    // offset 3 616.
                    int off = (int) Math.min(skip, n);
                    skip -= off;
                    if (n > off) {
                        try {
                            out.write(buffer, off, n - off);
                        } catch (IOException e) {
                            if (isNoSpace(e, n - off)) {
                                fail(new IOException(STORAGE_FULL, e), code, STORAGE_FULL);
                                return;
                            }
                            // Other write errors go to the outer catch and are reported with
                            // e.toString() as the message.
                            throw e;
                        }
                        done += n - off;
                    }
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first chunk always reports.
                    if (now - lastReport >= LOADING_INTERVAL_MS) {
                        lastReport = now;
                        loading(contentLength, done);
                    }
                }
                in.close();
                if (dropped) {
                    // A dropped download ends without any callback, leaving what was written in
                    // the file.
                    return;
                }
                loading(contentLength, done);
                final File result = file;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            } catch (IOException e) {
                // code is still 0 when the failure came before a response, e.g. a connect timeout.
                fail(e, code, e.toString());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                HttpURLConnection c = connection;
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private boolean isNoSpace(IOException e, int wanted) {
            // String.valueOf turns a null message into "null"; besides the two message texts, free
            // space below the failed chunk size also counts as full.
            String msg = String.valueOf(e.getMessage());
            return msg.contains("ENOSPC") || msg.contains("No space left")
                    || file.getAbsoluteFile().getParentFile().getUsableSpace() < wanted;
        }

        private void loading(final long contentLength, final long done) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(contentLength, done);
                }
            });
        }

        private void fail(final Throwable t, final int code, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(t, code, msg);
                }
            });
        }

        // Runs on the main looper unless the request was dropped before then.
        private void post(final Runnable r) {
            // Checked here so nothing is queued once dropped, and again when run to cover a drop
            // while the runnable waited in the queue.
            if (dropped) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!dropped) {
                        r.run();
                    }
                }
            });
        }
    }
}
