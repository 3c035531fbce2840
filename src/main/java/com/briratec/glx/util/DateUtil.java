package com.briratec.glx.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the news lists. Times from the server are unix seconds.
 */
public class DateUtil {

    /**
     * "yyyy-MM-dd HH:mm" of a time in seconds, e.g. "1700000000" gives "2023-11-14 22:13" in UTC;
     * an empty or unreadable time gives "".
     */
    public static String getStrTime_ymd_hm(String cc_time) {
        try {
            long seconds = Long.parseLong(cc_time.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Time left until an event starts at the given seconds, e.g. "2天3小时".
     */
    public static String getIntervalUpdateTimes(long startTime) {
        return interval(startTime);
    }

    /**
     * Time left until an event ends at the given seconds, e.g. "5小时20分钟".
     */
    public static String getIntervalUpdateTime(long endTime) {
        return interval(endTime);
    }

    private static String interval(long time) {
        long minutes = Math.max(0, time - System.currentTimeMillis() / 1000L) / 60;
        long days = minutes / (24 * 60), hours = minutes / 60 % 24;
        if (days > 0) {
            return days + "天" + hours + "小时";
        }
        if (hours > 0) {
            return hours + "小时" + minutes % 60 + "分钟";
        }
        return minutes + "分钟";
    }
}
