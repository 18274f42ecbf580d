// Stands in for the remote-control module's location service (RLLLocationService), absent from the tree: started by
// RLLSmsPushReceiver (location request) and RLLServiceHandOverReceiver (handover); it reports the device's last known
// location to the result URL the way the ringer and lock services report theirs.
package com.lanretix.remotellmodule.services.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.lanretix.remotellmodule.RLLLog;
import com.lanretix.remotellmodule.services.RLLResultBase;
import com.lanretix.remotellmodule.services.RLLServiceBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class RLLLocationService extends RLLServiceBase {
    private static final String TAG = "RLLLocationService";

    public static Intent getRequestLocationIntent(Context context, String historyId) {
        Intent intent = new Intent(context, RLLLocationService.class);
        intent.setAction("com.lanretix.remotellmodule.ACTION_REQUEST_LOCATION");
        intent.putExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID", historyId);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int doStartCommand(Intent intent, int flags, int startId) {
        RLLLog.i(TAG, "Action = " + intent.getAction());
        mHistoryId = intent.getStringExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID");
        Location location = null;
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER}) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) {
                    location = l;
                }
            }
        } catch (SecurityException e) {
            RLLLog.w(TAG, "No location permission", e);
        }
        LocationResult result = new LocationResult(this, location);
        result.mHistoryId = mHistoryId;
        sendResponse(result);
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        stopSelf();
        return START_NOT_STICKY;
    }

    static class LocationResult extends RLLResultBase {
        private final Location mLocation;

        LocationResult(Context context, Location location) {
            super(context, "01");
            mLocation = location;
        }

        protected String getResultCode() {
            return mLocation != null ? "DRUM20001" : "DRUM50001";
        }

        protected void generateResponseElements(final XmlSerializer serializer) throws IOException {
            serializer.startTag("", "device_result");
            serializer.text(getResultCode());
            serializer.endTag("", "device_result");
            if (mLocation != null) {
                serializer.startTag("", "latitude");
                serializer.text(String.valueOf(mLocation.getLatitude()));
                serializer.endTag("", "latitude");
                serializer.startTag("", "longitude");
                serializer.text(String.valueOf(mLocation.getLongitude()));
                serializer.endTag("", "longitude");
            }
        }
    }
}
