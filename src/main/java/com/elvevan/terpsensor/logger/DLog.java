package com.elvevan.terpsensor.logger;

import android.util.Log;

/**
 * A utility class that handles the logging for the app.
 */

public class DLog {

    /**
     * With appLogLevel set to INFO below, only i() reaches android Log.
     */
    enum LogLevel {
        ERROR, WARNING, INFO, DEBUG, VERBOSE,
    }

    /*
      Level that the app will log
      Only logs of exactly this level are written
     */
    private static final LogLevel appLogLevel = LogLevel.INFO;


    /**
     * Each method writes only when appLogLevel equals its own level, so raising or lowering the
     * level silences the others.
     */
    public static void e(String TAG, String message) {
        if (appLogLevel == LogLevel.ERROR) {
            Log.e(TAG, message);
        }
    }

    public static void w(String TAG, String message) {
        if (appLogLevel == LogLevel.WARNING) {
            Log.w(TAG, message);
        }
    }

    public static void i(String TAG, String message) {
        if (appLogLevel == LogLevel.INFO) {
            Log.i(TAG, message);
        }
    }

    public static void d(String TAG, String message) {
        if (appLogLevel == LogLevel.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void v(String TAG, String message) {
        if (appLogLevel == LogLevel.VERBOSE) {
            Log.v(TAG, message);
        }

    }

}
