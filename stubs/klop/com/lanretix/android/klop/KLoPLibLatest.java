// Stands in for the location SDK's KLoPLibLatest (com.lanretix.android.klop), absent from the tree: the KLoPLib
// backend used when the separate KLoP application is installed, and the base of KLoPLibProcessingEvent (shared
// fields and helpers). With the KLoP application it reads the history and the agreement from that application's
// KlopProvider. addPermission records the app's agreement where getPermissionState reads it (that application's
// table, or the own table for KLoPLibProcessingEvent) and answers the listener; the other calls to that application
// (token update, withdrawal) are not part of this stand-in (UnsupportedOperationException).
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
        return keepPermission(null, listener);
    }

    @Override
    public int addPermission(String auID, KLoPLib.addPermissionResultListener listener) {
        return keepPermission(auID, listener);
    }

    /**
     * Records this app's agreement (with the token, if any) in the table getPermissionState reads, clears a pending
     * re-agreement request, tells the state listeners and answers the listener: RESULT_SUCCESS, or
     * RESULT_GENERAL_ERROR when the row could not be written.
     */
    private int keepPermission(String token, KLoPLib.addPermissionResultListener listener) {
        String holder = this instanceof KLoPLibProcessingEvent ? mPackageName : getMasterPackageName();
        Client client = null;
        for (Client c : Client.gets(mContext, holder)) {
            if (mPackageName.equals(c.mPackageName)) client = c;
        }
        if (client == null) {
            client = new Client();
            client.mPackageName = mPackageName;
        }
        client.mAgreement = 7;
        client.mLibVersion = "02.20.20";
        client.mPoiCategoryIds = mPoiCategory;
        if (token != null) client.mIpdbToken = token;
        int ret;
        try {
            ret = Client.save(mContext, holder, client, true, false) ? KLoPLib.RESULT_SUCCESS : KLoPLib.RESULT_GENERAL_ERROR;
        } catch (RuntimeException e) {
            ret = KLoPLib.RESULT_GENERAL_ERROR;
        }
        if (ret == KLoPLib.RESULT_SUCCESS) {
            Preference.putBoolean(mContext, "request_agreement", false);
            KLoPLibStateListener.getInstance().permissionStateChange(mPackageName, KLoPLib.KLOPLIB_STATUS_PERMITTED);
        }
        if (listener != null) listener.onResult(ret);
        return ret;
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
