// Stands in for the location SDK's KLoPLibLatest (com.lanretix.android.klop), absent from the tree: the KLoPLib
// backend used when the separate KLoP application is installed, and the base of KLoPLibProcessingEvent (shared
// fields and helpers). With the KLoP application it reads the history and the agreement from that application's
// KlopProvider; asking that application for an agreement is not part of this stand-in (UnsupportedOperationException).
package com.lanretix.android.klop;

import android.content.Context;
import android.content.IntentFilter;

import java.util.List;

class KLoPLibLatest implements KLoPLibIf {
    protected Context mContext;
    protected String mPackageName;
    protected int mPoiCategory;
    protected KLoPLib.permissionStateListener mStateChangeListener;

    KLoPLibLatest() {
    }

    KLoPLibLatest(Context context) {
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();
    }

    KLoPLibLatest(Context context, int poiCategory) {
        this(context);
        mPoiCategory = poiCategory;
    }

    /** The package that holds the location history and the client list: the KLoP application. */
    static String getMasterPackageName() {
        return KLoPLib.AUTHORITY;
    }

    static IntentFilter getLocationUpdateFilter(Context context) {
        return new IntentFilter(KlopService.getActionLocationUpdate(context.getPackageName()));
    }

    /** Libraries of major version 02 can talk to each other. */
    static boolean isCompatible(String libVersion) {
        return libVersion != null && libVersion.startsWith("02.");
    }

    boolean updateTokenParamCheck(String token, String unused) {
        return token != null && token.length() > 0;
    }

    protected String getMasterSlaveStatus() {
        return "";
    }

    /**
     * KLOPLIB_STATUS_*: from the agreement recorded for this app (in the KLoP application's table, or in the own
     * table for KLoPLibProcessingEvent) and the master's requests kept in Preference: re-agreement
     * ("request_agreement") or a token update ("request_update_token").
     */
    int getPermissionState(String unused) {
        String holder = this instanceof KLoPLibProcessingEvent ? mPackageName : getMasterPackageName();
        for (Client client : Client.gets(mContext, holder)) {
            if (mPackageName.equals(client.mPackageName) && client.mAgreement > 0) {
                if (Preference.getBoolean(mContext, "request_agreement")) {
                    return KLoPLib.KLOPLIB_STATUS_REAGREEMENT;
                }
                return Preference.getBoolean(mContext, "request_update_token")
                        ? KLoPLib.KLOPLIB_STATUS_UPDATE_TOKEN : KLoPLib.KLOPLIB_STATUS_PERMITTED;
            }
        }
        return KLoPLib.KLOPLIB_STATUS_DISPERMITTED;
    }

    @Override
    public int addPermission(KLoPLib.addPermissionResultListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addPermission(String auID, KLoPLib.addPermissionResultListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateToken(String token) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int deletePermission() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addPermissionStateListener(KLoPLib.permissionStateListener listener) {
        if (listener != null) {
            mStateChangeListener = listener;
            KLoPLibStateListener.getInstance().addPermissionStateListener(listener, mPackageName);
        }
    }

    @Override
    public void removePermissionStateListener() {
        if (mStateChangeListener != null) {
            KLoPLibStateListener.getInstance().removePermissionStateListener(mStateChangeListener);
            mStateChangeListener = null;
        }
    }

    @Override
    public KLoPLib.LocationData getLastLocation() {
        List<KLoPLib.LocationData> list = getLocationHistory(1);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<KLoPLib.LocationData> getLocationHistory(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException();
        }
        return KlopLocation.toListLocationData(KlopLocation.gets(mContext, getMasterPackageName(), size));
    }

    @Override
    public KLoPLib.CityCodeData getCityCode(double lat, double lon) {
        KLoPLib.CityCodeData city = new KLoPLib.CityCodeData();
        city.Status = 1;
        city.CityCode = "";
        Poi.PoiData data = mPoiCategory != 0 ? Poi.getPoiData(mContext, mPackageName, lat, lon, 1) : null;
        if (data != null) {
            city.Status = data.mStatus;
            city.CityCode = data.mData01;
        }
        return city;
    }

    @Override
    public KLoPLib.AreaCodeData getAreaCode(double lat, double lon, int zoomLevel) {
        return Poi.getAreaCode(lat, lon, zoomLevel);
    }

    @Override
    public int getPermissionState() {
        return getPermissionState("");
    }

    @Override
    public int getLocationUpdatableState() {
        return getPermissionState("") == KLoPLib.KLOPLIB_STATUS_PERMITTED && Util.isLocatPermissionState(mContext) ? 0 : 1;
    }

    @Override
    public int setGeofence(List<KLoPLib.GeofenceData> datas) {
        return GeofencingManager.setGeofenceData(mContext, datas);
    }

    @Override
    public int removeGeofence(List<String> ids) {
        return GeofencingManager.removeGeofenceData(mContext, ids);
    }

    @Override
    public List<KLoPLib.GeofenceData> getGeofence(List<String> ids) {
        return GeofencingManager.getGeofenceDatas(mContext, ids);
    }

    @Override
    public boolean isKlopAppUpdate(Context context) {
        return false;
    }
}
