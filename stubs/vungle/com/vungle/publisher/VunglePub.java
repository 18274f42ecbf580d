// Stand-in for com.vungle.publisher.VunglePub (Vungle 5.x SDK, not served here): an ad network with no
// ads and no network. Loading reports "not available", playing reports "unable to play".
package com.vungle.publisher;

import android.content.Context;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final Set<VungleAdEventListener> listeners = new CopyOnWriteArraySet<>();
    private final AdConfig globalAdConfig = new AdConfig();
    private boolean initialized;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String[] placementReferenceIds, VungleInitListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isAdPlayable(String placementReferenceId) {
        return false;
    }

    public void loadAd(String placementReferenceId) {
        for (VungleAdEventListener listener : listeners) {
            listener.onAdAvailabilityUpdate(placementReferenceId, false);
        }
    }

    public void playAd(String placementReferenceId, AdConfig adConfig) {
        for (VungleAdEventListener listener : listeners) {
            listener.onUnableToPlayAd(placementReferenceId, "No ad available");
        }
    }

    public void addEventListeners(VungleAdEventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        addEventListeners(eventListeners);
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void removeEventListeners(VungleAdEventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }
}
