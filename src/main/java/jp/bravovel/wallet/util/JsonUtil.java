package jp.bravovel.wallet.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonUtil.</br>
 * jsonオブジェクト生成、jsonからの値取出しのクラス.
 * JsonObjectの持つ例外処理をここで行い、アプリ全体の例外処理と分けて行う.
 */
public class JsonUtil {

    /**
     * 文字列からJsonObjectに変換.<br>
     * 変換に失敗した場合は空のJsonObjectを作って返す
     *
     * @param str str
     * @return obj obj
     */
    public static JSONObject toJsonObject(String str) {

        JSONObject obj;
        try {
            // Invalid JSON yields an empty object, so later lookups fall back to their defaults
            // instead of throwing.
            obj = new JSONObject(str);
        } catch (JSONException e) {
            LogUtil.e(e);
            obj = new JSONObject();
        }
        return obj;
    }

    /**
     * JsonObjectから値の取出し(オブジェクト).<br>
     *
     * @param obj obj
     * @param key key
     * @return val val
     */
    public static Object getObject(JSONObject obj, String key) {

        Object val;
        try {
            // A missing key returns a new plain Object, never null, so callers must check the type
            // before using it.
            val = obj.get(key);
        } catch (JSONException e) {
            LogUtil.e(e);
            val = new Object();
        }
        return val;
    }

    /**
     * JsonArrayから値の取出し(JsonObject).<br>
     *
     * @param obj obj
     * @param key key
     * @return val val
     */
    public static JSONObject getJsonObject(JSONArray obj, int key) {

        JSONObject val;
        try {
            // An out-of-range index or a non-object element yields a new empty object.
            val = obj.getJSONObject(key);
        } catch (JSONException e) {
            LogUtil.e(e);
            val = new JSONObject();
        }
        return val;
    }

    /**
     * JsonObjectから値の取出し(JsonObject).<br>
     *
     * @param obj obj
     * @param key key
     * @return val val
     */
    public static JSONObject getJsonObject(JSONObject obj, String key) {

        JSONObject val;
        try {
            // A missing key or a non-object value yields a new empty object, never null.
            val = obj.getJSONObject(key);
        } catch (JSONException e) {
            LogUtil.e(e);
            val = new JSONObject();
        }
        return val;
    }

    /**
     * JsonObjectから値の取出し(JsonArray).<br>
     *
     * @param obj obj
     * @param key key
     * @return val val
     */
    public static JSONArray getJsonArray(JSONObject obj, String key) {

        JSONArray val;
        try {
            // A missing key or a non-array value yields a new empty array, never null.
            val = obj.getJSONArray(key);
        } catch (JSONException e) {
            LogUtil.e(e);
            val = new JSONArray();
        }
        return val;
    }

    /**
     * JsonObjectから値の取出し(String).<br>
     *
     * @param obj obj
     * @param key key
     * @return val val
     */
    public static String getString(JSONObject obj, String key) {
        return getString(obj, key, "");
    }

    /**
     * JsonObjectから値の取出し(String).<br>
     *
     * @param obj obj
     * @param key key
     * @param defalt defalt
     * @return val val
     */
    public static String getString(JSONObject obj, String key, String defalt) {

        String val;
        try {
                        // The value is looked up twice. If the first lookup fails, the debug line
                        // is skipped and the default is used. A null obj throws
                        // NullPointerException, which is not caught.
                        LogUtil.d(key + ":" + obj.getString(key));
            val = obj.getString(key);
        } catch (JSONException e) {
            LogUtil.e(e);
            val = defalt;
        }
        return val;
    }

    /**
     * JsonObjectから値の取出し(int).<br>
     *
     * @param obj obj
     * @param key key
     * @return val val
     */
    public static int getInt(JSONObject obj, String key) {
        // -1 is the default for a missing or non-numeric value, so it cannot be told apart from a
        // stored -1.
        return getInt(obj, key, -1);
    }

    /**
     * JsonObjectから値の取出し(int).<br>
     *
     * @param obj obj
     * @param key key
     * @param defalt defalt
     * @return val val
     */
    public static int getInt(JSONObject obj, String key, int defalt) {

        int val;
        try {
                        // The same double lookup as getString. A failure skips the debug line.
                        LogUtil.d(key + ":" + obj.getInt(key));
            val = obj.getInt(key);
        } catch (JSONException e) {
            LogUtil.e(e);
            val = defalt;
        }
        return val;
    }

    /**
     * JsonObjectから値の取出し(long).<br>
     *
     * @param obj obj
     * @param key key
     * @return val val
     */
    public static long getLong(JSONObject obj, String key) {
        // -1 is the default here too, indistinguishable from a stored -1.
        return getLong(obj, key, -1);
    }

    /**
     * JsonObjectから値の取出し(long).<br>
     *
     * @param obj obj
     * @param key key
     * @param defalt defalt
     * @return val val
     */
    public static long getLong(JSONObject obj, String key, long defalt) {

        long val;
        try {
                        LogUtil.d(key + ":" + obj.getLong(key));
            val = obj.getLong(key);
        } catch (JSONException e) {
            LogUtil.e(e);
            val = defalt;
        }
        return val;
    }

    /**
     * JsonObjectから値の取出し(Boolean).<br>
     *
     * @param obj obj
     * @param key key
     * @return Boolean
     */
    public static Boolean getBoolean(JSONObject obj, String key) {
        // A missing or non-boolean value reads as false.
        return getBoolean(obj, key, false);
    }

    /**
     * JsonObjectから値の取出し(Boolean).<br>
     *
     * @param obj obj
     * @param key key
     * @param defalt defalt
     * @return Boolean
     */
    public static Boolean getBoolean(JSONObject obj, String key, boolean defalt) {

        boolean val;
        try {
                        LogUtil.d(key + ":" + obj.getBoolean(key));
            val = obj.getBoolean(key);
        } catch (JSONException e) {
            LogUtil.e(e);
            val = defalt;
        }
        // Autoboxed, so the result is never null.
        return val;
    }
}
