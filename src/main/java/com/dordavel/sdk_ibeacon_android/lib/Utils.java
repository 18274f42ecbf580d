/*
 * Helpers for the beacon manager: a microsecond-scale clock behind every timestamp and expiry
 * check, a randomized expiry, parsers for the version and uuid responses, and the version
 * comparison that decides whether this library may run.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class Utils {

    static Long getMicroSecond() {
        // Milliseconds times 1000 give the microsecond scale, and nanoTime % 1000 fills the low
        // digits, e.g. 1700 ms gives 1,700,000 plus that remainder.
        return System.currentTimeMillis() * 1000 + System.nanoTime() % 1000;
    }

    static Long createNewExpiresAt() {
        // Random offset within +/- the configured range, so expiries are spread out
        Long random = (new Random().nextLong() % (Const.CACHE_EXPIRES_RANDOM_RANGE_TIMESTAMP * 2) + Const.CACHE_EXPIRES_RANDOM_RANGE_TIMESTAMP * 2) % (Const.CACHE_EXPIRES_RANDOM_RANGE_TIMESTAMP * 2) - Const.CACHE_EXPIRES_RANDOM_RANGE_TIMESTAMP;
        return (getMicroSecond() + Const.CACHE_EXPIRES_TIMESTAMP) + random;
    }

    static String parseUuid(String beaconJsonResponse) {
        try {
            JSONObject response = new JSONObject(beaconJsonResponse);
            JSONArray beacons = response.getJSONArray("square_ibeacons");

            if (beacons == null) {
                return null;
            }

            String uuid = null;
            int txPower = Integer.MIN_VALUE;

            // Highest tx_power wins and ties keep the earlier entry; an empty array, a missing
            // uuid or tx_power key, or malformed JSON all end in null.
            for (int i = 0; i < beacons.length(); i++) {
                JSONObject beacon = (JSONObject) beacons.get(i);

                if (beacon == null) {
                    continue;
                }

                String b = beacon.getString("uuid");
                int t = beacon.getInt("tx_power");

                if (t > txPower) {
                    txPower = t;
                    uuid = b;
                }
            }

            if (uuid != null) {
                return uuid;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static String parseVersion(String versionJsonResponse) {
        try {
            JSONObject response = new JSONObject(versionJsonResponse);
            return response.getJSONObject("ibeacon_plugins").getString("minimum_version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static boolean isAvailableVersion(String nowVersion, String minimumVersion) {
        String[] now = nowVersion.split("\\.");
        String[] minimum = minimumVersion.split("\\.");

        int i = 0;

        // Skip the leading components that are equal
        for (; i < now.length && i < minimum.length && now[i].equals(minimum[i]); i++);

        // The first differing part is compared as numbers: "1.0.9" vs "1.0.10" gives 9 < 10, so
        // false; a non-numeric part throws NumberFormatException.
        if (i < now.length && i < minimum.length) {
            return Integer.signum(
                    Integer.valueOf(now[i])
                            .compareTo(Integer.valueOf(minimum[i]))) >= 0;
        } else {
            // One version is a prefix of the other, so the longer one wins: "1.0.9" vs "1.0" is
            // true, and "1.0" vs "1.0.0" is false.
            return Integer.signum(now.length - minimum.length) >= 0;
        }
    }
}
