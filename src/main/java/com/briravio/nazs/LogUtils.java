/*
 * Writes messages to the Android log under one tag. It drops any message whose level is below the
 * level set with setLogLevel.
 */
package com.briravio.nazs;

import android.util.Log;

class LogUtils {

    public enum Level {
        VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, NONE
    }

    private static final String TAG = "Nazs";
    /**
     * Starts at NONE, the last constant, so every message is dropped until a lower level is set.
     */
    private static Level logLevel = Level.NONE;

    private static void log(Level logLevelSpecified, String message) {
        // Enum order is the severity order. With DEBUG set, d passes because DEBUG equals DEBUG,
        // while v is dropped because VERBOSE comes first.
        if (logLevelSpecified.compareTo(logLevel) < 0) {
            return;
        }

        // NONE has no case, so a message at that level would print nothing.
        switch(logLevelSpecified) {
            case VERBOSE:
                Log.v(TAG, message);
                break;
            case DEBUG:
                Log.d(TAG, message);
                break;
            case INFO:
                Log.i(TAG, message);
                break;
            case WARN:
                Log.w(TAG, message);
                break;
            case ERROR:
                Log.e(TAG, message);
                break;
            case ASSERT:
                Log.wtf(TAG, message);
                break;

        }
    }

    public static void setLogLevel(Level level) {
        logLevel = level;
    }

    public static void v(String message) {
        log(Level.VERBOSE, message);
    }

    public static void d(String message) {
        log(Level.DEBUG, message);
    }

    public static void i(String message) {
        log(Level.INFO, message);
    }

    public static void w(String message) {
        log(Level.WARN, message);
    }

    public static void e(String message) {
        log(Level.ERROR, message);
    }

    public static void wtf(String message) {
        log(Level.ASSERT, message);
    }
}
