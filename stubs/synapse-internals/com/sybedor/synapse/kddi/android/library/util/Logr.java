// Stands in for the app-list SDK's logger (com.sybedor...library.util.Logr), absent from the tree: the calls
// UrlConnectionTask makes, written to android.util.Log.
package com.sybedor.synapse.kddi.android.library.util;

import android.util.Log;

public final class Logr {
    private static final String TAG = "Synapse";

    private Logr() {
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
