/*
 * Stand-in for Google Analytics (play-services-analytics): the served 8.4.0 calls classes of
 * play-services-basement 8.4.0 that the basement 18 of the Firebase libraries no longer has, so it can't run beside
 * them. Trackers keep their hits in memory and send nothing. Only the members the app and kpplib call.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /** @param configResId the tracker's XML configuration (R.xml.*) */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
