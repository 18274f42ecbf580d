// Stands in for the location SDK's TrackingBase (com.lanretix.android.klop), absent from the tree: the base of the
// location monitors (TrackingPassive): its context and parameters, whether measuring is allowed, and the hand-over
// of an accepted location (saved to the history, the agreed clients told by Util.broadcastLocationUpdate).
package com.lanretix.android.klop;

import android.content.Context;
import android.location.Location;

import java.util.Map;

abstract class TrackingBase {
    private static final String TAG = "TrackingBase";

    /** Whether a measurement of the SDK's own is running (none in this stand-in: only the passive monitor). */
    static class Positioning {
        private boolean mPositioning;

        boolean isPositioning() {
            return mPositioning;
        }
    }

    private static final Positioning sPositioning = new Positioning();

    protected Context mContext;
    protected Parameter mParam;

    protected TrackingBase(Context context, Parameter param) {
        mContext = context.getApplicationContext();
        mParam = param;
    }

    abstract void stop(Context context);

    abstract boolean start(Context context);

    protected abstract boolean doPassiveMonitor();

    protected abstract void startPassiveMonitor();

    abstract boolean positioningPost1(Context context, KlopLocation location);

    abstract boolean positioningPost2(Context context, KlopLocation location);

    static Positioning posInstance() {
        return sPositioning;
    }

    /** An agreed client exists and the location permission is held. */
    boolean canLocate(Context context) {
        return Util.isExistsAgreedApp(context) && Util.isLocatPermissionState(context);
    }

    /** Sets the location's time to now (the monitor stamps locations when it receives them). */
    void changeLocationTimestamp(Location location) {
        location.setTime(System.currentTimeMillis());
    }

    String getExtraLogMsg(String provider, Map<String, String> extData) {
        StringBuilder sb = new StringBuilder(provider);
        if (extData != null) {
            for (Map.Entry<String, String> e : extData.entrySet()) {
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** Keeps the location in the history and tells the agreed clients. */
    void callback(Context context, KlopLocation location) {
        if (!positioningPost1(context, location)) {
            return;
        }
        location.save(context);
        Log.v(TAG, "callback() saved " + location.latitude + "," + location.longitude);
        if (positioningPost2(context, location)) {
            Util.broadcastLocationUpdate(context);
        }
    }
}
