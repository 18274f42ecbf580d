// Stand-in for com.sybedor.synapse.kddi.android.library.SynapseNotificationCallback (Synapse SDK, not
// served here).
package com.sybedor.synapse.kddi.android.library;

public interface SynapseNotificationCallback {
    void onLoadingNotificationFinished(int unreadCount);
}
