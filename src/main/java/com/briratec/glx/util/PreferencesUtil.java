/*
 * Reads and writes app settings in one private SharedPreferences file, and reads version, channel
 * and device identity from the package manager and the telephony service. Each accessor fetches
 * the file through the application singleton, so these calls need that instance to exist. Boolean
 * settings are saved as the strings "ok" or "not", and a read counts only "ok" in any case as
 * true, so a missing key reads as false. Writes use commit, which saves synchronously before
 * returning.
 */
package com.briratec.glx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.briratec.glx.BaseApplication;
import com.briratec.glx.R;

import java.util.Locale;

/**
 * 记录信息
 */
public class PreferencesUtil {

    /**
     * Name of the SharedPreferences file; every key below is stored in it.
     */
    private static final String PREFERENCES_NAME = "strategy";
    private static final String GET_VERSION = "version";
    private static final String GET_UUID = "uuid";
    private static final String GET_CHANNEL = "channel";
    private static final String GET_LANGUAGE = "language";

    // is bind
    private static final String BIND_FLAG = "bind_flag";
    // is clean
    private static final String CLEAN_TAG = "clean_tag";
    private static final String PUSH_LOCK = "push_lock";

    private static SharedPreferences getDefaultSharedPreferences() {
        // MODE_PRIVATE limits the file to this app.
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * Returns the version last saved with setVersion, unlike the Context overload, which asks the
     * package manager.
     */
    public static String getVersion() {
        SharedPreferences sp = getDefaultSharedPreferences();
        return sp.getString(GET_VERSION, "");
    }

    public static void setVersion(String str) {
        SharedPreferences sp = getDefaultSharedPreferences();
        sp.edit().putString(GET_VERSION, str).commit();
    }

    /**
     * 获取当前版本号
     *
     * @param ctx
     * @return Version Code
     */
    public static String getVersion(Context ctx) {
        String str = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            // versionCode is the integer build number returned as text; for example, 12 becomes
            // "12".
            int versionCode = pi.versionCode;
            str = "" + versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            str = ctx.getString(R.string.can_not_find_version_code);// 无法获取版本号！
        }
        return str;
    }

    /**
     * 获取当前版本名称
     *
     * @param ctx
     * @return Version Name
     */
    public static String getVersionName(Context ctx) {
        String str = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            // versionName is null when the manifest declares none.
            str = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            str = ctx.getString(R.string.can_not_find_version_name);// 无法获取版本名称！
        }
        return str;
    }

    public static String getChannel() {
        SharedPreferences sp = getDefaultSharedPreferences();
        return sp.getString(GET_CHANNEL, "");
    }

    public static void setChannel(Context ctx, String key) {
        SharedPreferences sp = getDefaultSharedPreferences();
        String channel = getMetaValue(ctx, key);
        // Removes every "glx_" occurrence; for example, a meta value glx_store1 is saved as
        // store1.
        channel = channel.replaceAll("glx_", "");
        sp.edit().putString(GET_CHANNEL, channel).commit();
    }

    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String metaValue = null;
        // A null context or key returns null without any lookup.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            // GET_META_DATA is needed, otherwise ApplicationInfo.metaData is not filled in.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                // Bundle.getString yields null when the key is absent or its value is not a
                // String, such as a meta-data value that the manifest parses as a number.
                metaValue = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PreferencesUtil", e.toString());
        }
        // Null whenever the package, the metadata or the key is missing.
        return metaValue;
    }

    public static boolean hasBind() {
        boolean flag = false;
        SharedPreferences sp = getDefaultSharedPreferences();
        String bindFlag = sp.getString(BIND_FLAG, "");
        // Only "ok" in any letter case counts as bound; "not", the empty default or any other text
        // reads as false.
        if ("ok".equalsIgnoreCase(bindFlag))
            flag = true;
        return flag;
    }

    public static void setBind(boolean flag) {
        // Stored as text rather than as a boolean, and the getter checks for "ok".
        String bindFlag = "not";
        if (flag == true)
            bindFlag = "ok";

        SharedPreferences sp = getDefaultSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BIND_FLAG, bindFlag);
        editor.commit();
    }

    public static boolean getLock() {
        boolean flag = false;
        SharedPreferences sp = getDefaultSharedPreferences();
        // Same "ok"/"not" encoding as the bind flag.
        String lockFlag = sp.getString(PUSH_LOCK, "");
        if ("ok".equalsIgnoreCase(lockFlag))
            flag = true;
        return flag;
    }

    public static void setLock(boolean flag) {
        String strFlag = "not";
        if (flag == true)
            strFlag = "ok";
        SharedPreferences sp = getDefaultSharedPreferences();
        sp.edit().putString(PUSH_LOCK, strFlag).commit();
    }

    public static boolean getClean() {
        boolean flag = false;
        SharedPreferences sp = getDefaultSharedPreferences();
        // Same "ok"/"not" encoding as the bind flag.
        String cleanFlag = sp.getString(CLEAN_TAG, "");
        if ("ok".equalsIgnoreCase(cleanFlag))
            flag = true;
        return flag;
    }

    public static void setClean(boolean flag) {
        String cleanFlag = "not";
        if (flag == true)
            cleanFlag = "ok";
        SharedPreferences sp = getDefaultSharedPreferences();
        sp.edit().putString(CLEAN_TAG, cleanFlag).commit();
    }

    public static String getLanguage() {
        SharedPreferences sp = getDefaultSharedPreferences();
        return sp.getString(GET_LANGUAGE, "");
    }

    public static void setLanguage(String str) {
        SharedPreferences sp = getDefaultSharedPreferences();
        sp.edit().putString(GET_LANGUAGE, str).commit();
    }

    public static void initLanguage() {
        // Locale.toString joins language and country with an underscore, for example en_US, and
        // this overwrites any stored value.
        String language = Locale.getDefault().toString();
        setLanguage(language);
    }

    public static void setUUID(Context context) {
        // The telephony calls need the phone-state permission and throw a SecurityException
        // without it.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String user_id = null;
        // Prefers the device id, "00" and the subscriber id joined, so device A and subscriber B
        // give A00B; without a subscriber id it uses the device id alone, then the android_id
        // setting.
        if (tm.getSubscriberId() != null) {
            user_id = (tm.getDeviceId() + "00" + tm.getSubscriberId());
        } else if (tm.getDeviceId() != null) {
            user_id = tm.getDeviceId();
        } else {
            user_id = Settings.System.getString(context.getContentResolver(), "android_id");
        }

        SharedPreferences sp = getDefaultSharedPreferences();
        // Overwrites any earlier id; getUUID returns the empty string until this has run.
        sp.edit().putString(GET_UUID, user_id).commit();
    }

    public static String getUUID() {
        SharedPreferences sp = getDefaultSharedPreferences();
        return sp.getString(GET_UUID, "");
    }

}
