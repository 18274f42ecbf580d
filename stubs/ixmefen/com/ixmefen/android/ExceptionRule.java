// Stands in for the analytics SDK's ExceptionRule (com.ixmefen.android), absent from the tree: a rule of the session that names a
// control (id and class) to treat differently; Session matches and serializes them.
package com.ixmefen.android;

import org.json.JSONException;
import org.json.JSONObject;

class ExceptionRule {
    private final String id;
    private final String className;

    ExceptionRule(String id, String className) {
        this.id = id;
        this.className = className;
    }

    boolean matches(CharSequence id, CharSequence className) {
        return (this.id == null || this.id.equals(String.valueOf(id)))
                && (this.className == null || this.className.equals(String.valueOf(className)));
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("className", className);
        return o;
    }
}
