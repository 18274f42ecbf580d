// Stands in for Google Analytics' Tracker (see GoogleAnalytics): the hits sent are kept in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void setAppName(String appName) {
        fields.put("&an", appName);
    }

    public void setAppVersion(String appVersion) {
        fields.put("&av", appVersion);
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
