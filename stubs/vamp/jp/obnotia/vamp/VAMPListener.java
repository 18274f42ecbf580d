// Stand-in for jp.obnotia.vamp.VAMPListener (VAMP video-ad SDK, not served here).
package jp.obnotia.vamp;

public interface VAMPListener {
    void onReceive(String placementId, String adnwName);

    void onFailedToLoad(VAMPError error, String placementId);

    void onFailedToShow(VAMPError error, String placementId);

    void onComplete(String placementId, String adnwName);

    void onClose(String placementId, String adnwName);

    void onExpired(String placementId);
}
