package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

/**
 * This class provides the API for the KLoP application.
 * <br>
 * <p/>
 * If the KLoP application is installed, the implementation for the installed application is used. <br>
 * If the KLoP application is not installed, the implementation without the application is used. <br>
 */
public class KLoPLib implements KLoPLibIf {
    /** @hide
     * @deprecated
     * Location update Intent Action name. */
    @Deprecated
    public static final String ACTION_LOCATION_UPDATE="com.lanretix.android.klop.ACTION_LOCATION_UPDATE";
    /** @hide POI category for city codes */
    public static final int KLOPLIB_POI_CITYCODE=1;
    /** KLoP application package name. */
    static final String AUTHORITY="com.lanretix.android.klop";

    /**
     * Result Code (success)
     */
    public static final int RESULT_SUCCESS = 0;
    /**
     * Result Code (general error)
     */
    public static final int RESULT_GENERAL_ERROR = 1;
    /**
     * Result Code (storage is full)
     */
    public static final int RESULT_STORAGE_FULL_ERROR = 103;
    /**
     * Result Code (network error)
     */
    public static final int RESULT_NETWORK_ERROR = 102;
    /**
     * Result Code (missing the MDN permission)
     */
    public static final int RESULT_MDN_PERMISSION_ERROR = 104;
    /**
     * Result Code (missing an application permission)
     */
    public static final int RESULT_APP_PERMISSION_ERROR = 105;
    /**
     * Result Code (invalid size of Geofence)
     */
    public static final int RESULT_SIZE_OVERFLOW_ERROR = 106;
    /**
     * Result Code (parameter error)
     */
    public static final int RESULT_PARAMETER_ERROR = 107;
    /**
     * Result Code (unregistered ID)
     */
    public static final int RESULT_UNREGISTERED_ID = 108;
    /**
     * Result Code (network error because of Data saver)
     */
    public static final int RESULT_DATASAVER_ERROR = 109;
    /**
     * Result Code (auID error)
     */
    public static final int RESULT_AU_ID_ERROR = 201;
    /**
     * Result Code (expiration error)
     */
    public static final int RESULT_EXPIRATION_ERROR = 202;
    /**
     * Result Code (AST version error)
     */
    public static final int RESULT_AST_VERSION_ERROR = 203;
    /**
     * Result Code (unsupported model)
     */
    public static final int RESULT_UNSUPPORTED_MODEL = 204;
    /**
     * Result code (error)
     */
    public static final int RESULT_ERROR = -1;

    /**
     * The OPO message remove type
     */
    public static final int REMOVE_TYPE_OPO = 0;

    /**
     * The geofence remove type
     */
    public static final int REMOVE_TYPE_GEOFENCE = 1;
    
    /**
     * The current state is permitted.
     */
    public static final int KLOPLIB_STATUS_PERMITTED=1;

    /**
     * The current state is not permitted.
     */
    public static final int KLOPLIB_STATUS_DISPERMITTED=0;

    /**
     * The current state is not permitted. Reagreement is required.
     */
    public static final int KLOPLIB_STATUS_REAGREEMENT=2;

    /**
     * the state to permit and required token update.
     */
    public static final int KLOPLIB_STATUS_UPDATE_TOKEN = 3;

    /** @hide debug tag name*/
    private static final String TAG="KLoPLib";
    /** context of caller */
    private Context mContext;
    /** object of implement */
    private KLoPLibLatest mKlop;

    /**
     * Constructor of class. <br>
     * @param context The context of the caller.
     */
    public KLoPLib(Context context) {
        Log.i(TAG, "KLoPLib() S");
        mContext=context;
        // The backend is chosen once, here: KLoPLibLatest when the KLoP application package is
        // installed, otherwise KLoPLibProcessingEvent. Installing or removing the application
        // later does not switch an existing instance, so a new KLoPLib is needed to pick up the
        // change.
        if(Util.isInstalled(context, AUTHORITY)){
            mKlop=new KLoPLibLatest(context);
        }
        else{
            // This assignment compiles only because KLoPLibProcessingEvent is a KLoPLibLatest, so
            // every call below goes through the same mKlop type whichever branch ran.
            mKlop=new KLoPLibProcessingEvent(context);
        }
        Log.i(TAG, "KLoPLib() E");
    }

