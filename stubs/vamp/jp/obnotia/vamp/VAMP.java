// Stand-in for jp.obnotia.vamp.VAMP (VAMP video-ad SDK, not served here): no network and no ads. A load
// reports "no ad stock" through the listeners on the main thread; nothing is ever ready to show.
package jp.obnotia.vamp;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class VAMP {
    private static boolean debugMode;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VAMPListener vampListener;
    private AdvancedListener advancedListener;

    private VAMP(String placementId) {
        this.placementId = placementId;
    }

    public static VAMP getVampInstance(Activity activity, String placementId) {
        return new VAMP(placementId);
    }

    public static boolean isSupportedOSVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setVAMPListener(VAMPListener listener) {
        vampListener = listener;
    }

    public void setAdvancedListner(AdvancedListener listener) {
        advancedListener = listener;
    }

    public boolean isReady() {
        return false;
    }

    public void load() {
        handler.post(() -> {
            if (advancedListener != null) {
                advancedListener.onLoadStart(placementId, "");
                advancedListener.onLoadResult(placementId, false, "", "no ad");
            }
            if (vampListener != null) {
                vampListener.onFailedToLoad(VAMPError.NO_ADSTOCK, placementId);
            }
        });
    }

    public void show() {
        handler.post(() -> {
            if (vampListener != null) {
                vampListener.onFailedToShow(VAMPError.NO_ADSTOCK, placementId);
            }
        });
    }
}
