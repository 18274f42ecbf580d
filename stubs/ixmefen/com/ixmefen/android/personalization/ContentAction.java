// Stands in for the analytics SDK's personalization.ContentAction, absent from the tree: personalized content to show, as JSON
// (WebViewPersonalizationCallback.displayContent).
package com.ixmefen.android.personalization;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentAction {
    private final JSONObject json;

    public ContentAction(JSONObject json) {
        this.json = json;
    }

    public String toJson() throws JSONException {
        return json.toString();
    }
}