    /**
     * Constructor of class. <br>
     * @param context The context of the caller.
     * @param poi_category The POI category.
     */
    public KLoPLib(Context context, int poi_category) {
        Log.i(TAG, "KLoPLib() S poi_category="+poi_category);
        mContext=context;
        if(Util.isInstalled(context, AUTHORITY)){
            // Same selection as the one-argument constructor, with the POI category (such as
            // KLOPLIB_POI_CITYCODE) forwarded to whichever backend is chosen.
            mKlop=new KLoPLibLatest(context, poi_category);
        }
        else{
            mKlop=new KLoPLibProcessingEvent(context, poi_category);
        }
        Log.i(TAG, "KLoPLib() E");
    }
    /**
     * This function is interface to come to agreement to provision of the position information.
     * @param listener The listener of the completion result.
      */
    public int addPermission(addPermissionResultListener listener) {
        Log.i(TAG, "addPermission() S");
        int ret=mKlop.addPermission(listener);
        Log.i(TAG, "addPermission() E return=" + resultCode(ret));
        return ret;
    }

    /**
     * This function is interface to come to agreement to provision of the position information.
     * @param auID The auID of the user's own.
     * @param listener The listener of the completion result event.
     */
    public int addPermission(String auID, addPermissionResultListener listener) {
        Log.i(TAG, "addPermission() for auID S");
        int ret=mKlop.addPermission(auID, listener);
        Log.i(TAG, "addPermission() for auID E return=" + resultCode(ret));
        return ret;
    }

    /**
     * Update Token API<br>
     */
    public void updateToken(String token){
        mKlop.updateToken(token);
        return;
    }

    /**
     * This function notifies that the user withdraws the right to provide information.
      */
    public int deletePermission()  {
        Log.i(TAG, "deletePermission() S");
        int ret=mKlop.deletePermission();
        Log.i(TAG, "deletePermission() E return=" + resultCode(ret));
        return ret;
    }

    /**
     * Register a Permission state listener.
     * If the state changes, a notice is sent to the Permission state listener.
     */
    public void addPermissionStateListener(permissionStateListener listener) {
        Log.i(TAG, "addPermissionStateListener() S");
        mKlop.addPermissionStateListener(listener);
        Log.i(TAG, "addPermissionStateListener() E");
        return;
    }

    /**
     * Delete a Permission state listener.
     */
    public void removePermissionStateListener() {
        Log.i(TAG, "removePermissionStateListener() S");
        mKlop.removePermissionStateListener();
        Log.i(TAG, "removePermissionStateListener() E");
        return;
    }

    /**
     * Acquire the latest position data
     */
    public  LocationData getLastLocation() {
        Log.i(TAG, "getLastLocation() S");
        LocationData ret=mKlop.getLastLocation();
        Log.i(TAG, "getLastLocation() E return=");
        Log.i(TAG, "  "+ret);
        return ret;
    }

    /**
     * Get a history of location information.
     */
    public  List<LocationData> getLocationHistory(int size) {
        Log.i(TAG, "getLocationHistory() S num="+size);
        // A null list from the backend is returned unchanged; the null check below only keeps the
        // logging from failing.
        List<LocationData> ret=mKlop.getLocationHistory(size);
        Log.i(TAG, "getLocationHistory() E return=");
        if(ret!=null) {
            for (LocationData data:ret) {
                Log.i(TAG, "  "+data);
            }
        }
        return ret;
    }

    /**
     * Acquire the city codes.
     */
    public CityCodeData getCityCode(double lat, double lon) {
        Log.i(TAG, "getCityCode() S lat="+lat+" lon="+lon);
        CityCodeData ret=mKlop.getCityCode(lat,lon);
        Log.i(TAG, "getCityCode() E return=");
        Log.i(TAG, "  "+ret);
        return ret;
    }

    /**
     * Acquire the area codes
     */
    public AreaCodeData getAreaCode(double lat, double lon, int zoomLevel) {
        Log.i(TAG, "getAreaCode() S lat="+lat+" lon="+lon+" zoomlevel="+zoomLevel);
        AreaCodeData ret=mKlop.getAreaCode(lat,lon,zoomLevel);
        Log.i(TAG, "getAreaCode() E return=");
        Log.i(TAG, "  "+ret);
        return ret;
    }

    /**
     * Get the state of permission to provide the location information.
     */
    @Override
    public int getPermissionState() {
        Log.i(TAG, "getPermissionState() S");
        int ret=mKlop.getPermissionState();
        Log.i(TAG, "getPermissionState() E return="+statusCode(ret));
        return ret;
    }

