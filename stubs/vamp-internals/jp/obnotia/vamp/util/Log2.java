// Stands in for the video-ad SDK's jp.obnotia.vamp.util.Log2, absent from the tree: the log call of HttpTask,
// written to android.util.Log.
package jp.obnotia.vamp.util;

import android.util.Log;

public final class Log2 {
    private Log2() {
    }

    public static void d(String msg) {
        Log.d("VAMP", String.valueOf(msg));
    }
}
