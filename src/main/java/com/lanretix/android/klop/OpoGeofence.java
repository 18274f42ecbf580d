/*
 * Reads a geofence condition from a Bundle, checks every value and keeps it in fields. It then
 * tests location fixes against the condition using the distance from the centre and an optional
 * accuracy limit. The constructor must run first. getGeofenceInTime stores an entry time in
 * mGeofenceInTime, and checkExpiration reads that field to decide whether the time limit has
 * passed. convertGeofenceData writes the fields back under the same keys so the constructor can
 * read them again.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * OpoMesseage内のジオフェンス情報をカプセル化した。およそ可変引数のイメージ。
 */
class OpoGeofence {
    private static final String TAG = OpoGeofence.class.getSimpleName();

    /**
     * Limit in seconds; times are compared in milliseconds by multiplying by 1000, so 5400 allows
     * at most 5,400,000 ms.
     */
    private static final long MAX_EXPIRATION = 5400;
    private static final float MIN_RADIUS = 1;

    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_INOUT = "inout";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_ACCURACY = "accuracy";

    double mLatitude;
    double mLongitude;
    float mRadius;
    String mInOut;
    long mExpiration;
    float mAccuracy;
    /**
     * Set only by getGeofenceInTime; zero means no entry time has been recorded, and both
     * expiration checks read it.
     */
    long mGeofenceInTime;

    /**
     * Leaves every field at its Java default, so mInOut stays null.
     */
    OpoGeofence() {
    }

    /**
     * Throws IllegalArgumentException for a null argument, a missing required key or an
     * out-of-range value; context is only null-checked.
     */
    OpoGeofence(Context context, KLoPLib.OpoGeofenceData locationCondition) {
        Log.v(TAG, "OpoGeofence()");

        if (context == null)
            throw new IllegalArgumentException("context == null");

        if (locationCondition == null)
            throw new IllegalArgumentException("data == null");

        if (locationCondition.settingData == null)
            throw new IllegalArgumentException("settingData == null");

        Bundle settingData = locationCondition.settingData;

        String key = KEY_LATITUDE;
        if (!settingData.containsKey(key))
            throw new IllegalArgumentException("キーが含まれていない: " + key);

        mLatitude = settingData.getDouble(key);
        // Both bounds are inclusive: 90 passes, 90.5 is rejected.
        if (mLatitude < -90.0 || 90 < mLatitude)
            throw new IllegalArgumentException("mLatitude < -90.0 || 90 < mLatitude: mLatitude=" + mLatitude);

        key = KEY_LONGITUDE;
        if (!settingData.containsKey(key))
            throw new IllegalArgumentException("キーが含まれていない: " + key);

        mLongitude = settingData.getDouble(key);
        if (mLongitude < -180.0 || 180 < mLongitude)
            throw new IllegalArgumentException("mLongitude < -180.0 || 180 < mLongitude: mLongitude=" + mLongitude);

        key = KEY_RADIUS;
        if (!settingData.containsKey(key))
            throw new IllegalArgumentException("キーが含まれていない: " + key);

        mRadius = settingData.getFloat(key);
        // A radius of 0.5 is rejected and 1 is accepted.
        if (mRadius < MIN_RADIUS)
            throw new IllegalArgumentException("mRadius < " + MIN_RADIUS + ": mRadius=" + mRadius);

        key = KEY_INOUT;
        if (!settingData.containsKey(key))
            throw new IllegalArgumentException("キーが含まれていない: " + key);

        mInOut = settingData.getString(key);
        // Only the exact lowercase strings "in" and "out" pass; a null value is also rejected.
        if (!"in".equals(mInOut) && !("out".equals(mInOut)))
            throw new IllegalArgumentException("mInOut: " + mInOut);

        key = KEY_EXPIRATION;
        // Optional; if absent it stays 0, which checkInExpiration treats as already expired. Only
        // the upper bound is checked.
        if (settingData.containsKey(key)) {
            mExpiration = settingData.getLong(key);
            if (mExpiration > MAX_EXPIRATION)
                throw new IllegalArgumentException("mExpiration < 5400: mExpiration=" + mExpiration);
        }

        key = KEY_ACCURACY;
        // If absent it stays 0, which turns off the limit in checkAccuracy.
        if (settingData.containsKey(key))
            mAccuracy = settingData.getFloat(KEY_ACCURACY);
    }

