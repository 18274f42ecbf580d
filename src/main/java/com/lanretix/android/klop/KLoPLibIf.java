/*
 * Declares the permission, location, area-code, geofence and update-check operations that KLoPLib
 * implements, each by logging and forwarding to its chosen delegate; the OPO message calls are not
 * part of it.
 */
package com.lanretix.android.klop;

import android.content.Context;

import java.util.List;

interface KLoPLibIf {
    int addPermission(KLoPLib.addPermissionResultListener listener);
    int addPermission(String auID, KLoPLib.addPermissionResultListener listener);
    void updateToken(String token);
    int deletePermission();
    void addPermissionStateListener(KLoPLib.permissionStateListener listener);
    void removePermissionStateListener();
    KLoPLib.LocationData getLastLocation();
    /**
     * KLoPLib's wrapper checks for a null result before logging the entries.
     */
    List<KLoPLib.LocationData> getLocationHistory(int size);
    KLoPLib.CityCodeData getCityCode(double lat, double lon);
    KLoPLib.AreaCodeData getAreaCode(double lat, double lon, int zoomLevel);
    int getPermissionState();
    int getLocationUpdatableState();
    int setGeofence(List<KLoPLib.GeofenceData> datas);
    int removeGeofence(List<String> ids);
    List<KLoPLib.GeofenceData> getGeofence(List<String> ids);
    /**
     * Takes a Context argument instead of the one KLoPLib keeps.
     */
    boolean isKlopAppUpdate(Context context);
}
