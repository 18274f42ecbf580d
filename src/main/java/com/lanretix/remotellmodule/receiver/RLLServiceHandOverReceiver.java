/*
 * Handles a location-service handover broadcast by restarting the location service with the same
 * action. The handover's history id and a module finder built from a package-manager proxy are
 * attached to the new intent. Broadcasts with any other action are ignored. On Android 8.0 (API
 * 26) and later the service is started as a foreground service; on earlier versions it is started
 * as a wakeful service, which holds a wake lock until the service releases it.
 */
package com.lanretix.remotellmodule.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.lanretix.remotellmodule.RLLLog;
import com.lanretix.remotellmodule.model.RLLModuleFinder;
import com.lanretix.remotellmodule.proxy.PackageManagerProxy;
import com.lanretix.remotellmodule.services.location.RLLLocationService;

public class RLLServiceHandOverReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "RLLServiceHandOverReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        RLLLog.i(TAG, "i am : " + context.getPackageName() + " , onReceive Action : " + intent.getAction());
        // Only this exact action is handled; any other action falls through and nothing happens.
        if(intent.getAction().equals("com.lanretix.remotellmodule.intent.action.LOCATION_SERVICE_HANDOVER")) {
            PackageManagerProxy packageManagerProxy = new PackageManagerProxy(context);
            RLLModuleFinder finder = new RLLModuleFinder(packageManagerProxy);
            Intent hoverIntent = new Intent(context, RLLLocationService.class);
            hoverIntent.setAction("com.lanretix.remotellmodule.intent.action.LOCATION_SERVICE_HANDOVER");
            // The history id is copied unchanged, so a missing extra is forwarded as null.
            hoverIntent.putExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID", intent.getStringExtra("com.lanretix.remotellmodule.EXTRA_HISTORY_ID"));
            hoverIntent.putExtra("RllContainPackagesKey", finder);
            // From API 26 on, background service starts are restricted, so the foreground variant
            // is used; the started service must then call startForeground within the platform's
            // time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(hoverIntent);
            } else {
                startWakefulService(context, hoverIntent);
            }
        }

    }
}
