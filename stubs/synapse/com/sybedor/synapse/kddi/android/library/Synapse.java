// Stand-in for com.sybedor.synapse.kddi.android.library.Synapse (Synapse service-list SDK, not served
// here): no network, so the service list is empty and there are no unread notifications. Callbacks
// come on the main thread, as from a finished load.
package com.sybedor.synapse.kddi.android.library;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class Synapse {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private Synapse() {
    }

    public static void loadUnreadNotification(Context context, SynapseNotificationCallback callback) {
        HANDLER.post(() -> callback.onLoadingNotificationFinished(0));
    }

    public static void loadList(Context context, SynapseListCallback callback) {
        HANDLER.post(() -> callback.onLoadingListFinished(Collections.<SynapseAppItem>emptyList()));
    }

    public static void launchApp(SynapseAppItem item, Activity activity) {
        // The stand-in lists no apps, so there is nothing to launch.
    }
}
