// Stands in for the location SDK's OpoDataSet (com.lanretix.android.klop), absent from the tree: one stored
// location-triggered message (KLoPLib.OpoData) as a row of the OPO table that OpoDataManager reads and writes
// through OpoDataProvider (bundles kept as parcel bytes).
package com.lanretix.android.klop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

class OpoDataSet {
    static final class Opo {
        static final Uri CONTENT_URI = Uri.parse("content://" + KLoPLib.AUTHORITY + ".opo/opo");
        static final String TABLE = "OPO";
        static final String CREATE = "create table OPO (_id integer primary key autoincrement, opo_id text,"
                + " geofence_id text, transition_url text, title text, description text, image_url text,"
                + " timestamp integer, geofence_data blob, time_data blob, is_notice integer default 0,"
                + " geofence_in_time integer default 0)";
    }

    KLoPLib.OpoData mOpoData;
    boolean mIsNotice;
    long mGeofenceInTime;

    OpoDataSet(Context context, KLoPLib.OpoData data) {
        mOpoData = data;
    }

    OpoDataSet(Context context, Cursor c) {
        mOpoData = new KLoPLib.OpoData();
        mOpoData.opoId = c.getString(c.getColumnIndexOrThrow("opo_id"));
        mOpoData.geofenceId = c.getString(c.getColumnIndexOrThrow("geofence_id"));
        mOpoData.transitionUrl = c.getString(c.getColumnIndexOrThrow("transition_url"));
        mOpoData.title = c.getString(c.getColumnIndexOrThrow("title"));
        mOpoData.description = c.getString(c.getColumnIndexOrThrow("description"));
        mOpoData.imageUrl = c.getString(c.getColumnIndexOrThrow("image_url"));
        mOpoData.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
        mOpoData.geofenceData = new KLoPLib.OpoGeofenceData();
        mOpoData.geofenceData.settingData = toBundle(c.getBlob(c.getColumnIndexOrThrow("geofence_data")));
        mOpoData.timeData = new KLoPLib.TimeData();
        mOpoData.timeData.data = toBundle(c.getBlob(c.getColumnIndexOrThrow("time_data")));
        mIsNotice = c.getInt(c.getColumnIndexOrThrow("is_notice")) != 0;
        mGeofenceInTime = c.getLong(c.getColumnIndexOrThrow("geofence_in_time"));
    }

    ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put("opo_id", mOpoData.opoId);
        v.put("geofence_id", mOpoData.geofenceId);
        v.put("transition_url", mOpoData.transitionUrl);
        v.put("title", mOpoData.title);
        v.put("description", mOpoData.description);
        v.put("image_url", mOpoData.imageUrl);
        v.put("timestamp", mOpoData.timestamp);
        v.put("geofence_data", toBytes(mOpoData.geofenceData != null ? mOpoData.geofenceData.settingData : null));
        v.put("time_data", toBytes(mOpoData.timeData != null ? mOpoData.timeData.data : null));
        v.put("is_notice", mIsNotice ? 1 : 0);
        v.put("geofence_in_time", mGeofenceInTime);
        return v;
    }

    private static byte[] toBytes(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            bundle.writeToParcel(p, 0);
            return p.marshall();
        } finally {
            p.recycle();
        }
    }

    private static Bundle toBundle(byte[] bytes) {
        if (bytes == null) {
            return new Bundle();
        }
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            return p.readBundle(OpoDataSet.class.getClassLoader());
        } finally {
            p.recycle();
        }
    }
}
