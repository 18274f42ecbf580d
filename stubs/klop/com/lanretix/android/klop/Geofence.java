// Stands in for the location SDK's Geofence (com.lanretix.android.klop), absent from the tree: one geofence set by
// a client app (centre, radius, expiry, the intent to send on entry), a row of the SDK's GEOFENCE_TABLE, read and
// written through Database (own table) or the KlopProvider of the master package.
package com.lanretix.android.klop;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class Geofence {
    enum GEOFENCE_TABLE implements DbTable {
        _id("INTEGER PRIMARY KEY AUTOINCREMENT"),
        PACKAGE_NAME("TEXT NOT NULL"),
        ID("TEXT NOT NULL"),
        LATITUDE("REAL NOT NULL"),
        LONGITUDE("REAL NOT NULL"),
        RADIUS("REAL NOT NULL"),
        EXPIRATION("INTEGER"),
        INTENT("TEXT"),
        REGIST("INTEGER DEFAULT 1");

        private final String mOption;

        GEOFENCE_TABLE(String option) {
            mOption = option;
        }

        @Override
        public String getOption() {
            return mOption;
        }
    }

    /** REGIST: 0 registered with LocationManager, 1 not yet registered, 2 deleted. */
    enum Condition { ENABLED, NOT_REGIST, DELETED }

    private static final String SEPARATOR = ":";

    String mPackageName;
    String mId;
    double mLatitude;
    double mLongitude;
    float mRadius;
    long mExpiration = -1;
    Intent mIntent;
    int mRegist = 1;

    private Geofence() {
    }

    /** From a client's setting bundle (latitude, longitude, radius, expiration in seconds). */
    Geofence(Context context, KLoPLib.GeofenceData data) {
        if (data == null || data.id == null || data.settingData == null || data.intent == null) {
            throw new IllegalArgumentException();
        }
        Bundle s = data.settingData;
        if (!s.containsKey("latitude") || !s.containsKey("longitude") || !s.containsKey("radius")) {
            throw new IllegalArgumentException("latitude, longitude and radius are needed");
        }
        mPackageName = context.getPackageName();
        mId = data.id;
        mLatitude = s.getDouble("latitude");
        mLongitude = s.getDouble("longitude");
        mRadius = s.getFloat("radius");
        long expiration = s.getLong("expiration", -1);
        mExpiration = expiration < 0 ? -1 : System.currentTimeMillis() + expiration * 1000;
        mIntent = data.intent;
    }

    String getAbsoluteId() {
        return mPackageName + SEPARATOR + mId;
    }

    static String separatePackageName(String absoluteId) {
        int i = absoluteId.indexOf(SEPARATOR);
        return i < 0 ? "" : absoluteId.substring(0, i);
    }

    static String separateId(String absoluteId) {
        int i = absoluteId.indexOf(SEPARATOR);
        return i < 0 ? absoluteId : absoluteId.substring(i + 1);
    }

    KLoPLib.GeofenceData toGeofenceData() {
        KLoPLib.GeofenceData d = new KLoPLib.GeofenceData();
        d.id = mId;
        d.settingData = new Bundle();
        d.settingData.putDouble("latitude", mLatitude);
        d.settingData.putDouble("longitude", mLongitude);
        d.settingData.putFloat("radius", mRadius);
        if (mExpiration >= 0) {
            d.settingData.putLong("expiration", Math.max(0, (mExpiration - System.currentTimeMillis()) / 1000));
        }
        d.intent = mIntent;
        return d;
    }

    void addProximityAlert(LocationManager manager, PendingIntent pend) {
        try {
            long expiration = mExpiration < 0 ? -1 : Math.max(1, mExpiration - System.currentTimeMillis());
            manager.addProximityAlert(mLatitude, mLongitude, mRadius, expiration, pend);
        } catch (SecurityException e) {
            Log.d("Geofence", e);
        }
    }

    void removeProximityAlert(LocationManager manager, PendingIntent pend) {
        try {
            manager.removeProximityAlert(pend);
        } catch (SecurityException e) {
            Log.d("Geofence", e);
        }
    }

    ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put(GEOFENCE_TABLE.PACKAGE_NAME.name(), mPackageName);
        v.put(GEOFENCE_TABLE.ID.name(), mId);
        v.put(GEOFENCE_TABLE.LATITUDE.name(), mLatitude);
        v.put(GEOFENCE_TABLE.LONGITUDE.name(), mLongitude);
        v.put(GEOFENCE_TABLE.RADIUS.name(), mRadius);
        v.put(GEOFENCE_TABLE.EXPIRATION.name(), mExpiration);
        v.put(GEOFENCE_TABLE.INTENT.name(), mIntent.toUri(Intent.URI_INTENT_SCHEME));
        v.put(GEOFENCE_TABLE.REGIST.name(), mRegist);
        return v;
    }

    private static LinkedList<Geofence> toList(Cursor c) {
        LinkedList<Geofence> list = new LinkedList<>();
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                Geofence g = new Geofence();
                g.mPackageName = c.getString(c.getColumnIndexOrThrow(GEOFENCE_TABLE.PACKAGE_NAME.name()));
                g.mId = c.getString(c.getColumnIndexOrThrow(GEOFENCE_TABLE.ID.name()));
                g.mLatitude = c.getDouble(c.getColumnIndexOrThrow(GEOFENCE_TABLE.LATITUDE.name()));
                g.mLongitude = c.getDouble(c.getColumnIndexOrThrow(GEOFENCE_TABLE.LONGITUDE.name()));
                g.mRadius = c.getFloat(c.getColumnIndexOrThrow(GEOFENCE_TABLE.RADIUS.name()));
                g.mExpiration = c.getLong(c.getColumnIndexOrThrow(GEOFENCE_TABLE.EXPIRATION.name()));
                g.mRegist = c.getInt(c.getColumnIndexOrThrow(GEOFENCE_TABLE.REGIST.name()));
                try {
                    g.mIntent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(GEOFENCE_TABLE.INTENT.name())),
                            Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException | NullPointerException e) {
                    g.mIntent = new Intent();
                }
                list.add(g);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The own table's fences of packageName (all packages when null). */
    static LinkedList<Geofence> gets(Context context, String packageName) {
        return packageName == null
                ? toList(Database.select(context, "GEOFENCE_TABLE", null, null, null, null))
                : toList(Database.select(context, "GEOFENCE_TABLE", GEOFENCE_TABLE.PACKAGE_NAME + "=?",
                        new String[]{packageName}, null, null));
    }

    static LinkedList<Geofence> gets(Context context, String packageName, Condition condition) {
        return specify(gets(context, packageName), condition);
    }

    /** The fences of callerPackage held by masterPackage (through its KlopProvider). */
    static LinkedList<Geofence> gets(Context context, String masterPackage, String callerPackage) {
        return toList(context.getContentResolver().query(
                KlopProvider.getUri(masterPackage, KlopProvider.PATH_GEOFENCE_PACKAGE + callerPackage),
                null, null, null, null));
    }

    static Geofence get(Context context, String absoluteId) {
        List<Geofence> list = toList(Database.select(context, "GEOFENCE_TABLE",
                GEOFENCE_TABLE.PACKAGE_NAME + "=? and " + GEOFENCE_TABLE.ID + "=?",
                new String[]{separatePackageName(absoluteId), separateId(absoluteId)}, null, null));
        return list.isEmpty() ? null : list.get(0);
    }

    static LinkedList<Geofence> specify(List<Geofence> fences, Condition condition) {
        LinkedList<Geofence> list = new LinkedList<>();
        for (Geofence g : fences) {
            boolean match = condition == Condition.ENABLED ? g.mRegist != 2
                    : condition == Condition.NOT_REGIST ? g.mRegist == 1 : g.mRegist == 2;
            if (match) {
                list.add(g);
            }
        }
        return list;
    }

    /** The fences whose id is in ids (all when ids is null); deleted fences left out when skipDeleted. */
    static List<Geofence> search(List<Geofence> fences, List<String> ids, boolean skipDeleted) {
        List<Geofence> list = new ArrayList<>();
        for (Geofence g : fences) {
            if ((ids == null || ids.contains(g.mId)) && !(skipDeleted && g.mRegist == 2)) {
                list.add(g);
            }
        }
        return list;
    }

    /** Stores the fences in masterPackage's table, replacing those of the same package and id. */
    static boolean saves(Context context, String masterPackage, List<Geofence> fences) {
        Uri uri = KlopProvider.getUri(masterPackage, KlopProvider.PATH_GEOFENCE);
        for (Geofence g : fences) {
            context.getContentResolver().delete(uri, GEOFENCE_TABLE.PACKAGE_NAME + "=? and " + GEOFENCE_TABLE.ID + "=?",
                    new String[]{g.mPackageName, g.mId});
            if (context.getContentResolver().insert(uri, g.toContentValues()) == null) {
                return false;
            }
        }
        return true;
    }

    static boolean update(Context context, Uri uri, ContentValues values, String where, String[] args) {
        return context.getContentResolver().update(uri, values, where, args) > 0;
    }

    static boolean delete(Context context, Uri uri, String where, String[] args) {
        return context.getContentResolver().delete(uri, where, args) > 0;
    }

    static void deleteAll(Context context, String packageName) {
        Database.delete(context, "GEOFENCE_TABLE", GEOFENCE_TABLE.PACKAGE_NAME + "=?", new String[]{packageName});
    }
}
