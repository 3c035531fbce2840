/*
 * Runs downloads on a pool of two threads. It keeps a static URL-to-FileDownloader map, which
 * DownloadHelper reads to tell whether a game is downloading. start adds a downloader, and
 * onChanged removes it once its status is no longer WAIT or RUNNING. FileDownloader calls
 * onChanged as the status or progress changes; it saves the row first, then posts the notification
 * and broadcasts to the main thread. URLs stopped by a network loss are kept in pausedByNetwork so
 * a later connection restarts them.
 */
package com.briratec.glx.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.briratec.glx.BaseApplication;
import com.briratec.glx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloads that DownloadHelper hands it (extra DownloadConfig.DOWNLOAD_DATA), and the
 * operations 106 (pause all) and 105 (the network changed: downloads stop while there is none and
 * go on when it is back). It keeps the download table current, shows a notification while a
 * download runs, and tells DownloadBoarCast of every change and of each finished file.
 */
public class DownloadService extends Service implements FileDownloader.Listener {

    /**
     * Read from the "download_operation" extra, where the default 0 matches neither operation.
     */
    public static final int OPERATION_NETWORK_CHANGED = 105;
    public static final int OPERATION_PAUSE_ALL = 106;

    private static DownloadDao downloadDao;
    /**
     * Static so DownloadHelper can read it without the service. Every access synchronizes on the
     * map because worker threads and the main thread both use it.
     */
    private static final Map<String, FileDownloader> downloaders = new HashMap<String, FileDownloader>();

    /**
     * With two threads, a third download stays queued with status WAIT until one of the first two
     * ends.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final List<String> pausedByNetwork = new ArrayList<String>();
    private Handler handler;
    private NotificationManager notificationManager;

    /**
     * The download table; usable before the service is created.
     */
    public static synchronized DownloadDao getDownloadDao() {
        // Created lazily on first use; the synchronized method makes every caller get the same
        // instance.
        if (downloadDao == null) {
            downloadDao = new DownloadDao(BaseApplication.getInstance());
        }
        return downloadDao;
    }

    /**
     * The downloader running for that URL, or null.
     */
    static FileDownloader getFileDownloader(String path) {
        synchronized (downloaders) {
            return downloaders.get(path);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can get a null intent, which does nothing here.
        if (intent != null) {
            switch (intent.getIntExtra("download_operation", 0)) {
                case OPERATION_PAUSE_ALL:
                    // Pausing all forgets the network-paused URLs, so a later connection doesn't
                    // restart downloads the user stopped.
                    pausedByNetwork.clear();
                    stopAll();
                    break;
                case OPERATION_NETWORK_CHANGED:
                    onNetworkChanged();
                    break;
            }
            // One intent may carry both an operation and a download; the operation runs first.
            DownloadData data = (DownloadData) intent.getSerializableExtra(DownloadConfig.DOWNLOAD_DATA);
            if (data != null) {
                start(data);
            }
        }
        return START_STICKY;
    }

    private void start(DownloadData data) {
        // If the URL is already in the map, this new downloader is dropped, so starting a running
        // download again does nothing.
        FileDownloader downloader = new FileDownloader(data, this);
        synchronized (downloaders) {
            if (downloaders.containsKey(data.getDownloadPath())) {
                return;
            }
            downloaders.put(data.getDownloadPath(), downloader);
        }
        // The WAIT status is saved and announced before queuing, so lists show the download at
        // once. Because WAIT is active, onChanged keeps the entry.
        data.setStatus(DownloadData.STATUS_WAIT);
        onChanged(downloader);
        executor.execute(downloader);
    }

    /**
     * Stops every running download and returns their URLs.
     */
    private List<String> stopAll() {
        synchronized (downloaders) {
            for (FileDownloader downloader : downloaders.values()) {
                downloader.stop();
            }
            // Returns a copy of the URLs, since the map changes as downloaders report their end.
            return new ArrayList<String>(downloaders.keySet());
        }
    }

    private void onNetworkChanged() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no network, which counts as disconnected.
        if (info != null && info.isConnected()) {
            for (String url : pausedByNetwork) {
                // Each URL's saved row is reloaded so the restart sees its saved progress. URLs
                // without a row are skipped.
                DownloadData data = getDownloadDao().getDownloadData(url);
                if (data != null) {
                    start(data);
                }
            }
            pausedByNetwork.clear();
        } else {
            pausedByNetwork.addAll(stopAll());
        }
    }

    @Override
    public void onChanged(final FileDownloader downloader) {
        final DownloadData data = downloader.getDownloadData();
        final int status = data.getStatus();
        boolean ended = status != DownloadData.STATUS_WAIT && status != DownloadData.STATUS_RUNNING;
        // The row is saved before the map entry is removed. A reader that no longer finds the
        // downloader, like GameAdapter, falls back to the table and must find the final status
        // there.
        getDownloadDao().save(data);
        if (ended) {
            synchronized (downloaders) {
                downloaders.remove(data.getDownloadPath());
            }
        }
        // Notifications and broadcast listeners are handled on the main thread. status was read
        // before posting, so the posted work uses this call's status even if the data changes
        // again first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showNotification(data, status);
                DownloadBoarCast.getInstance().boardCast(DownloadConfig.WHAT_DOWNLOAD, DownloadConfig.ACTION_UPDATE_ALL_DATA);
                // Only a finished download sends this second broadcast, which carries its URL.
                if (status == DownloadData.STATUS_FINISH) {
                    DownloadBoarCast.getInstance().boardCast(DownloadConfig.WHAT_DOWNLOAD,
                            DownloadConfig.ACTION_DOWNLOAD_FINISH, data.getDownloadPath());
                }
            }
        });
    }

    private void showNotification(DownloadData data, int status) {
        // The id comes from the URL's hash, so each download has one notification that is updated
        // in place.
        int id = data.getDownloadPath().hashCode();
        if (status != DownloadData.STATUS_WAIT && status != DownloadData.STATUS_RUNNING) {
            notificationManager.cancel(id);
            return;
        }
        int percent = data.getFileSize() > 0 ? (int) (data.getDownLength() * 100 / data.getFileSize()) : 0;
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_download);
        views.setImageViewResource(R.id.iv_notification_head, R.drawable.ic_glx_logo);
        views.setTextViewText(R.id.tv_notification_title, data.getDownloadName());
        // A waiting download shows the connecting text; a running one shows its percent.
        views.setTextViewText(R.id.tv_notification_info, status == DownloadData.STATUS_WAIT
                ? getString(R.string.download_connecting) : getString(R.string.download_downloading) + " " + percent + "%");
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_glx_logo)
                .setContent(views)
                .setOngoing(true)
                .build();
        notificationManager.notify(id, notification);
    }
}
