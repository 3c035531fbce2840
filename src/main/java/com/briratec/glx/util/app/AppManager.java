package com.briratec.glx.util.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The packages installed on the device, read at start, so the game list can tell an installed or
 * outdated game.
 */
public class AppManager {

    private static Map<String, PackageInfo> installedApps = new HashMap<String, PackageInfo>();

    public static void initInstalledAppList(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        Map<String, PackageInfo> apps = new HashMap<String, PackageInfo>();
        for (PackageInfo info : packages) {
            apps.put(info.packageName, info);
        }
        installedApps = apps;
    }

    /**
     * The installed package of that name, or null.
     */
    public static PackageInfo getInstalledApp(String packageName) {
        return packageName == null ? null : installedApps.get(packageName);
    }
}