    /**
     *  Get the location information update possible condition.
     */
    @Override
    public int getLocationUpdatableState() {
        Log.i(TAG, "getLocationUpdatableState() S");
        int ret=mKlop.getLocationUpdatableState();
        // The value is logged through resultCode rather than statusCode, so it appears as a
        // result-code name.
        Log.i(TAG, "getLocationUpdatableState() E return="+resultCode(ret));
        return ret;
    }

    /**
     * Get the IntentFilter for location update broadcasts.
     */
    public static IntentFilter getLocationUpdateFilter(Context context) {
        Log.i(TAG, "getLocationUpdateFilter() S");
        // Static, so it never sees the backend chosen in the constructor and always asks
        // KLoPLibLatest, whether or not the application is installed.
        IntentFilter ret=KLoPLibLatest.getLocationUpdateFilter(context);
        Log.i(TAG, "getLocationUpdateFilter() E");
        return ret;
    }

    /**
     * Add geofence data.
     */
    public int setGeofence(List<GeofenceData> datas) {
        // The input is logged before delegation, and a null list is passed on to the backend as it
        // is.
        Log.i(TAG, "setGeofence() S datas=");
        if(datas!=null) {
            for(GeofenceData data:datas) {
                Log.i(TAG, "  "+data);
            }
        }
        int ret=mKlop.setGeofence(datas);
        Log.i(TAG, "setGeofence() E return="+resultCode(ret));
        return ret;
    }

    /**
     * Delete geofence data of the given IDs.
     */
    public int removeGeofence(List<String> ids) {
        Log.i(TAG, "removeGeofence() S ids="+ids);
        int ret=mKlop.removeGeofence(ids);
        Log.i(TAG, "removeGeofence() E return="+resultCode(ret));
        return ret;
    }

    /**
     * Get geofence data.
     */
    public List<GeofenceData> getGeofence(List<String> ids) {
        Log.i(TAG, "getGeofence() S ids="+ids);
        List<GeofenceData> ret=mKlop.getGeofence(ids);
        Log.i(TAG, "getGeofence() E return=");
        if(ret!=null) {
            for(GeofenceData data:ret) {
                Log.i(TAG, "  "+data);
            }
        }
        return ret;
    }

    /**
     * Confirm whether there is KLoP application update.
     */
    @Override
    public boolean isKlopAppUpdate(Context context){
        Log.i(TAG, "isKlopAppUpdate() S");
        // Uses the context passed in here, not the one stored by the constructor.
        boolean ret = mKlop.isKlopAppUpdate(context);
        Log.i(TAG, "isKlopAppUpdate() E return="+ret);
        return ret;
    }

    /**
     * Register a message.
     */
    public OpoResult registerMessage(OpoData data) {
        // The message calls skip mKlop and go to OpoManager for the stored context, so they behave
        // the same whether or not the application is installed, and they are not logged.
        OpoResult ret=OpoManager.getInstance(mContext).registerMessage(data);
        return ret;
    }

    /**
     * Delete the message of the applicable ID.
     */
    public OpoResult removeMessage(int type, String id) {
        OpoResult ret=OpoManager.getInstance(mContext).removeMessage(type, id);
        return ret;
    }

    /**
     * Get a message.
     */
    public List<OpoData> getMessage() {
        List<OpoData> ret=OpoManager.getInstance(mContext).getMessage();
        return ret;
    }

    /**
     * This is a listener to be called as the return value from the addPermission() callback.
     */
    public interface addPermissionResultListener {
        void onResult(int ret);
    }

    /**
     * This is a listener for getting the permission state.
     */
    public interface permissionStateListener {
        void onChanged(int status);
    }

    /** stringification method for result codes */
    static String resultCode(int code) {
        // Each branch tests a distinct constant, so the order of the checks does not matter. Any
        // code not matched here falls through to "Unknown result code: " followed by the number,
        // e.g. "Unknown result code: 107"; a new RESULT_ constant shows that way in logs until a
        // branch is added.
        if (code == RESULT_SUCCESS) {
            return "RESULT_SUCCESS";
        } else if (code == RESULT_GENERAL_ERROR) {
            return "RESULT_GENERAL_ERROR";
        } else if (code == RESULT_STORAGE_FULL_ERROR) {
            return "RESULT_STORAGE_FULL_ERROR";
        } else if (code == RESULT_NETWORK_ERROR) {
            return "RESULT_NETWORK_ERROR";
        } else if (code == RESULT_MDN_PERMISSION_ERROR) {
            return "RESULT_MDN_PERMISSION_ERROR";
        } else if (code == RESULT_APP_PERMISSION_ERROR) {
            return "RESULT_APP_PERMISSION_ERROR";
        } else if (code == RESULT_SIZE_OVERFLOW_ERROR) {
            return "RESULT_SIZE_OVERFLOW_ERROR";
        } else if (code == RESULT_DATASAVER_ERROR) {
            return "RESULT_DATASAVER_ERROR";
        }

        return "Unknown result code: " + code;
    }

