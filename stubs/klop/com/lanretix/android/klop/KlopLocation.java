// Stands in for the location SDK's KlopLocation (com.lanretix.android.klop), absent from the tree: one measured
// location, a row of the SDK's LOCATION_TABLE (Database), and the reads of the location history.
package com.lanretix.android.klop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class KlopLocation {
    enum LOCATION_TABLE implements DbTable {
        _id("INTEGER PRIMARY KEY AUTOINCREMENT"),
        PACKAGE_NAME("TEXT"),
        LATITUDE("REAL NOT NULL"),
        LONGITUDE("REAL NOT NULL"),
        ACCURACY("REAL"),
        TIME("INTEGER NOT NULL"),
        LOC_TYPE("TEXT"),
        CONDITION("INTEGER DEFAULT 0"),
        SERVER_SEND("INTEGER DEFAULT 0");

        private final String mOption;

        LOCATION_TABLE(String option) {
            mOption = option;
        }

        @Override
        public String getOption() {
            return mOption;
        }
    }

    String mPackageName;
    double latitude;
    double longitude;
    float accuracy;
    long time;
    String mLocType;
    int mCondition;
    int mServerSend;
    Map<String, String> mExtData = new HashMap<>();

    KlopLocation() {
    }

    KlopLocation(Context context, Location location) {
        mPackageName = context.getPackageName();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        time = location.getTime();
        mLocType = LocationUtil.getLocType(location);
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    float getAccuracy() {
        return accuracy;
    }

    long getTime() {
        return time;
    }

    Location toLocation() {
        Location l = new Location(mLocType != null ? mLocType : "klop");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setTime(time);
        return l;
    }

    /** Adds this location to the own history. */
    long save(Context context) {
        ContentValues v = new ContentValues();
        v.put(LOCATION_TABLE.PACKAGE_NAME.name(), mPackageName != null ? mPackageName : context.getPackageName());
        v.put(LOCATION_TABLE.LATITUDE.name(), latitude);
        v.put(LOCATION_TABLE.LONGITUDE.name(), longitude);
        v.put(LOCATION_TABLE.ACCURACY.name(), accuracy);
        v.put(LOCATION_TABLE.TIME.name(), time);
        v.put(LOCATION_TABLE.LOC_TYPE.name(), mLocType);
        v.put(LOCATION_TABLE.CONDITION.name(), mCondition);
        v.put(LOCATION_TABLE.SERVER_SEND.name(), mServerSend);
        return Database.insert(context, "LOCATION_TABLE", v);
    }

    private static List<KlopLocation> toList(Cursor c) {
        List<KlopLocation> list = new ArrayList<>();
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                KlopLocation l = new KlopLocation();
                l.mPackageName = c.getString(c.getColumnIndexOrThrow(LOCATION_TABLE.PACKAGE_NAME.name()));
                l.latitude = c.getDouble(c.getColumnIndexOrThrow(LOCATION_TABLE.LATITUDE.name()));
                l.longitude = c.getDouble(c.getColumnIndexOrThrow(LOCATION_TABLE.LONGITUDE.name()));
                l.accuracy = c.getFloat(c.getColumnIndexOrThrow(LOCATION_TABLE.ACCURACY.name()));
                l.time = c.getLong(c.getColumnIndexOrThrow(LOCATION_TABLE.TIME.name()));
                l.mLocType = c.getString(c.getColumnIndexOrThrow(LOCATION_TABLE.LOC_TYPE.name()));
                l.mCondition = c.getInt(c.getColumnIndexOrThrow(LOCATION_TABLE.CONDITION.name()));
                l.mServerSend = c.getInt(c.getColumnIndexOrThrow(LOCATION_TABLE.SERVER_SEND.name()));
                list.add(l);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The newest location of the own history, or null. */
    static KlopLocation get(Context context) {
        List<KlopLocation> list = toList(Database.select(context, "LOCATION_TABLE", null, null,
                LOCATION_TABLE.TIME.name() + " desc", "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest location of the history held by targetPackage, or null. */
    static KlopLocation get(Context context, String targetPackage) {
        List<KlopLocation> list = gets(context, targetPackage, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest count locations of the history held by targetPackage (through its KlopProvider). */
    static List<KlopLocation> gets(Context context, String targetPackage, int count) {
        if (targetPackage == null || targetPackage.equals(context.getPackageName())) {
            return toList(Database.select(context, "LOCATION_TABLE", null, null,
                    LOCATION_TABLE.TIME.name() + " desc", String.valueOf(count)));
        }
        try {
            return toList(context.getContentResolver().query(
                    KlopProvider.getUri(targetPackage, KlopProvider.PATH_LOC_GETS + count), null, null, null, null));
        } catch (RuntimeException e) {
            Log.d("KlopLocation", e);
            return new ArrayList<>();
        }
    }

    static List<KLoPLib.LocationData> toListLocationData(List<KlopLocation> locations) {
        List<KLoPLib.LocationData> list = new ArrayList<>();
        for (KlopLocation l : locations) {
            KLoPLib.LocationData d = new KLoPLib.LocationData();
            d.latitude = l.latitude;
            d.longitude = l.longitude;
            d.accuracy = l.accuracy;
            d.time = l.time;
            list.add(d);
        }
        return list;
    }

    static void deleteAll(Context context) {
        Database.delete(context, "LOCATION_TABLE", null, null);
    }

    /** 0 when packageName has the agreement and this app may use location, else 1. */
    static int getLocationUpdatableState(Context context, String packageName) {
        return getKlopAgreementState(context, packageName) > 0 && Util.isLocatPermissionState(context) ? 0 : 1;
    }

    /** The agreement state recorded for packageName (0 when none). */
    static int getKlopAgreementState(Context context, String packageName) {
        Client client = Client.get(context, packageName);
        return client != null ? client.mAgreement : 0;
    }
}
