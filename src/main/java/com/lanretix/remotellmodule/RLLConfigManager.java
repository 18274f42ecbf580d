/*
 * Keeps string settings read from a JSON asset in one shared in-memory map and offers typed
 * getters with caller-supplied defaults. getInstance loads the asset the first time it finds the
 * map null. loadConfiguration creates the map before reading, so a missing or malformed file
 * leaves an empty map and is not retried. Getters convert stored text with parseInt or
 * parseBoolean, and setters change only the map, never the asset. The two server URL methods join
 * the configured or default base with a fixed path.
 */
package com.lanretix.remotellmodule;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class RLLConfigManager {

    private static final String TAG = "RLLConfigManager";

    private HashMap<String, String> mConfigMap;

    private static final RLLConfigManager sInstance = new RLLConfigManager();

    public static RLLConfigManager getInstance(Context context) {
        if (sInstance.mConfigMap == null) {
            sInstance.loadConfiguration(context);
        }

        return sInstance;
    }

    private void loadConfiguration(Context context) {

        mConfigMap = new HashMap<>();

        InputStream inputstream = null;
        BufferedReader reader = null;

        try {
            inputstream = context.getAssets().open(RLLModule.RLL_MODULE_SERVICE_CONFIGURATION_FILENAME);
            reader = new BufferedReader(new InputStreamReader(inputstream));

            String line = "";
            StringBuilder sb = new StringBuilder();
            // Lines are concatenated without separators, which valid JSON tolerates because line
            // breaks only occur between tokens that are already separated by punctuation or
            // spaces.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONObject jsonObject = new JSONObject(sb.toString());

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // A value that getString rejects is skipped with a warning and the loop moves
                    // on, so one bad entry does not stop the remaining keys from loading.
                    String strValue = jsonObject.getString(key);
                    mConfigMap.put(key, strValue);
                } catch (Exception e1) {
                    RLLLog.w(TAG, "Not String Value");
                }
            }

        } catch (FileNotFoundException e) {
            // With no asset the map stays empty and every getter returns the default its caller
            // passes in.
            RLLLog.d(TAG, "Config File Not Found");
        } catch (Exception e) {
            RLLLog.d(TAG, "Failure ", e);
        } finally {
            try {
                if (inputstream != null) {
                    inputstream.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                RLLLog.w(TAG, "Close Exception", e);
            }
        }
    }

    public int getConfigIntValue(String key, int defaultValue) {

        String stringValue = getConfigStringValue(key, null);
        if (stringValue != null) {
            // A value that is not a decimal integer throws NumberFormatException to the caller
            // instead of falling back; for example "60" gives 60 but "60s" throws.
            return Integer.parseInt(stringValue);
        }
        return defaultValue;
    }

    public String getConfigStringValue(String key, String defaultValue) {
        if (mConfigMap != null) {
            if (mConfigMap.containsKey(key)) {
                return mConfigMap.get(key);
            }
        }
        return defaultValue;
    }

    public boolean getConfigBoolValue(String key, boolean defaultValue) {

        String stringValue = getConfigStringValue(key, null);
        if (stringValue != null) {
            // parseBoolean gives true only for "true" in any letter case, so a stored "yes" yields
            // false rather than defaultValue.
            return Boolean.parseBoolean(stringValue);
        }
        return defaultValue;
    }

    public void setConfigBoolValue(String key, boolean newValue) {

        String strValue = Boolean.toString(newValue);
        // Stored as the text "true" or "false", which getConfigBoolValue parses back.
        mConfigMap.put(key, strValue);
    }

    public String getSearchSystemBaseURL(String defaultValue) {

        return getConfigStringValue(RLLModule.RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_KEY, defaultValue);
    }

    public void setSearchSystemBaseURL(String baseURL) {

        boolean isFix = false;
        // A null or empty URL removes the entry, so getSearchSystemBaseURL then returns whatever
        // default its caller passes.
        if (baseURL != null && !baseURL.isEmpty()) {
            isFix = true;
        }

        if (isFix) {
            mConfigMap.put(RLLModule.RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_KEY, baseURL);
        } else {
            mConfigMap.remove(RLLModule.RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_KEY);
        }
    }

    public String getRegisterDeviceInfoURL() {

        String pathPlain = "/pliusExtIF/device/registration/android";
        return getSearchSystemBaseURL(RLLModule.RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_DEFAULT)
                + ((getSearchSystemBaseURL(RLLModule.RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_DEFAULT).endsWith("/")) ? pathPlain.substring(1) : pathPlain);
    }

    public String getNotifyResultURL() {

        String pathPlain = "/pliusExtIF/device/opeResult/android";
        // Joined the same way as getRegisterDeviceInfoURL, differing only in the path.
        return getSearchSystemBaseURL(RLLModule.RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_DEFAULT)
                + ((getSearchSystemBaseURL(RLLModule.RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_DEFAULT).endsWith("/")) ? pathPlain.substring(1) : pathPlain);
    }

    public void setSmsAllowSelfAddress(boolean isAllowSelfAddress) {

        setConfigBoolValue(RLLModule.RLL_MODULE_SERVICE_CONFIG_SMS_ALLOW_SELF_ADDRESS_KEY, isAllowSelfAddress);
    }

    public boolean getSmsAllowSelfAddress() {

        return getConfigBoolValue(RLLModule.RLL_MODULE_SERVICE_CONFIG_SMS_ALLOW_SELF_ADDRESS_KEY, RLLModule.RLL_MODULE_SERVICE_CONFIG_SMS_ALLOW_SELF_ADDRESS_DEFAULT);
    }

    public void setSmsSenderAddress(String senderAddress) {

        // A null address is stored as a null value; containsKey is then true, so
        // getSmsSenderAddress returns null rather than its default.
        mConfigMap.put(RLLModule.RLL_MODULE_SERVICE_CONFIG_SMS_SENDER_ADDRESS_KEY, senderAddress);
    }

    public String getSmsSenderAddress() {

        return getConfigStringValue(RLLModule.RLL_MODULE_SERVICE_CONFIG_SMS_SENDER_ADDRESS_KEY, RLLModule.RLL_MODULE_SERVICE_CONFIG_SMS_SENDER_ADDRESS_DEFAULT);
    }
}
