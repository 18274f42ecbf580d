/*
 * Holds a push message's key/value data as a string map, built either from a map or from JSON
 * text, and can write it back out as JSON. The "extras" entry is itself JSON text; getExtras wraps
 * it in Extras, which reads short keys such as "a" and "b" through the named constants. Each
 * Extras accessor parses that text again and returns null when the key is missing or the text is
 * not valid JSON, so field reads never throw.
 */
package com.lanretix.android.kpplib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KppLibPushPayload {

    private static final String TAG = "KppLibPushPayload";

    private static final String KEY_EXTRAS = "extras";
    private static final String KEY_EXTRA_PUSH_ID = "a";
    private static final String KEY_EXTRA_PUSH_TITLE = "b";
    private static final String KEY_EXTRA_PUSH_MSG = "c";
    private static final String KEY_EXTRA_URL = "d";
    private static final String KEY_EXTRA_IMG_URL = "e";
    private static final String KEY_EXTRA_CONTENT_PULL = "f";
    private static final String KEY_EXTRA_KPP_SERIAL = "KPPSerialID";
    private static final String KEY_EXTRA_FREE_SPACE = "g";
    private static final String KEY_EXTRA_KPP_PUSH_TIME = "KPPPushTime";

    /**
     * Never null. Entries are copied in, so later changes to the source map do not affect it.
     */
    private final HashMap<String, String> mPushData;

    KppLibPushPayload(Map<String, String> payload) {
        mPushData = changeToHashMap(payload);
    }

    /**
     * Malformed JSON leaves the map empty. getString turns a nested object into its JSON text, so
     * an "extras" object is stored here as text.
     */
    KppLibPushPayload(String jsonText) {
        mPushData = new HashMap<>();
        try {
            JSONObject object = new JSONObject(jsonText);
            Iterator<String> itr = object.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                mPushData.put(key, object.getString(key));
            }

        } catch (JSONException e) {
            KppLibLog.e(TAG, "create KppLibPushPayload failed.");
        }
    }

    /**
     * Every value is written as a string, so an "extras" object read in is written out as a JSON
     * string value. A put failure is logged, and whatever was built is still returned.
     */
    String toJsonText() {
        JSONObject object = new JSONObject();
        try {
            for (String key : mPushData.keySet()) {
                object.put(key, mPushData.get(key));
            }
        } catch (JSONException e) {
            KppLibLog.e(TAG, "fail to json text.");
        }

        return object.toString();
    }

    Extras getExtras() {
        String extrasText = getValue(KEY_EXTRAS);
        if (extrasText != null) {
            return new Extras(extrasText);
        }
        return null;
    }

    /**
     * Gives null both for an absent key and for a key mapped to null.
     */
    private String getValue(String key) {
        return mPushData.containsKey(key) ? mPushData.get(key) : null;
    }

    private HashMap<String, String> changeToHashMap(Map<String, String> map) {
        HashMap<String, String> ret = new HashMap<String, String>();
        // A null map gives an empty payload instead of an exception.
        if (map == null) {
            return ret;
        }

        for (String key : map.keySet()) {
            ret.put(key, map.get(key));
        }

        return ret;
    }

    class Extras {

        private static final String TAG = "KppLibPushPayload.Extras";

        private final String mData;

        Extras(String jsonText) {
            mData = jsonText;
        }

        String getContentId() {
            return getValue(KEY_EXTRA_PUSH_ID);
        }

        String getTitle() {
            return getValue(KEY_EXTRA_PUSH_TITLE);
        }

        String getMessage() {
            return getValue(KEY_EXTRA_PUSH_MSG);
        }

        String getUrl() {
            return getValue(KEY_EXTRA_URL);
        }

        String getImageUrl() {
            return getValue(KEY_EXTRA_IMG_URL);
        }

        String getContentPullFlg() {
            return getValue(KEY_EXTRA_CONTENT_PULL);
        }

        String getKppSerialId() {
            return getValue(KEY_EXTRA_KPP_SERIAL);
        }

        String getAppFreeSpace() {
            return getValue(KEY_EXTRA_FREE_SPACE);
        }

        /**
         * For example, "1500" gives 1500. An absent, empty or non-numeric value gives -1, and a
         * numeric JSON value is read as text first.
         */
        long getKppPushTime() {

            String timeStr = getValue(KEY_EXTRA_KPP_PUSH_TIME);
            if (timeStr != null) {
                try {
                    return Long.parseLong(timeStr);
                } catch (NumberFormatException e) {
                    KppLibLog.w(TAG, "getKppPushTime parse failed.");
                }
            }

            return -1;
        }

        private JSONObject createJSONObject() throws JSONException {
            return new JSONObject(mData);
        }

        /**
         * Hides the outer getValue and parses mData on every call. A missing key or bad JSON logs
         * a warning and gives null.
         */
        private String getValue(String key) {
            String ret = null;
            try {
                ret = createJSONObject().getString(key);
            } catch (JSONException e) {
                KppLibLog.w(TAG, "[" + key + "] is not exist.");
            }
            return ret;
        }

        /**
         * Each line parses the extras text separately, nine times in all. Absent fields print as
         * "null", and an absent push time prints as -1.
         */
        String dumpText() {

            String text = "";
            text += "ContentId    [" + getContentId() + "]\n";
            text += "Title       [" + getTitle() + "]\n";
            text += "Message     [" + getMessage() + "]\n";
            text += "Url         [" + getUrl() + "]\n";
            text += "ImageUrl    [" + getImageUrl() + "]\n";
            text += "ContentPull [" + getContentPullFlg() + "]\n";
            text += "KppSerialId [" + getKppSerialId() + "]\n";
            text += "KppPushTime [" + getKppPushTime() + "]\n";
            text += "AppFreeSpace[" + getAppFreeSpace() + "]\n";

            return text;
        }
    }
}
