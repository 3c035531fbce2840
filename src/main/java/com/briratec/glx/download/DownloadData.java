/*
 * Holds one download as DownloadDao stores it: what the game is, where it comes from, how far it
 * got and where its file goes. It is Serializable so DownloadHelper can pass it to DownloadService
 * as an intent extra. DownloadService, DownloadDao and GameAdapter all identify a download by
 * downloadPath, its URL.
 */
package com.briratec.glx.download;

import java.io.Serializable;

/**
 * One download: a row of DBHelper's file_download table, keyed by its URL (downloadPath).
 */
public class DownloadData implements Serializable {

    /**
     * DownloadService.start sets WAIT before the download is queued. Only WAIT and RUNNING count
     * as active. Any other status ends the download, removes its downloader and cancels its
     * notification.
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSE = 2;
    /**
     * A saved FAIL shows 重试 in GameAdapter.
     */
    public static final int STATUS_FAIL = 3;
    /**
     * FINISH counts as a finished file only while the file at fileDir/fileName exists.
     */
    public static final int STATUS_FINISH = 4;

    private String downloadId;
    private String downloadName;
    /**
     * DownloadDao.getDownloadData(int) selects rows by this value.
     */
    private int downloadType;
    /**
     * Copied as text from the game and separate from fileSize, which the percent uses.
     */
    private String downloadSize;
    /**
     * The URL is the key of the table row, of DownloadService's downloader map and of the
     * notification id.
     */
    private String downloadPath;
    private String downloadVersionName;
    private String downloadPackage;
    private String downloadImagePath;
    private int downloadRoute;
    private int status;
    /**
     * The percent is downLength * 100 / fileSize, or 0 while fileSize is 0.
     */
    private long downLength;
    private long fileSize;
    /**
     * The finished file is new File(fileDir, fileName).
     */
    private String fileDir;
    private String fileName;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadVersionName() {
        return downloadVersionName;
    }

    public void setDownloadVersionName(String downloadVersionName) {
        this.downloadVersionName = downloadVersionName;
    }

    public String getDownloadPackage() {
        return downloadPackage;
    }

    public void setDownloadPackage(String downloadPackage) {
        this.downloadPackage = downloadPackage;
    }

    public String getDownloadImagePath() {
        return downloadImagePath;
    }

    public void setDownloadImagePath(String downloadImagePath) {
        this.downloadImagePath = downloadImagePath;
    }

    public int getDownloadRoute() {
        return downloadRoute;
    }

    public void setDownloadRoute(int downloadRoute) {
        this.downloadRoute = downloadRoute;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownLength() {
        return downLength;
    }

    public void setDownLength(long downLength) {
        this.downLength = downLength;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
