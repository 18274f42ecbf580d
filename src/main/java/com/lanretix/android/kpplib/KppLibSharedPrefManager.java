/*
 * Keeps library settings for the whole process in one private SharedPreferences file: the state,
 * stored times, tokens, hashed MDN, device key id, flags, a queue of pending push reports and a
 * cache of recently seen push ids. Simple values are written with apply, so those writes return
 * before the data reaches disk; the push cache is written with commit and the result is checked.
 * Pending reports are stored as a JSON object {"reports":[...]} of report strings. The push cache
 * is a JSON object that maps each push id to its push date and is pruned of invalid entries on
 * each duplicate check.
 */
package com.lanretix.android.kpplib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared Preferences Manager.
 */
class KppLibSharedPrefManager {
    private static final String TAG = "KppLibSharedPrefManager";
    // shared preference
    private static final String KEY_STATE = "kpp_lib_state";
    private static final String KEY_PROVISION_TIME = "kpp_lib_provisioned_time";
    private static final String KEY_RETRY_TIME = "kpp_lib_retry_time";
    private static final String KEY_DEVICE_TOKEN = "kpp_lib_device_token";
    private static final String KEY_AUID_TOKEN = "kpp_lib_auid_token";
    private static final String KEY_MDN = "kpp_lib_mdn";
    private static final String KEY_PUSH_REPORT = "kpp_lib_push_report";
    private static final String KEY_PUSH_CACHE = "kpp_lib_push_cache";
    private static final String KEY_IS_CORE = "kpp_lib_is_core";
    private static final String KEY_DEVICE_KEY_ID = "kpp_lib_device_key_id";
    private static final String KEY_FORCE_DEPROVISIONING = "kpp_lib_force_deprovisioning";

    /**
     * Single instance created lazily and shared by all callers; it is built from the application
     * context, so it holds no activity context.
     */
    private static KppLibSharedPrefManager mSelf = null;

    private final SharedPreferences mSharedPreferences;

