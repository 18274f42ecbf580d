// Stands in for the in-app messaging SDK's internal logger Log2 (io.repro.android), absent from the tree: the calls
// HttpRequests and ImageFetcher make, written to android.util.Log.
package io.repro.android;

import android.util.Log;

public final class Log2 {
    private static final String TAG = "Repro";

    private Log2() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
