/*
 * Turns DownloadData objects into rows of the DBHelper download table and back, with each field in
 * its own column. save updates the row whose DOWNLOAD_PATH equals the object's URL and inserts a
 * new one only when no row matched. The two getDownloadData lookups share query, which reads all
 * columns and orders by DB_ID. Its public reads and save are synchronized on the DAO, so a save's
 * update-then-insert can't interleave with another save on the same instance.
 */
package com.briratec.glx.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes DBHelper's file_download table; a download is found by its URL.
 */
public class DownloadDao {

    /**
     * One helper is used for both readable and writable database handles.
     */
    private final DBHelper dbHelper;

    public DownloadDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * The download of that URL, or null.
     */
    public synchronized DownloadData getDownloadData(String url) {
        List<DownloadData> list = query(DBHelper.DOWNLOAD_PATH + "=?", url);
        // When several rows match, the one with the lowest DB_ID is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The downloads of one type, in the order they were first saved.
     */
    public synchronized List<DownloadData> getDownloadData(int type) {
        return query(DBHelper.DOWNLOAD_TYPE + "=?", String.valueOf(type));
    }

    /**
     * Returns null when no row has that URL; getFileName below behaves the same way.
     */
    public String getFileDir(String url) {
        DownloadData data = getDownloadData(url);
        return data == null ? null : data.getFileDir();
    }

    public String getFileName(String url) {
        DownloadData data = getDownloadData(url);
        return data == null ? null : data.getFileName();
    }

    /**
     * Inserts the download, or updates the row of its URL.
     */
    public synchronized void save(DownloadData data) {
        // Every field is written on each save, so the row always mirrors the whole object.
        ContentValues values = new ContentValues();
        values.put(DBHelper.DOWNLOAD_ID, data.getDownloadId());
        values.put(DBHelper.DOWNLOAD_NAME, data.getDownloadName());
        values.put(DBHelper.DOWNLOAD_TYPE, data.getDownloadType());
        values.put(DBHelper.DOWNLOAD_SIZE, data.getDownloadSize());
        values.put(DBHelper.DOWNLOAD_PATH, data.getDownloadPath());
        values.put(DBHelper.DOWNLOAD_VERSIONNAME, data.getDownloadVersionName());
        values.put(DBHelper.DOWNLOAD_PACKAGE, data.getDownloadPackage());
        values.put(DBHelper.DOWNLOAD_IMAGE_PATH, data.getDownloadImagePath());
        values.put(DBHelper.DOWNLOAD_ROUTE, data.getDownloadRoute());
        values.put(DBHelper.STATUS, data.getStatus());
        values.put(DBHelper.DOWN_LENGTH, data.getDownLength());
        values.put(DBHelper.FILE_SIZE, data.getFileSize());
        values.put(DBHelper.FILE_DIR, data.getFileDir());
        values.put(DBHelper.FILE_NAME, data.getFileName());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // update returns the number of rows changed. Zero means no row has this URL yet, so the
        // row is inserted instead.
        if (db.update(DBHelper.DOWNLOAD_TABLE, values, DBHelper.DOWNLOAD_PATH + "=?",
                new String[]{data.getDownloadPath()}) == 0) {
            // CREATE_TIME is set only on insert, so later saves keep the time of the first save.
            values.put(DBHelper.CREATE_TIME, String.valueOf(System.currentTimeMillis()));
            db.insert(DBHelper.DOWNLOAD_TABLE, null, values);
        }
    }

    private List<DownloadData> query(String selection, String arg) {
        List<DownloadData> list = new ArrayList<DownloadData>();
        // A null column list reads all columns; ordering by DB_ID gives the earliest row first.
        Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.DOWNLOAD_TABLE, null,
                selection, new String[]{arg}, null, null, DBHelper.DB_ID);
        try {
            // Columns are found by name, so their order in the table doesn't matter.
            while (cursor.moveToNext()) {
                DownloadData data = new DownloadData();
                data.setDownloadId(cursor.getString(cursor.getColumnIndex(DBHelper.DOWNLOAD_ID)));
                data.setDownloadName(cursor.getString(cursor.getColumnIndex(DBHelper.DOWNLOAD_NAME)));
                data.setDownloadType(cursor.getInt(cursor.getColumnIndex(DBHelper.DOWNLOAD_TYPE)));
                data.setDownloadSize(cursor.getString(cursor.getColumnIndex(DBHelper.DOWNLOAD_SIZE)));
                data.setDownloadPath(cursor.getString(cursor.getColumnIndex(DBHelper.DOWNLOAD_PATH)));
                data.setDownloadVersionName(cursor.getString(cursor.getColumnIndex(DBHelper.DOWNLOAD_VERSIONNAME)));
                data.setDownloadPackage(cursor.getString(cursor.getColumnIndex(DBHelper.DOWNLOAD_PACKAGE)));
                data.setDownloadImagePath(cursor.getString(cursor.getColumnIndex(DBHelper.DOWNLOAD_IMAGE_PATH)));
                data.setDownloadRoute(cursor.getInt(cursor.getColumnIndex(DBHelper.DOWNLOAD_ROUTE)));
                data.setStatus(cursor.getInt(cursor.getColumnIndex(DBHelper.STATUS)));
                data.setDownLength(cursor.getLong(cursor.getColumnIndex(DBHelper.DOWN_LENGTH)));
                data.setFileSize(cursor.getLong(cursor.getColumnIndex(DBHelper.FILE_SIZE)));
                data.setFileDir(cursor.getString(cursor.getColumnIndex(DBHelper.FILE_DIR)));
                data.setFileName(cursor.getString(cursor.getColumnIndex(DBHelper.FILE_NAME)));
                list.add(data);
            }
        } finally {
            // Closed in finally so a failing column read doesn't leave the cursor open.
            cursor.close();
        }
        return list;
    }
}
