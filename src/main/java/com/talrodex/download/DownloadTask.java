/*
 * Downloads one URL into one file on a worker thread, steered by flags that callers set and the
 * worker reads. start clears the pause and cancel flags and spawns a thread unless one is alive.
 * run asks only for the bytes past the file's current length, appends or rewrites, and checks the
 * flags before each chunk. The outcome reaches the listener as success, pause, cancel or failure.
 */
package com.talrodex.download;

import com.talrodex.download.util.MyDownloadLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into one file on its own thread. Bytes already in the file are kept and only
 * the rest is asked for, so starting a paused task again resumes it.
 */
public class DownloadTask implements Runnable {

    private final String id;
    private final String url;
    private final String filePath;
    private final DownloadListener listener;
    /**
     * Shared between the worker and the calling threads, hence volatile.
     */
    private volatile long finishedSize;
    private volatile long totalSize;
    private volatile boolean paused;
    private volatile boolean canceled;
    private Thread thread;

    public DownloadTask(String id, String url, String filePath, DownloadListener listener) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public long getDownloadFinishedSize() {
        return finishedSize;
    }

    public long getDownloadTotalSize() {
        return totalSize;
    }

    public synchronized boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    /**
     * A second start while the thread lives does nothing; otherwise a paused or finished task gets
     * a new thread that resumes from the file's length.
     */
    public synchronized void start() {
        if (isRunning()) return;
        paused = false;
        canceled = false;
        thread = new Thread(this, "download " + id);
        thread.start();
    }

    /**
     * The running download stops at its next chunk and reports onDownloadPaused.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Stops the download and deletes its file; a task that is not running is canceled at once.
     */
    public synchronized void cancel() {
        // While the thread runs, the worker deletes the file itself once its loop sees the flag.
        canceled = true;
        if (!isRunning()) {
            new File(filePath).delete();
            listener.onDownloadCanceled(this);
        }
    }

    @Override
    public void run() {
        File file = new File(filePath);
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // With 1000 bytes on disk the request asks for bytes=1000-.
            if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
            int code = conn.getResponseCode();
            // 416 means the range starts past the end, which is taken to mean the file is
            // complete.
            if (code == 416 && done > 0) {
                // The file already holds every byte.
                finishedSize = totalSize = done;
                listener.onDownloadSuccessed(this);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
            // A 200 reply resends the whole file, so counting restarts at 0 and the file is
            // overwritten instead of appended to.
            if (!resumed) done = 0;
            finishedSize = done;
            // For example, 1000 bytes kept and a partial reply of 4000 give a total of 5000; on a
            // fresh download an unknown length of -1 gives -1, and progress is then not reported.
            totalSize = done + conn.getContentLength();
            file.getParentFile().mkdirs();
            if (resumed) listener.onDownloadResumed(this);
            else listener.onDownloadStart(this);

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, resumed);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The chunk just read is dropped, so the file ends at the last written byte
                    // and a later Range request starts there.
                    if (canceled || paused) break;
                    out.write(buffer, 0, n);
                    finishedSize += n;
                    if (totalSize > 0) listener.onDownloadUpdated(this, finishedSize, totalSize);
                }
            } finally {
                out.close();
                in.close();
            }
            // Cancel wins over pause when both flags are set.
            if (canceled) {
                file.delete();
                listener.onDownloadCanceled(this);
            } else if (paused) {
                listener.onDownloadPaused(this);
            } else {
                listener.onDownloadSuccessed(this);
            }
        } catch (IOException e) {
            // The partial file is kept, so starting the task again resumes it.
            MyDownloadLog.log("download " + id + " failed: " + e + "\n");
            listener.onDownloadFailed(this);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
