// Stands in for the analytics SDK's events.NavigateEvent, absent from the tree: a move to another section of the app.
package com.ixmefen.android.events;

import com.ixmefen.android.EventEncodingUtils;

public class NavigateEvent {
    private final String encodedEvent;

    public NavigateEvent(CharSequence sectionName, String csaName, String appName) {
        StringBuilder sb = new StringBuilder();
        EventEncodingUtils.appendAttribute(sb, "aE", "N");
        EventEncodingUtils.appendAttribute(sb, "aD", System.currentTimeMillis());
        EventEncodingUtils.appendAttribute(sb, "sn", sectionName);
        EventEncodingUtils.appendAttribute(sb, "sj", csaName);
        EventEncodingUtils.appendAttribute(sb, "au", appName);
        encodedEvent = sb.toString();
    }

    @Override
    public String toString() {
        return encodedEvent;
    }
}
