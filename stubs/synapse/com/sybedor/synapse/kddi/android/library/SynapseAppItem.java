// Stand-in for com.sybedor.synapse.kddi.android.library.SynapseAppItem (Synapse service-list SDK, not
// served here): one app of the service list.
package com.sybedor.synapse.kddi.android.library;

import java.util.List;

public class SynapseAppItem {
    private final String id;
    private final String appName;
    private final String lightIconUrl;
    private final int unreadNotificationCount;
    private final List<String> notificationTextList;
    private final String lastNotificationId;

    public SynapseAppItem(String id, String appName, String lightIconUrl, int unreadNotificationCount,
                          List<String> notificationTextList, String lastNotificationId) {
        this.id = id;
        this.appName = appName;
        this.lightIconUrl = lightIconUrl;
        this.unreadNotificationCount = unreadNotificationCount;
        this.notificationTextList = notificationTextList;
        this.lastNotificationId = lastNotificationId;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getLightIconUrl() {
        return lightIconUrl;
    }

    public int getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public List<String> getNotificationTextList() {
        return notificationTextList;
    }

    public String getLastNotificationId() {
        return lastNotificationId;
    }
}
