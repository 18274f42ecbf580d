// Stand-in for com.sybedor.synapse.kddi.android.library.SynapseConfig (Synapse service-list SDK, not
// served here): keeps the settings; nothing is sent.
package com.sybedor.synapse.kddi.android.library;

public class SynapseConfig {
    static String menuName;
    static boolean englishLocale;
    static boolean dmpTargetingEnabled;
    static boolean debugMode;
    static boolean logEnabled;
    static boolean cacheEnabled;
    static String playAdvertisingId;
    static boolean limitAdTracking;

    private SynapseConfig() {
    }

    public static void setMenuName(String name) {
        menuName = name;
    }

    public static void setEnglishLocale(boolean english) {
        englishLocale = english;
    }

    public static void setDmpTargetingEnabled(boolean enabled) {
        dmpTargetingEnabled = enabled;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public static void setPlayAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled) {
        playAdvertisingId = advertisingId;
        limitAdTracking = isLimitAdTrackingEnabled;
    }
}