    private KppLibSharedPrefManager(Context context) {
        mSharedPreferences = context.getSharedPreferences("com.lanretix.android.kpplib.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore the
     * context they pass.
     */
    static synchronized KppLibSharedPrefManager getInstance(Context context) {
        if (mSelf == null) {
            mSelf = new KppLibSharedPrefManager(context.getApplicationContext());
        }
        return mSelf;
    }

    /**
     * Removes each stored key with its own apply; the key set comes from getAll, so keys not
     * declared in this class are removed too.
     */
    void clearAll() {
        Map<String, ?> prefMap = mSharedPreferences.getAll();
        Set<String> keySet = prefMap.keySet();
        for (String key : keySet) {
            KppLibLog.d(TAG, "Remove KEY=" + key);
            removeKey(key);
        }
    }

    /**
     * Defaults to UNPROVISIONED when nothing is stored; a stored name that matches no KppLibState
     * constant makes valueOf throw.
     */
    KppLibState getState() {
        String str = mSharedPreferences.getString(KEY_STATE, KppLibState.UNPROVISIONED.name());
        return KppLibState.valueOf(str);
    }

    void setState(KppLibState state) {
        putString(KEY_STATE, state.name());
    }

    void clearState() {
        removeKey(KEY_STATE);
    }

    /**
     * -1 means no value has been stored; the retry time, core state and force-deprovisioning flag
     * getters use the same default.
     */
    long getProvisionTime() {
        return mSharedPreferences.getLong(KEY_PROVISION_TIME, -1);
    }

    void setProvisionTime(long time) {
        putLong(KEY_PROVISION_TIME, time);
    }

    void clearProvisionTime() {
        removeKey(KEY_PROVISION_TIME);
    }

    long getRetryTime() {
        return mSharedPreferences.getLong(KEY_RETRY_TIME, -1);
    }

    void setRetryTime(long time) {
        putLong(KEY_RETRY_TIME, time);
    }

    void clearRetryTime() {
        removeKey(KEY_RETRY_TIME);
    }

    /**
     * Both tokens default to an empty string, while the hashed MDN and device key id getters
     * default to null.
     */
    String getDeviceToken() {
        return mSharedPreferences.getString(KEY_DEVICE_TOKEN, "");
    }

    void setDeviceToken(String token) {
        putString(KEY_DEVICE_TOKEN, token);
    }

    void clearDeviceToken() {
        removeKey(KEY_DEVICE_TOKEN);
    }

    String getAuidToken() {
        return mSharedPreferences.getString(KEY_AUID_TOKEN, "");
    }

    void setAuidToken(String token) {
        putString(KEY_AUID_TOKEN, token);
    }

    void clearAuidToken() {
        removeKey(KEY_AUID_TOKEN);
    }

    String getHashedMdn() {
        return mSharedPreferences.getString(KEY_MDN, null);
    }

    void setHashedMdn(String mdn) {
        putString(KEY_MDN, mdn);
    }

    void clearHashedMdn() {
        removeKey(KEY_MDN);
    }

    String getDeviceKeyID() {
        return mSharedPreferences.getString(KEY_DEVICE_KEY_ID, null);
    }

    void setDeviceKeyID(String keyId) {
        putString(KEY_DEVICE_KEY_ID, keyId);
    }

    void clearDeviceKeyID() {
        removeKey(KEY_DEVICE_KEY_ID);
    }

    /**
     * Appends one report string to the "reports" array, creating the wrapper object on first use.
     * The array is taken out and put back so the object keeps a single "reports" entry. Any JSON
     * error, such as unreadable stored text or a missing array, returns early and leaves storage
     * unchanged. The array is not trimmed here, so it keeps growing until it is cleared.
     */
    void addPendingPushReport(String data) {
        String str = mSharedPreferences.getString(KEY_PUSH_REPORT, null);
        JSONObject reportsJson;
        JSONArray json;

        try {
            if (str == null) {
                reportsJson = new JSONObject();
                json = new JSONArray();
            } else {
                reportsJson = new JSONObject(str);
                json = reportsJson.getJSONArray("reports");
                reportsJson.remove("reports");
            }
            json.put(data);
            reportsJson.put("reports", json);
        } catch (JSONException e) {
            KppLibLog.e(TAG, "addPendingPushReport failed.");
            return;
        }

        putString(KEY_PUSH_REPORT, reportsJson.toString());
    }

    /**
     * Returns at most the last four stored reports, in order: once the list holds four, the oldest
     * is dropped before the next is added. Example: six stored reports r1 to r6 give r3, r4, r5,
     * r6. On a parse error the reports read so far are returned. This call never removes anything
     * from storage.
     */
    List<String> getPendingPushReports() {
        List<String> list = new ArrayList<>();
        String str = mSharedPreferences.getString(KEY_PUSH_REPORT, null);
        if (str == null) {
            return list;
        }
        try {
            JSONObject reportsJson = new JSONObject(str);
            JSONArray json = reportsJson.getJSONArray("reports");

            for (int i = 0; json.length() > i; i++) {
                if (list.size() == 4) {
                    KppLibLog.i(TAG, "remove [" + list.get(0) + "]");
                    list.remove(0);
                }
                list.add(json.getString(i));
            }
        } catch (JSONException e) {
            KppLibLog.e(TAG, "getPendingPushReports failed.");
        }

        return list;
    }

    void clearPendingPushReport() {
        removeKey(KEY_PUSH_REPORT);
    }

    void clearPushCache() {
        removeKey(KEY_PUSH_CACHE);
    }

    /**
     * Rebuilds the cache with only the entries that KppLibPushCache reports as valid, then checks
     * the new push id against it. A new id is added with its date; a duplicate is not added again,
     * so its stored date stays the same. The pruned cache is written back in both cases with
     * commit, and a failed write is only logged, so the answer is still returned.
     */
    boolean isPushDuplicate(KppLibPushCache push) {
        String str = mSharedPreferences.getString(KEY_PUSH_CACHE, null);

        // Stored text that cannot be parsed is treated as an empty cache, so all old entries are
        // lost on the write below.
        JSONObject cachesObj = new JSONObject();
        if (str != null) {
            try {
                cachesObj = new JSONObject(str);
            } catch (JSONException e) {
                KppLibLog.w(TAG, "create cachesObj failed.");
            }
        }

        JSONObject newCachesObj = new JSONObject();
        Iterator<String> iterator = cachesObj.keys();
        while (iterator.hasNext()) {
            String id =  iterator.next();

            try {
                KppLibPushCache cache = new KppLibPushCache(id, cachesObj.getLong(id));
                if (KppLibConstants.DEBUG_MODE) {
                    KppLibLog.i(TAG, "dumpPushCache["
                            + cache.getPushId() + "/" + KppLibUtils.getTimeString(cache.getPushDate()) + "]");
                }
                if (cache.isValid()) {
                    newCachesObj.put(cache.getPushId(), cache.getPushDate());
                } else {
                    KppLibLog.d(TAG, "remove cache["
                            + cache.getPushId() + "/" + KppLibUtils.getTimeString(cache.getPushDate()) + "]");
                }
            } catch (JSONException e) {
                KppLibLog.w(TAG, "create pushCache failed.");
            }
        }

        boolean isDuplicate = false;
        // isNull is true for a missing key, so a push counts as a duplicate only if its id is
        // still in the cache after pruning.
        if (!newCachesObj.isNull(push.getPushId())) {
            // duplicated!!
            KppLibLog.d(TAG, "duplicate push id.");
            isDuplicate = true;
        } else {
            try {
                newCachesObj.put(push.getPushId(), push.getPushDate());
            } catch (JSONException e) {
                KppLibLog.e(TAG, "put push cache failed.", e);
            }
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_PUSH_CACHE, newCachesObj.toString());
        boolean result = editor.commit();
        if (!result) {
            KppLibLog.w(TAG, "write push cache failed.");
        }

        return isDuplicate;
    }

    long getIsCoreState() {
        return mSharedPreferences.getLong(KEY_IS_CORE, -1);
    }

    void setIsCoreState(long value) {
        putLong(KEY_IS_CORE, value);
    }

    long getForceDeprovisioningFlag() {
        return mSharedPreferences.getLong(KEY_FORCE_DEPROVISIONING, -1);
    }

    void setForceDeprovisioningFlag(long value) {
        putLong(KEY_FORCE_DEPROVISIONING, value);
    }

    /**
     * These helpers use apply, so a read right after a write sees the new value in memory even
     * before it is on disk.
     */
    private void removeKey(String key) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
}
