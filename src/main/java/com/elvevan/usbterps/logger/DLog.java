/*
 * Wrapper around android.util.Log in which each method writes only when the fixed appLogLevel
 * equals that method's level exactly, not when it is at or above it. With appLogLevel set to
 * ERROR, only e() reaches Log, and the d, i, v and w calls elsewhere print nothing.
 */
package com.elvevan.usbterps.logger;

import android.util.Log;

public class DLog {

    enum LogLevel {
        ERROR, WARNING, INFO, DEBUG, VERBOSE
    }

    //@TODO : Make configurable
    private static final LogLevel appLogLevel = LogLevel.ERROR;

    public static void e(String tag, String string) {
        if (appLogLevel == LogLevel.ERROR) {
            Log.e(tag, string);
        }
    }

    public static void w(String tag, String string) {
        if (appLogLevel == LogLevel.WARNING) {
            Log.w(tag, string);
        }
    }

    public static void i(String tag, String string) {
        if (appLogLevel == LogLevel.INFO) {
            Log.i(tag, string);
        }
    }

    public static void d(String tag, String string) {
        if (appLogLevel == LogLevel.DEBUG) {
            Log.d(tag, string);
        }

    }

    public static void v(String tag, String string) {
        if (appLogLevel == LogLevel.VERBOSE) {
            Log.v(tag, string);
        }
    }
}
