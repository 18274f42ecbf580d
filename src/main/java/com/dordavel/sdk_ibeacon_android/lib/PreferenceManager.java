/*
 * Keeps the library's persisted state in one private SharedPreferences file: the blocked library
 * version, the last fetched UUID, and expiry timestamps for the UUID and version checks. Each
 * setter writes through commit, which saves synchronously before it returns.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

class PreferenceManager {
    private SharedPreferences preferences;

    PreferenceManager(Application application) {
        preferences = application.getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private String getPreferences(String key) {
        // Returns null when the key was never saved.
        return preferences.getString(key, null);
    }

    private void savePreferences(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private Long getLongPreferences(String key) {
        // A missing key reads as 0L, so an expiry that was never stored looks like the start of
        // the clock.
        return preferences.getLong(key, 0L);
    }

    private void savePreferences(String key, Long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    String getBlockedVersion() {
        return getPreferences(Const.BLOCKED_VERSION_KEY);
    }

    void setThisVersionBlocked() {
        // Records the running LIBRARY_VERSION; getBlockedVersion returns null until this has been
        // called once.
        savePreferences(Const.BLOCKED_VERSION_KEY, Const.LIBRARY_VERSION);
    }

    Long getVersionFetchExpiresAt() {
        return getLongPreferences(Const.LAST_VERSION_CHECK_EXPIRES_AT_TIMESTAMP_KEY);
    }

    void refreshVersionFetchExpiresAt() {
        savePreferences(Const.LAST_VERSION_CHECK_EXPIRES_AT_TIMESTAMP_KEY, Utils.createNewExpiresAt());
    }

    Long getUuidFetchExpiresAt() {
        return getLongPreferences(Const.LAST_UUID_FETCH_EXPIRES_AT_TIMESTAMP_KEY);
    }

    String getLastFetchedUuid() {
        return getPreferences(Const.LAST_FETCHED_UUID_KEY);
    }

    void setLastFetchedUuid(String uuid) {
        // The UUID is committed first and its fresh expiry second, in two separate writes.
        savePreferences(Const.LAST_FETCHED_UUID_KEY, uuid);
        savePreferences(Const.LAST_UUID_FETCH_EXPIRES_AT_TIMESTAMP_KEY, Utils.createNewExpiresAt());
    }

}
