// Stands in for the analytics SDK's personalization.ContentPlacement, absent from the tree: a place in the app where personalized
// content may be shown (name and size), sent as JSON with content-loading events.
package com.ixmefen.android.personalization;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentPlacement {
    private final String name;
    private final int width;
    private final int height;

    public ContentPlacement(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("width", width);
        o.put("height", height);
        return o;
    }
}
