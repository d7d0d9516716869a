/*
 * Writes debug and error messages under the tag "test" with a prefix, but only while the static
 * isLog flag is true.
 */
package com.ks.grabone.engineer.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Public and mutable so the app can switch logging on at runtime. While it is false, every
     * call does nothing.
     */
    public static boolean isLog = false;

    public static void LogD(String msg) {
        if (isLog) {
            Log.d("test", "log debug:" + msg);
        }
    }

    public static void LogE(String msg) {
        if (isLog) {
            Log.e("test", "log error:" + msg);
        }
    }
}
