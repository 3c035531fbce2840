// Stand-in for the Baidu push SDK: no push server is reached. It remembers what it was asked and,
// as the push service would, reports startWork as a bind and stopWork as an unbind to the app's
// receiver (a broadcast with PushConstants.ACTION_RECEIVE).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class PushManager {

    public static boolean working;
    public static String apiKey;
    public static List<String> tags;
    public static CustomPushNotificationBuilder notificationBuilder;

    public static void startWork(Context context, int loginType, String key) {
        working = true;
        apiKey = key;
        report(context, PushConstants.METHOD_BIND);
    }

    public static void stopWork(Context context) {
        working = false;
        report(context, PushConstants.METHOD_UNBIND);
    }

    public static void setTags(Context context, List<String> tagList) {
        tags = tagList;
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    private static void report(Context context, String method) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }
}
