// Stands in for the location SDK's Core (com.lanretix.android.klop), absent from the tree: the agreement record of
// a client app (its CLIENT_TABLE row), the start/stop of location updates, and the client authentication, which
// here is a plain local stand-in (sign-in service, no network): it accepts the app with the token it was given.
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class Core {
    private static final String TAG = "Core";
    private static Core sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    static synchronized Core getInstance() {
        if (sInstance == null) {
            sInstance = new Core();
        }
        return sInstance;
    }

    /** Location may be measured: the app holds the location permission. */
    boolean locatePreCheck(Context context) {
        return Util.isLocatPermissionState(context);
    }

    int getLocationUpdatableState(Context context) {
        return KlopLocation.getLocationUpdatableState(context, context.getPackageName());
    }

    int registAgreementPreCheck(Context context, String packageName) {
        return packageName == null ? KLoPLib.RESULT_PARAMETER_ERROR : KLoPLib.RESULT_SUCCESS;
    }

    /**
     * Writes packageName's row: permission becomes the agreement and mode the operating mode (-1 keeps the stored
     * value), with the library version, POI categories and a non-null token. Returns 0, or 1 when the row could
     * not be written.
     */
    int registAgreement(Context context, String packageName, int permission, int mode, String libVersion,
                        String token, int poiCategory) {
        Log.v(TAG, "registAgreement() package=" + packageName + " permission=" + permission + " mode=" + mode);
        Client client = Client.get(context, packageName);
        if (client == null) {
            client = new Client();
            client.mPackageName = packageName;
        }
        if (permission != -1) {
            client.mAgreement = permission;
        }
        if (mode != -1) {
            client.mOperatingMode = mode;
        }
        client.mLibVersion = libVersion;
        client.mPoiCategoryIds = poiCategory;
        if (token != null) {
            client.mIpdbToken = token;
        }
        try {
            return Client.save(context, context.getPackageName(), client, true, false) ? 0 : 1;
        } catch (RuntimeException e) {
            Log.d(TAG, e);
            return 1;
        }
    }

    /**
     * Accepts the app: its row is entered in the client list (agreement not yet given, the request's library
     * version, POI categories and token), then the listener gets result 0 with the token, on the main thread.
     */
    int authenticateApp(final Context context, final String packageName, final ClientAuthenticationListener listener,
                        final String tag, final WaitingAuthenticate waiting) {
        Log.v(TAG, "authenticateApp() package=" + packageName + " tag=" + tag);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (Client.get(context, packageName) == null
                        && registAgreement(context, packageName, 0, 0, waiting.mLibVersion, waiting.mAuidToken,
                        waiting.mPoiCategory) != 0) {
                    listener.onAuthenticated(tag, KLoPLib.RESULT_GENERAL_ERROR, null);
                    return;
                }
                listener.onAuthenticated(tag, 0, new ClientAuthentication(waiting.mAuidToken, waiting));
            }
        }, tag, android.os.SystemClock.uptimeMillis());
        return 0;
    }

    void cancelAuthentication(String tag) {
        mHandler.removeCallbacksAndMessages(tag);
    }

    void removeLocationUpdates(Context context) {
        Util.sendToServiceIntent(context, KlopService.ACTION_STOP_SERVICE);
    }

    void updateToken(Context context) {
        Util.requestUpdateTokenForAuthClient(context);
    }
}
