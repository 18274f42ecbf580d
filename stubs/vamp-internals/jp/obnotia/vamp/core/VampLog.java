// Stands in for the video-ad SDK's jp.obnotia.vamp.core.VampLog, absent from the tree: the log call of
// AppVadorMediation, written to android.util.Log.
package jp.obnotia.vamp.core;

import android.util.Log;

public final class VampLog {
    private VampLog() {
    }

    public static void log(String msg) {
        Log.d("VAMP", msg);
    }
}