    /** stringification method for state codes */
    static String statusCode(int code) {
        // A value outside 0 to 3 is logged as "Unknown status code: " followed by the number, e.g.
        // "Unknown status code: 4".
        if (code == KLOPLIB_STATUS_DISPERMITTED) {
            return "KLOPLIB_STATUS_DISPERMITTED";
        } else if (code == KLOPLIB_STATUS_PERMITTED) {
            return "KLOPLIB_STATUS_PERMITTED";
        } else if (code == KLOPLIB_STATUS_REAGREEMENT) {
            return "KLOPLIB_STATUS_REAGREEMENT";
        } else if (code == KLOPLIB_STATUS_UPDATE_TOKEN) {
            return "KLOPLIB_STATUS_UPDATE_TOKEN";
        }

        return "Unknown status code: " + code;
    }

    /**
     * Plain mutable holder with public fields; toString is what getLastLocation and
     * getLocationHistory write to the log.
     */
    public static class LocationData {
        public  double latitude;
        public  double longitude;
        public float accuracy;
        public long time;

        @Override
        public String toString() {
            return "LocationData["+latitude+" "+longitude+" "+accuracy+" "+Util.getTime(time)+"]";
        }
    }

    public static class CityCodeData {
        /**
         * Defaults to 0, which equals RESULT_SUCCESS, so an object whose Status is never set reads
         * as success.
         */
        public  int Status=0; //Error code for KLoP
        public String CityCode=null;

        @Override
        public String toString() {
            // Status goes through resultCode, so CityCode is logged next to a result-code name,
            // not a raw number.
            return "CityCodeData["+KLoPLib.resultCode(Status)+" "+CityCode+"]";
        }
    }

    public static class AreaCodeData {
        public  int Status=0; //Error code for KLoP
        /**
         * X and Y default to 0, the same as RESULT_SUCCESS in Status, so a zero cell cannot be
         * told from an unset one by its value alone.
         */
        public  int X=0;
        public  int Y=0;

        @Override
        public String toString() {
            return "AreaCodeData["+KLoPLib.resultCode(Status)+" "+X+" "+Y+"]";
        }
    }

    public static class GeofenceData {
        public String id;
        public Bundle settingData;
        public Intent intent;

        @Override
        public String toString() {
            // The intent is written through Util.dumpIntent instead of Intent.toString, so the log
            // shows what that helper chooses to include.
            return "GeofenceData["+id+" "+settingData+"  "+Util.dumpIntent(intent)+"]";
        }
    }

    /** class for saving the OPO geofence settings Bundle */
    public static class OpoGeofenceData {
        public Bundle settingData;
        @Override
        public String toString() {
            return "OpoGeofenceData["+settingData+"]";
        }
    }
    /** class for saving the OPO time Bundle (stored in OpoData) */
    public static class TimeData {
        public Bundle data;
        @Override
        public String toString() {
            return "TimeData["+data+"]";
        }
    }
    public static class OpoData {
        public OpoGeofenceData geofenceData;
        public String geofenceId;
        public String transitionUrl;
        public String opoId;
        public String title;
        public String description;
        public String imageUrl;
        public TimeData timeData;
        public long timestamp;
        @Override
        public String toString() {
            return "OpoData["+opoId+" "+title+" "+description+" "+imageUrl+" "+geofenceData+" "+timeData+"]";
        }
    }

    /**
     * Returned by registerMessage and removeMessage; result and errorCode are separate fields and
     * are both carried back to the caller.
     */
    public static class OpoResult {
        public int result;
        public int errorCode;
        public int totalMsgCnt;
        public String opoId;
        public String[] geofenceIds;
    }

    private String getMasterSlaveStatus() {
        return mKlop.getMasterSlaveStatus();
    }
}
