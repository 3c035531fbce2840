/*
 * Runs one resumable HTTP download on whatever thread executes run(). It measures the bytes
 * already in the target file, asks the server for the rest with a Range header, and appends what
 * arrives. DownloadData is both the input (folder, name, path) and the shared progress record that
 * the listener reads on each callback. stop() only raises a flag that the copy loop checks between
 * reads, so the run ends with status pause rather than fail.
 */
package com.briratec.glx.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into its DownloadData's folder, going on from the bytes already on disk
 * (Range). It reports each change of progress or state to its listener, from its own thread;
 * stop() ends it as paused.
 */
public class FileDownloader implements Runnable {

    public interface Listener {
        void onChanged(FileDownloader downloader);
    }

    /** Progress is reported at most this often. */
    private static final long REPORT_MILLIS = 300;

    private final DownloadData data;
    private final Listener listener;
    /**
     * Volatile because stop() is called from a different thread than the one running run().
     */
    private volatile boolean stopped;

    public FileDownloader(DownloadData data, Listener listener) {
        this.data = data;
        this.listener = listener;
    }

    public DownloadData getDownloadData() {
        return data;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        File file = new File(data.getFileDir(), data.getFileName());
        // An existing partial file is the resume point: 4096 bytes on disk asks for "bytes=4096-".
        long done = file.exists() ? file.length() : 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(data.getDownloadPath()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole file came back: start it over.
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // With a 206 reply the content length covers only the rest, so the bytes already held
            // are added: 4096 held plus 6000 sent gives 10096.
            data.setFileSize(done + connection.getContentLength());
            data.setDownLength(done);
            data.setStatus(DownloadData.STATUS_RUNNING);
            listener.onChanged(this);
            // Appends only when resuming. After a 200, done is 0, so the old file is truncated and
            // rewritten from its first byte.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                long reported = System.currentTimeMillis();
                for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    data.setDownLength(done);
                    // Down length is updated for every buffer, but the listener hears of it at
                    // most once per 300 ms.
                    if (System.currentTimeMillis() - reported >= REPORT_MILLIS) {
                        reported = System.currentTimeMillis();
                        listener.onChanged(this);
                    }
                }
            } finally {
                connection.disconnect();
            }
            data.setStatus(stopped ? DownloadData.STATUS_PAUSE : DownloadData.STATUS_FINISH);
        } catch (IOException e) {
            // Any IOException while the stop flag is set is reported as a pause, not a failure.
            data.setStatus(stopped ? DownloadData.STATUS_PAUSE : DownloadData.STATUS_FAIL);
        }
        listener.onChanged(this);
    }
}