    /**
     * A null or too-inaccurate fix gives false before any distance is computed; the boundary
     * counts as inside, so distance 100 with radius 100 gives true.
     */
    boolean isInRange(KLoPLib.LocationData locationData) {
         if (locationData == null) {
        	Log.d(TAG, "isInRange() locationData is null");
        	LogOpo.write(TAG, "isInRange() locationData is null");
             return false;
         }

        // 精度チェック
        if(!checkAccuracy(locationData)){
        	Log.d(TAG, "isInRange() The accuracy is greater than the value specified.");
        	LogOpo.write(TAG, "isInRange() The accuracy is greater than the value specified.");
        	return false;
        }
        
        boolean isInRange = false;
        float distance = (float) Util.getDistance(mLatitude, mLongitude,
        		locationData.latitude, locationData.longitude);

        if (distance <= mRadius)
            isInRange = true;

        // ログ 
        StringBuffer sb = new StringBuffer();
        sb.append("LocationData Lon[" + locationData.longitude + "] Lat[" + locationData.latitude + "] Accuracy[" + locationData.accuracy + "]\n");
        sb.append("OpoMessage   Lon[" + mLongitude + "] Lat[" + mLatitude + "] Accuracy[" + mAccuracy + "]\n");
        sb.append("Distance: " + distance + "   Accuracy: " + locationData.accuracy + "   Radius: " + mRadius + "\n");
        sb.append("isInRange() Result: " + isInRange);
        Log.d(TAG, sb.toString());
        LogOpo.write(TAG, sb.toString());

        return isInRange;
    }

    boolean isInSpecified() {
        return mInOut.equals("in");
    }

    boolean checkAccuracy(KLoPLib.LocationData locationData) {
        if (locationData == null) {
        	Log.d(TAG, "checkAccuracy() locationData is null");
            return false;
        }

        boolean isAccuracy = true;
        // With a limit of 50, a fix with accuracy 80 fails and a fix with accuracy 50 passes.
        if (mAccuracy != 0 && mAccuracy < locationData.accuracy) {
            isAccuracy = false;
        }

        Log.d(TAG, "checkAccuracy() LocationData Acc[" + locationData.accuracy + "] OpoMessage Acc[" + mAccuracy + "]");
        return isAccuracy;
    }

    /**
     * Walks the list from index 0 and stops at the first fix out of range, keeping the time of the
     * last fix in the leading in-range run. For example, fixes t1 and t2 in range, then t3 out,
     * gives t2. If the first fix is out of range, the earlier stored value is returned unchanged.
     */
    long getGeofenceInTime(List<KLoPLib.LocationData> locationDataList) {
        if (locationDataList == null)
            return 0;

        int size = locationDataList.size();
        if (size == 0)
            return 0;

        for (KLoPLib.LocationData locationData : locationDataList) {
            if (isInRange(locationData))
                mGeofenceInTime = locationData.time;
            else
                break;
        }

        return mGeofenceInTime;
    }

    /**
     * For "in" the list is ignored; for "out" a null or empty list gives false.
     */
    boolean checkExpiration(List<KLoPLib.LocationData> locationDataList) {
        if (isInSpecified())
            return checkInExpiration();

        if (locationDataList == null)
            return false;

        int size = locationDataList.size();
        if (size <= 0)
            return false;

        return checkOutExpiration(locationDataList);
    }

    private boolean checkInExpiration() {
        if (mExpiration == 0)
            return true;

        // With an expiration of 60 and an entry 30,000 ms ago, 30,000 < 60,000 gives false. If
        // mGeofenceInTime is 0, the elapsed time is the whole clock value.
        long elapsedTime = System.currentTimeMillis() - mGeofenceInTime;

        if (elapsedTime < mExpiration * 1000)
            return false;

        return true;
    }

    private boolean checkOutExpiration(List<KLoPLib.LocationData> locationDataList) {
        // Compares the time of the first fix with the recorded entry time. With an expiration of
        // 300, a gap of 299,999 ms gives false and 300,000 gives true.
        long gpsStopTime = locationDataList.get(0).time;
        if (mGeofenceInTime == 0) {
        	Log.d(TAG, "This message has not yet entered.");
            return false;
        }

        if (gpsStopTime - mGeofenceInTime < mExpiration * 1000)
            return false;

        return true;
    }

    /**
     * A null input gives null. Zero expiration and accuracy are written too, and mGeofenceInTime
     * is not carried over.
     */
    static KLoPLib.OpoGeofenceData convertGeofenceData(OpoGeofence geofence) {
        if (geofence == null)
            return null;

        Bundle bundle = new Bundle();
        bundle.putDouble(KEY_LATITUDE, geofence.mLatitude);
        bundle.putDouble(KEY_LONGITUDE, geofence.mLongitude);
        bundle.putFloat(KEY_RADIUS, geofence.mRadius);
        bundle.putString(KEY_INOUT, geofence.mInOut);
        bundle.putLong(KEY_EXPIRATION, geofence.mExpiration);
        bundle.putFloat(KEY_ACCURACY, geofence.mAccuracy);

        KLoPLib.OpoGeofenceData locationCondition = new KLoPLib.OpoGeofenceData();
        locationCondition.settingData = bundle;
        return locationCondition;
    }
}
