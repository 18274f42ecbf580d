// Stands in for the analytics SDK's EventEncodingUtils (com.ixmefen.android), absent from the tree: builds the
// query-string form of an event ("&key=value", values URL-encoded; null values left out).
package com.ixmefen.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EventEncodingUtils {
    private EventEncodingUtils() {
    }

    public static void appendAttribute(StringBuilder sb, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            sb.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Event type, time, control name, id and value, form name and id. */
    public static StringBuilder prepareBasicEvent(String eventType, CharSequence controlName, CharSequence controlID,
                                                  CharSequence value, CharSequence formName, CharSequence formID) {
        StringBuilder sb = new StringBuilder();
        appendAttribute(sb, "aE", eventType);
        appendAttribute(sb, "aD", System.currentTimeMillis());
        appendAttribute(sb, "aN", controlName);
        appendAttribute(sb, "aI", controlID);
        appendAttribute(sb, "aV", value);
        appendAttribute(sb, "fN", formName);
        appendAttribute(sb, "fI", formID);
        return sb;
    }
}
