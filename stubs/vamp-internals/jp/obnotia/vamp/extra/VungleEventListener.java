// Stands in for the video-ad SDK's jp.obnotia.vamp.extra.VungleEventListener, absent from the tree: the listener
// to which the Vungle wrapper forwards the ad network's events.
package jp.obnotia.vamp.extra;

public interface VungleEventListener {
    void onUnableToPlayAd(String placementReferenceId, String reason);

    void onAdStart(String placementReferenceId);

    void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable);
}
