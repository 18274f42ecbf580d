// Stands in for the location SDK's KlopService (com.lanretix.android.klop), absent from the tree: the service the
// SDK's Receiver and Util start. It runs the passive location monitor and the geofences while an agreed client
// exists, forwards geofence events, and stops on ACTION_STOP_SERVICE; it also names the SDK's URIs and actions.
package com.lanretix.android.klop;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

public class KlopService extends Service {
    private static final String TAG = "KlopService";
    static final String ACTION_START_SERVICE = "com.lanretix.android.klop.ACTION_START_SERVICE";
    static final String ACTION_STOP_SERVICE = "com.lanretix.android.klop.ACTION_STOP_SERVICE";

    private TrackingPassive mTracking;
    private GeofencingManager mGeofencing;

    /** klop://com.lanretix.android.klop/<path>, the base of the SDK's alarm and communication URIs. */
    static Uri.Builder getUriBase(String path) {
        return new Uri.Builder().scheme("klop").authority(KLoPLib.AUTHORITY).path("/" + path);
    }

    static String getActionLocationUpdate(String packageName) {
        return packageName + ".ACTION_LOCATION_UPDATE";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.v(TAG, "onStartCommand() action=" + action);
        if (ACTION_STOP_SERVICE.equals(action) || !Util.isExistsAgreedApp(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mGeofencing == null) {
            mGeofencing = new GeofencingManager(this);
            mGeofencing.start(this);
        }
        if (mTracking == null) {
            Parameter param = new Parameter();
            param.load(this);
            mTracking = new TrackingPassive(this, param);
            mTracking.start(this);
        }
        if ("com.lanretix.android.klop.ACTION_GEOFENCING".equals(action)) {
            mGeofencing.onReceiveEvent(this, intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mTracking != null) {
            mTracking.stop(this);
        }
        if (mGeofencing != null) {
            mGeofencing.stop(this);
        }
        super.onDestroy();
    }
}
