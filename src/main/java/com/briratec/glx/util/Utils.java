package com.briratec.glx.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    /**
     * Hands an apk to the system installer.
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Push tags from a comma or space separated text, e.g. "a, b" gives [a, b]; null gives none.
     */
    public static List<String> getTagsList(String originalText) {
        List<String> tags = new ArrayList<String>();
        if (TextUtils.isEmpty(originalText)) {
            return tags;
        }
        for (String tag : Arrays.asList(originalText.split("[,\\s]+"))) {
            if (tag.length() > 0) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * The installed package's info.
     */
    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Image options for a picture scaled as given, cached in memory and on disk.
     */
    public static DisplayImageOptions displayImageOption(ImageScaleType scaleType) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(scaleType)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Image options that show the given image while loading, when empty and on failure, with
     * corners rounded by roundPixels (0 keeps them square).
     */
    public static DisplayImageOptions displayImageOptions(int defaultImage, int roundPixels) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (roundPixels > 0) {
            builder.displayer(new RoundedBitmapDisplayer(roundPixels));
        }
        return builder.build();
    }
}
