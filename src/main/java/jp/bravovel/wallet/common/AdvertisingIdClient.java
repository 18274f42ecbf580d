package jp.bravovel.wallet.common;

import android.content.Context;

/**
 * Reads the device's advertising ID from Google Play services. Call it off the main thread: it
 * blocks until Play services answers, and throws when Play services is missing or fails.
 */
public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /** The advertising ID and whether the user limits ad tracking. */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }
}
