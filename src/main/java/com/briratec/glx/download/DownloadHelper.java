package com.briratec.glx.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briratec.glx.BaseApplication;
import com.briratec.glx.model.GameModel;
import com.briratec.glx.util.FileUtil;

import java.io.File;

/**
 * What the lists need of the downloads: a game's download, its finished file, its running
 * downloader, and starting it in DownloadService.
 */
public class DownloadHelper {

    /**
     * The game's download as saved, or a new one of that type into the download folder.
     */
    public static DownloadData initDownloadData(GameModel game, int type) {
        DownloadData data = DownloadService.getDownloadDao().getDownloadData(game.getUrl());
        if (data != null) {
            return data;
        }
        data = new DownloadData();
        data.setDownloadId(game.getId());
        data.setDownloadName(game.getName());
        data.setDownloadType(type);
        data.setDownloadSize(game.getSize());
        data.setDownloadPath(game.getUrl());
        data.setDownloadVersionName(game.getVersionName());
        data.setDownloadPackage(game.getPackages());
        data.setDownloadImagePath(game.getIcon());
        data.setDownloadRoute(game.getDownloadRoute());
        data.setFileDir(FileUtil.getDownloadPath(BaseApplication.getInstance()));
        data.setFileName(Uri.parse(game.getUrl()).getLastPathSegment());
        return data;
    }

    /**
     * The finished file of that download, or null while it is not finished or the file is gone.
     */
    public static File getDownloadFinishFile(DownloadData data) {
        DownloadData saved = DownloadService.getDownloadDao().getDownloadData(data.getDownloadPath());
        if (saved == null || saved.getStatus() != DownloadData.STATUS_FINISH) {
            return null;
        }
        File file = new File(saved.getFileDir(), saved.getFileName());
        return file.exists() ? file : null;
    }

    /**
     * The downloader running for that URL, or null.
     */
    public static FileDownloader getFileDownloader(String path) {
        return DownloadService.getFileDownloader(path);
    }

    public static void startDownload(Context context, DownloadData data) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadConfig.DOWNLOAD_DATA, data);
        context.startService(intent);
    }
}
