/*
 * Resolves and creates the app's storage folders. Download, update and log sit under the external
 * files folder, or under the internal one when external storage is unavailable; images sit under
 * the cache folder.
 */
package com.briratec.glx.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folders: image cache, downloads, update packages and crash logs.
 */
public class FileUtil {

    private static final String DOWNLOAD = "download";
    private static final String UPDATE = "update";
    private static final String LOG = "log";

    /**
     * Creates the app's folders.
     */
    public static void init(Context context) {
        // Each getter creates its folder as a side effect, so these calls only make the folders
        // exist before first use.
        getDownloadPath(context);
        getUpdatePath(context);
        getLogPath(context);
    }

    /**
     * The image cache folder; it can be asked for before init.
     */
    public static File getCachePath(Context context) {
        return folder(context.getCacheDir(), "images");
    }

    public static String getUpdatePath(Context context) {
        return folder(getRoot(context), UPDATE).getAbsolutePath();
    }

    public static String getDownloadPath(Context context) {
        return folder(getRoot(context), DOWNLOAD).getAbsolutePath();
    }

    public static String getLogPath(Context context) {
        return folder(getRoot(context), LOG).getAbsolutePath();
    }

    private static File getRoot(Context context) {
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    private static File folder(File parent, String name) {
        File dir = new File(parent, name);
        // The result is ignored; mkdirs returns false when the folder already exists.
        dir.mkdirs();
        return dir;
    }
}
