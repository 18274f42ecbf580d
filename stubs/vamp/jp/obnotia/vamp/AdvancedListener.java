// Stand-in for jp.obnotia.vamp.AdvancedListener (VAMP video-ad SDK, not served here).
package jp.obnotia.vamp;

public interface AdvancedListener {
    void onLoadStart(String placementId, String adnwName);

    void onLoadResult(String placementId, boolean success, String adnwName, String message);
}
