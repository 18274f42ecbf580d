/*
 * Provides the Android-backed service layer: the app name, title and referrer are resolved once at
 * construction, connectivity comes from a broadcast receiver, strings persist in private shared
 * preferences, and Base64 helpers and a one-shot location lookup are included. The constructor
 * registers the connectivity receiver and, when asked and permitted, either uses a cached location
 * or starts passive location updates; shutdown undoes both. Readings flow from the listener
 * through setLocation into locationRef, which stops further updates and hands the position once to
 * whichever one-time callback is set. Atomic references let the callback setter and the location
 * listener race without double delivery.
 */
package com.ixmefen.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ixmefen.android.automatic.AutoUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class AndroidServices extends Services {

    private static final String PREFS_NAME = "CelebrusPrefsFile";

    private final Context  context;
    private final String   appTitle;
    private final String   appName;
    private final String   referrer;
    /**
     * One listener instance is kept so the same object registered with the location manager can
     * later be passed to removeUpdates.
     */
    private final LocationListenerImpl locationListenerImpl;
    /**
     * Holds the pending one-time callback. It is cleared by compareAndSet when it fires, so it
     * runs at most once.
     */
    private final AtomicReference<GpsLocationListener> oneTimeGpsLocationListenerRef
            = new AtomicReference<GpsLocationListener>();
    /**
     * Holds the latest accepted location, and stays null until setLocation receives a non-null
     * reading.
     */
    private final AtomicReference<Location> locationRef = new AtomicReference<Location>();
    /**
     * Set only while passive updates are registered. Both setLocation and shutdown use
     * getAndSet(null), so exactly one of them removes the updates.
     */
    private final AtomicReference<LocationManager> locationManagerRef
            = new AtomicReference<LocationManager>();
    private final OnlineDetectorService onlineDetectorService;
    private final SharedPreferences sharedPreferences;
    private final ConnectivityManager connectivityManager;

    AndroidServices(Activity activity, Context context, boolean listenForGpsUpdates, String name) {
        if (activity != null) {
            context = activity.getApplicationContext();
        }
        this.context      = context;
        appTitle          = AndroidServices.getAppTitle(context);
        referrer          = activity == null ? null : AndroidServices.getAppReferrer(activity);
        if (name != null) {
            this.appName = AndroidServices.getAppName(name);
        } else {
            this.appName = activity == null ? "app://" + appTitle + ".app"
                    : AndroidServices.getAppName(activity);
        }
        onlineDetectorService = new OnlineDetectorService(context);
        sharedPreferences     =  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        connectivityManager   =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        locationListenerImpl  =  new LocationListenerImpl(context);

        // Location is looked up only when requested and when both location permissions are
        // granted. A SecurityException from the location manager is logged, and the service then
        // continues without a location.
        if (listenForGpsUpdates && AutoUtils.getSupportLibrary()
                                                .isLocationAccessPermitted(this.context)) {
            try {
                LocationManager locationManager
                        = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null) {
                    Location lastKnownLocation = null;
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        lastKnownLocation
                                = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    // Falls back to the network provider when GPS is disabled or has no cached
                    // fix.
                    if (lastKnownLocation == null
                            && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        lastKnownLocation
                                = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    // With no cached fix, passive updates are requested at most every 60000 ms or
                    // 500 m, and the manager is kept so the updates can be removed later. If the
                    // passive provider is also disabled, no location is obtained.
                    if (lastKnownLocation == null
                            && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                        locationManager
                                .requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                                                        60000,
                                                        500,
                                                        locationListenerImpl);
                        locationManagerRef.set(locationManager);
                    } else if (lastKnownLocation != null) {
                        // A cached fix goes through the listener so that the same permission
                        // recheck and setLocation path apply.
                        locationListenerImpl.onLocationChanged(lastKnownLocation);
                    }
                }
            } catch (SecurityException e) {
                AndroidCSA.getLogger().logException(e);
            }
        }
    }

    private static String getAppName(Activity activity) {
        String className = activity.getComponentName().getClassName();
        int i = className.lastIndexOf(".");
        if (i > -1) {
            className = className.substring(i + 1);
        }
        return "app://" + className + ".app";

    } //getAppName

    protected static String getAppName(String name) {

        if (name == null) {
            return null;

        } //if

        StringBuilder builder = new StringBuilder();

        if (!name.startsWith("app://")) {
            builder.append("app://");

        } //if

        builder.append(name);

        if (builder.toString().toLowerCase().endsWith(".app")) {
            builder.replace(builder.length() - 4, builder.length(), ".app");

        } else {
            builder.append(".app");

        } //if..else

        return builder.toString();

    } //getAppName

    /**
     * Reads the string resource named app_name from the app's own package. Concatenating with an
     * empty string turns the CharSequence into a String.
     */
    private static String getAppTitle(Context context) {
        Resources r = context.getResources();
        return "" + r.getText(r.getIdentifier("app_name", "string", context.getPackageName()));
    }

    private static String getAppReferrer(Activity activity) {
        Intent intent = activity.getIntent();
        return intent == null ? null : intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
    }

    @Override
    String getAppName() {
        return appName;
    }

    @Override
    String getAppTitle() {
        return appTitle;
    }

    @Override
    String getReferrer() {
        return referrer;
    }

    @Override
    boolean isOnline() {
        return onlineDetectorService.isOnline();
    }

    @Override
    String getPersistedValue0(String key) {
        // Returns null when the key was never stored or has been removed.
        return sharedPreferences.getString(key, null);
    }

    /**
     * A null value deletes the key, so a later read returns null. commit() writes synchronously
     * before returning, and its success flag is not checked.
     */
    @Override
    void putPersistedValue(String key, String value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (value != null) {
            edit.putString(key, value);
        } else {
            edit.remove(key);
        }
        edit.commit();
    }

    @Override
    String getConnectionType() {
        // Reports OFFLINE when the network-state permission is missing or there is no active
        // network. Otherwise it returns the active network's type name, such as WIFI or MOBILE.
        return !AutoUtils.getSupportLibrary().isNetworkAccessPermitted(context)
                || connectivityManager.getActiveNetworkInfo() == null
                ? "OFFLINE" : connectivityManager.getActiveNetworkInfo().getTypeName();
    }

    @Override
    void setOneTimeLocationCallback(GpsLocationListener oneTimeGpsLocationListener) {
        // The callback is stored first and then fired if possible. If a location is already known
        // it is delivered at once; otherwise delivery waits for the next setLocation.
        oneTimeGpsLocationListenerRef.set(oneTimeGpsLocationListener);
        fireLocationCallback();
    }

    /**
     * Each callback fires at most once: a location and a callback must both be present, and
     * compareAndSet clears the reference, so a concurrent caller that loses the race returns
     * without invoking it.
     */
    private void fireLocationCallback() {
        if (locationRef.get() == null) {
            return;
        }
        GpsLocationListener oneTimeGpsLocationListener = oneTimeGpsLocationListenerRef.get();
        if (oneTimeGpsLocationListener == null) {
            return;
        }
        if (!oneTimeGpsLocationListenerRef.compareAndSet(oneTimeGpsLocationListener, null)) {
            return;
        }
        Location location = locationRef.get();
        oneTimeGpsLocationListener.location(location.getLatitude(), location.getLongitude());
    }

    @Override
    void shutdown() {
        onlineDetectorService.shutdown();
        // getAndSet(null) makes the removal happen only once, even if setLocation is clearing the
        // same reference at the same time.
        LocationManager locationManager = locationManagerRef.getAndSet(null);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListenerImpl);
        }
    }

    /**
     * Null readings are ignored. The first accepted reading stops the passive updates and then
     * tries to deliver the one-time callback.
     */
    private void setLocation(Location location) {
        if (location == null) {
            return;
        }
        locationRef.set(location);
        LocationManager locationManager = locationManagerRef.getAndSet(null);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListenerImpl);
        }
        fireLocationCallback();
    }

    @Override
    void setConnectivityChangeCallback(ConnectivityListener connectivityListener) {
        // Replaces any previous listener. The receiver reads it on every connectivity broadcast.
        onlineDetectorService.connectivityListenerRef.set(connectivityListener);
    }

    @Override
    void runOnUiThread(Runnable run) {
        // Always posts to the main looper, so the runnable runs later even when this is called
        // from the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(run);
    }

    @Override
    public String base64Encode(String input) {
        // Encodes the UTF-8 bytes of the input. Output from Base64.DEFAULT includes padding and
        // line breaks.
        return Base64.encodeToString(Utils.getUtf8Bytes(input), Base64.DEFAULT);
    }

    @Override
    public String base64Decode(String input) {
        return Utils.getStringFromUtf8Bytes(Base64.decode(input, Base64.DEFAULT));
    }

    @Override
    public String base64EncodeUrlSafe(String input) {
        // URL_SAFE uses - and _ in place of + and /, and it keeps padding and line wrapping.
        return Base64.encodeToString(Utils.getUtf8Bytes(input), Base64.URL_SAFE);
    }

    @Override
    public String base64DecodeUrlSafe(String input) {
        return Utils.getStringFromUtf8Bytes(Base64.decode(input, Base64.URL_SAFE));
    }

    /**
     * Tracks online state from connectivity broadcasts and forwards each update to the registered
     * listener. It reports offline until the first broadcast arrives.
     */
    private class OnlineDetectorService extends BroadcastReceiver {

        private final AtomicBoolean isOnlineRef = new AtomicBoolean(false);
        private final AtomicReference<ConnectivityListener> connectivityListenerRef = new AtomicReference<ConnectivityListener>();
        /**
         * A weak reference keeps the receiver from holding the context alive. If the context has
         * been collected, shutdown skips unregistering.
         */
        private final WeakReference<Context> contextRef;

        private OnlineDetectorService(Context context) {
            contextRef = new WeakReference<Context>(context);
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        private void shutdown() {
            Context context = contextRef.get();
            if (context != null) {
                context.unregisterReceiver(this);
            }
        }

        boolean isOnline() {
            return isOnlineRef.get();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the network-state permission, the stored state is left unchanged, but the
            // listener is still notified with that previous value.
            if (AutoUtils.getSupportLibrary().isNetworkAccessPermitted(context)) {
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // No active network counts as offline. Otherwise, the active network's
                    // connected flag decides.
                    if (activeNetworkInfo == null) {
                        isOnlineRef.set(false);
                    } else {
                        isOnlineRef.set(activeNetworkInfo.isConnected());
                    }
                }
            }

            ConnectivityListener connectivityListener = connectivityListenerRef.get();
            if (connectivityListener != null) {
                connectivityListener.connectivityStatus(isOnlineRef.get());
            }
        }
    }

    /**
     * Routes location events into setLocation after rechecking the location permissions at the
     * time of each event.
     */
    private class LocationListenerImpl implements LocationListener {

        private final Context context;

        LocationListenerImpl(Context context) {
            this.context = context;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!AutoUtils.getSupportLibrary().isLocationAccessPermitted(context)) {
                return;
            }
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Acts only while passive updates are registered. The enabled provider's cached fix is
            // offered to setLocation, which ignores null.
            LocationManager locationManager = locationManagerRef.get();
            if (locationManager != null) {
                if (!AutoUtils.getSupportLibrary().isLocationAccessPermitted(context)) {
                    return;
                }
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                setLocation(lastKnownLocation);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
