/*
 * Logcat wrapper that writes under one fixed tag, but only while DEBUG is true. ServiceFactory
 * also reads DEBUG to pick the Retrofit log level when it builds a service.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import android.util.Log;

class L {
    private static final String LOG_TAG = "ZBeacon";

    enum Type {
        Debug, Warning, Error, Info, Verbose
    }

    /**
     * Not final and off by default, so logging stays silent until some code sets it; null and
     * empty messages are always dropped.
     */
    static boolean DEBUG = false;

    private static void write(Type type, String msg) {
        if (!DEBUG || msg == null || msg.equals("")) {
            return;
        }

        switch (type) {
            case Debug:
                Log.d(LOG_TAG, msg);
                break;
            case Warning:
                Log.w(LOG_TAG, msg);
                break;
            case Error:
                Log.e(LOG_TAG, msg);
                break;
            case Info:
                Log.i(LOG_TAG, msg);
                break;
            case Verbose:
                Log.v(LOG_TAG, msg);
                break;
        }
    }

    public static void w(String msg) {
        write(Type.Warning, msg);
    }

    public static void e(String msg) {
        write(Type.Error, msg);
    }

    public static void i(String msg) {
        write(Type.Info, msg);
    }

    public static void d(String msg) {
        write(Type.Debug, msg);
    }
    public static void v(String msg) {
        write(Type.Verbose, msg);
    }

}
