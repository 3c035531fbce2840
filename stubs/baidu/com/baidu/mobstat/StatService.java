// Stand-in for the Baidu statistics SDK: it sends nothing and only remembers what it was told.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class StatService {

    /** Every call, in order, as "onResume:Name", "onPause:Name" or "onEvent:id:label:count". */
    public static final List<String> calls = new ArrayList<String>();

    public static void onResume(Context context) {
        calls.add("onResume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("onPause:" + context.getClass().getSimpleName());
    }

    public static void onResume(Fragment fragment) {
        calls.add("onResume:" + fragment.getClass().getSimpleName());
    }

    public static void onPause(Fragment fragment) {
        calls.add("onPause:" + fragment.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        calls.add("onEvent:" + eventId + ":" + label + ":" + count);
    }
}
