/*
 * Turns a past epoch-millisecond string into a relative "… ago" phrase in Chinese, using the
 * largest unit that fits.
 */
package com.ks.grabone.engineer.utils;

public class TimeUtil {
    public static String getTimeDescriptionByTimeMillis(String timeMillis) {
        String time = "";
        long nowTime = System.currentTimeMillis();
        // The gap is in whole seconds. Long.valueOf throws NumberFormatException if the string is
        // not numeric.
        long gap_time = (nowTime - Long.valueOf(timeMillis)) / 1000;
        if (gap_time < 60) {
            time = gap_time + "秒钟之前";
        } else if (gap_time / 60 < 60) {
            time = gap_time / 60 + "分钟之前";
        } else if (gap_time / 3600 < 24) {
            time = gap_time / 3600 + "小时之前";
        } else if (gap_time / (3600 * 24) < 7) {
            time = gap_time / (3600 * 24) + "天之前";
        } else if (gap_time / (3600 * 24 * 30L) < 1) {
            time = gap_time / (3600 * 24 * 7) + "个星期之前";
        } else if (gap_time / (3600 * 24 * 30L) >= 0) {
            time = gap_time / (3600 * 24 * 30L) + "个月之前";
        }
        return time;
    }
}
