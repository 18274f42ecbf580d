/*
 * Shared tuning values and preference key names for the beacon library. The caching and timeout
 * values are written as 1000 × 1000 × seconds, matching the microsecond clock that FetchBlocker
 * reads.
 */
package com.dordavel.sdk_ibeacon_android.lib;

class Const {

    static final long SCAN_PERIOD = 20000;
    static final long BEWEEN_SCAN_PERIOD = 10000;
    static final long DISABLED_BETWEEN_SCAN_PERIOD = 86400000;
    static final String LIBRARY_VERSION = "1.0.9";
    /**
     * These two are not final, so other code may reassign them; the in threshold sits 10 above the
     * out threshold.
     */
    static int DEFAULT_OUT_RSSI = -85;
    static int DEFAULT_IN_RSSI = -75;
    static final Long UUID_FETCH_CACHING_TIME = 1000L * 1000 * 60 * 60 * 24;
    static final Long VERSION_FETCH_CACHING_TIME = 1000L * 1000 * 60 * 60 * 24;
    static final Long CACHE_EXPIRES_TIMESTAMP = 1000L * 1000 * 60 * 60 * 24 * 30;
    /**
     * The random range equals the UUID caching time, which is one day on this scale.
     */
    static final Long CACHE_EXPIRES_RANDOM_RANGE_TIMESTAMP = UUID_FETCH_CACHING_TIME;
    static final Long BEACON_TIMEOUT = 1000 * 1000 * 60L;

    /**
     * One second shorter than BEACON_TIMEOUT: 60,000,000 − 1,000,000 = 59,000,000.
     */
    static final Long RESEND_SAME_MINOR_EXPIRE_TIMEOUT = BEACON_TIMEOUT - 1000 * 1000L;

    static final String PREFERENCE_NAME = "SDK_IBEACON_ANDROID_PREFERNCE";

    static final String BLOCKED_VERSION_KEY = "SDK_IBEACON_ANDROID_BLOCKED_VERSION";
    static final String LAST_FETCHED_UUID_KEY = "SDK_IBEACON_ANDROID_LAST_FETCHED_UUID";
    static final String LAST_UUID_FETCH_EXPIRES_AT_TIMESTAMP_KEY = "SDK_IBEACON_ANDROID_LAST_UUID_FETCH_EXPIRES_AT_TIMESTAMP_KEY";
    static final String LAST_VERSION_CHECK_EXPIRES_AT_TIMESTAMP_KEY = "SDK_IBEACON_ANDROID_LAST_VERSION_CHECKED_EXPIRES_AT_TIMESTAMP_KEY";

}
