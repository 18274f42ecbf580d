// Stand-in for com.sybedor.synapse.kddi.android.library.SynapseAnalytics (Synapse SDK, not served here):
// events are dropped; nothing is sent.
package com.sybedor.synapse.kddi.android.library;

import android.content.Context;

public class SynapseAnalytics {
    private SynapseAnalytics() {
    }

    public static void send(Context context) {
    }

    public static void trackSideMenuOpenedEvent(Context context) {
    }

    public static void trackServiceListItemShownEvent(Context context, String appId, String notificationId) {
    }
}
