package com.briratec.glx.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities the app opened, so that leaving the app can close them all at once.
 */
public class ActivityManager {

    private static ActivityManager activityManager = new ActivityManager();

    private List<Activity> activityList = new ArrayList<Activity>();

    public static ActivityManager getActivityManager() {
        return activityManager;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
