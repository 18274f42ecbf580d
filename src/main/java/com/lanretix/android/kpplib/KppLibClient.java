/*
 * Public entry point of the library. getInstance keeps the client behind a WeakReference, so a new
 * client and a new KppLibStateManager are built whenever the previous client has been collected,
 * and each creation tries again to install the analytics crash reporter. Every request method
 * copies the context, the converted login state and the stored device token into a KppLibIfParam
 * under a shared lock, then passes it to the state manager outside the lock. The register methods
 * wrap that call in interface-start and interface-end analytics events, which are skipped when
 * analytics is not supported. getValidPushPlatformVersion(boolean) also saves isCore in shared
 * preferences and can start a forced deprovisioning.
 */
package com.lanretix.android.kpplib;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class KppLibClient {
    // FIXME static fields should be thread safety
    private static WeakReference<KppLibClient> mClient = null;

    /**
     * Owns the provisioning state; it is built with the application context, and every request
     * reads its context back from here.
     */
    private final KppLibStateManager mStateManager;

    /**
     * Null until setDeviceToken is called, and passed as it stands into every request parameter.
     */
    private String mDeviceToken = null;

    /**
     * Static, so one lock is shared by all instances; it guards reads and writes of mDeviceToken.
     */
    private static final Object lock = new Object();

    private static final String TAG = KppLibClient.class.getSimpleName();

    /**
     * Constructor.
     * <p>
     * Call getInstance method, please.
     */
    private KppLibClient(Context context) {
        mStateManager = new KppLibStateManager(context);
    }

    /**
     * Get instance.
     *
     * @param context Context
     * @return KppLibClient instance
     */
    public static synchronized KppLibClient getInstance(Context context) {
        KppLibClient instance = null;
        // A null context yields null rather than an exception, so callers must check the result.
        if (context == null) {
            return null;
        }
        if (mClient != null) {
            instance = mClient.get();
        }

        // Reached on the first call and again after the weakly held client has been collected;
        // each time, another ExceptionReporter wraps the current default handler.
        if (instance == null) {
            // Only the application context is kept, so the client does not hold on to an Activity.
            instance = new KppLibClient(context.getApplicationContext());
            mClient = new WeakReference<>(instance);

            try {
                // Failure to install the reporter is ignored, and the client works without
                // analytics.
                KppLibAnalyticsManager.setUncaughtExceptionHandler(context);
            } catch (KppLibAnalyticsManager.NotSupportedException e) {
                /* no analytics */
            }
        }
        return instance;
    }

    /**
     * Set deviceToken.
     *
     * @param deviceToken deviceToken
     */
    public void setDeviceToken(String deviceToken) {
        synchronized (lock) {
            mDeviceToken = deviceToken;
        }
    }

    /**
     * Is kpp setting valid.
     *
     * @return setting result
     */
    public KppLibResponse isKppSettingValid(String loginStatus) {
        KppLibIfParam ifParam;
        // The token is read under the lock so that the parameter carries one consistent value even
        // if setDeviceToken runs at the same time.
        synchronized (lock) {
            ifParam = new KppLibIfParam(
                    mStateManager.getContext(),
                    convertLoginState(loginStatus),
                    mDeviceToken);
        }

        // Runs outside the lock, so the lock is held only while the token is copied.
        return mStateManager.isKppSettingValid(ifParam);
    }

    /**
     * Registerate to kpp server.
     *
     * @param callback interface for callback
     * @return setting result
     */
    public KppLibResponse registerForKpp(String loginStatus, KppLibCallback callback) {
        KppLibIfParam ifParam;

        synchronized (lock) {
            ifParam = new KppLibIfParam(
                    mStateManager.getContext(),
                    convertLoginState(loginStatus),
                    mDeviceToken,
                    callback);
        }

        // Analytics
        try {
            // The start event records the state before the call together with the parameters; the
            // end event records the state again after the call, so the two events can show
            // different states.
            new KppLibAnalyticsEvent(mStateManager.getContext(),
                    "registerForKpp")
                    .setState(mStateManager.getState(), ifParam.getAuIdLoginState())
                    .addParameter(ifParam)
                    .sendInterfaceStart();
            // TODO check loading data between Interface start and end
        } catch (KppLibAnalyticsManager.NotSupportedException e) { /* no analytics */}

        // The analytics calls before and after are independent, so a NotSupportedException never
        // stops the registration itself.
        KppLibResponse response = mStateManager.registerForKpp(ifParam);

        // Analytics
        try {
            new KppLibAnalyticsEvent(mStateManager.getContext(),
                    "registerForKpp")
                    .setState(mStateManager.getState(), ifParam.getAuIdLoginState())
                    .addResponse(response)
                    .sendInterfaceEnd();
        } catch (KppLibAnalyticsManager.NotSupportedException e) { /* no analytics */}

        return response;
    }

    /** Kpp service deprovisioning.
     *
     * @param callback interface for callback
     * @return setting result
     */
    private KppLibResponse deprovisioning(KppLibCallback callback) {

        // Always sends STATE_LOGOUT whatever the caller's login status, using the normal
        // registerForKpp path and sending no analytics events.
        KppLibIfParam ifParam;
        synchronized (lock) {
            ifParam = new KppLibIfParam(mStateManager.getContext(),
                    KppLibAuidLoginState.STATE_LOGOUT,
                    mDeviceToken,
                    callback);
        }
        KppLibResponse response = mStateManager.registerForKpp(ifParam);

        // The response is only logged; getValidPushPlatformVersion ignores it.
        KppLibLog.v(TAG, "deprovisioning registerAuidForKpp response = " + response.getResponseCode());
        return response;
    }

    /**
     * Register kppMcAppKey to kpp server.
     *
     * @param kppMcAppKey KPP mca app key
     * @param callback    interface for callback
     * @return setting result
     */
    public KppLibResponse registerAuidForKpp(String loginStatus, String kppMcAppKey, KppLibCallback callback) {
        KppLibIfParam ifParam;
        synchronized (lock) {
            ifParam = new KppLibIfParam(mStateManager.getContext(),
                    convertLoginState(loginStatus),
                    mDeviceToken,
                    kppMcAppKey,
                    callback);
        }

        // Analytics
        try {
            new KppLibAnalyticsEvent(mStateManager.getContext(), "registerAuidForKpp")
                    .setState(mStateManager.getState(), ifParam.getAuIdLoginState())
                    .addParameter(ifParam)
                    .sendInterfaceStart();
            // TODO check loading data between Interface start and end
        } catch (KppLibAnalyticsManager.NotSupportedException e) { /* no analytics */}

        // Passes the app key along in the parameter; the analytics handling matches
        // registerForKpp.
        KppLibResponse response = mStateManager.registerAuidForKpp(ifParam);

        // Analytics
        try {
            new KppLibAnalyticsEvent(mStateManager.getContext(), "registerAuidForKpp")
                    .setState(mStateManager.getState(), ifParam.getAuIdLoginState())
                    .addResponse(response)
                    .sendInterfaceEnd();
        } catch (KppLibAnalyticsManager.NotSupportedException e) { /* no analytics */}

        return response;
    }

    /** Get valid push platform version.
	 * @return valid push platform version
	 */
    @Deprecated
    public int getValidPushPlatformVersion() {
        KppLibLog.d(TAG, "getValidPushPlatformVersion() start.");
        KppLibSharedPrefManager kppLibSpMgr = KppLibSharedPrefManager.getInstance(mStateManager.getContext());
        // Stores -1, which matches neither 1 nor 0, so the next call of the boolean overload
        // cannot detect a true-to-false change.
        kppLibSpMgr.setIsCoreState(-1L);
        return KppLibUtils.getValidPushPlatformVersion(mStateManager.getContext());
    }

    /**
     * Get valid push platform version.
     *
     * @param isCore True if KPP is Core
     * @return valid push platform version
     */
    public int getValidPushPlatformVersion(boolean isCore) {
        KppLibLog.v(TAG, "getValidPushPlatformVersion(boolean) start.");
        // The version is computed first and returned unchanged, whatever the deprovisioning steps
        // below do.
        int rc = KppLibUtils.getValidPushPlatformVersion(mStateManager.getContext(), isCore);
        final KppLibSharedPrefManager kppLibSpMgr = KppLibSharedPrefManager.getInstance(mStateManager.getContext());

        // Only a stored 1 followed by isCore false sets the flag. For example, a call with true
        // stores 1, and the next call with false finds 1 here and sets the force flag.
        if (!isCore && kppLibSpMgr.getIsCoreState() == 1L) {
            KppLibLog.d(TAG, "isCore changed true to false.");
            kppLibSpMgr.setForceDeprovisioningFlag(1L);
        }

        // The flag is kept in shared preferences, so it survives between calls; here it is cleared
        // only when the state is outside the three listed states.
        if (kppLibSpMgr.getForceDeprovisioningFlag() == 1L) {
            KppLibState state = mStateManager.getState();
            if (state == KppLibState.DEPROVISION_FAILED ||
                    state == KppLibState.PROVISIONED ||
                    state == KppLibState.PROVISIONING) {
                KppLibLog.v(TAG, "force deprovisioning flag is true");
                // The callback only logs, and the deprovisioning result is not given back to the
                // caller.
                deprovisioning(new KppLibCallback() {
                    @Override
                    public void shouldRegisterAuidForKpp() {
                        KppLibLog.v(TAG, "deprovisioning shouldRegisterAuidForKpp");
                    }

                    @Override
                    public void didRegisterForKpp(int rc) {
                        KppLibLog.v(TAG, "deprovisioning didRegisterForKpp[" + rc + "]");
                    }

                    @Override
                    public void didFailToRegisterForKppWithError(int errorCode) {
                        KppLibLog.v(TAG, "deprovisioning didFailToRegisterForKppWithError[" + errorCode + "]");
                    }
                });
            } else {
                // There is nothing to deprovision in the other states, so the pending request is
                // dropped.
                kppLibSpMgr.setForceDeprovisioningFlag(0L);
            }
        }

        // Saved after the check, so the comparison above always sees the value from the previous
        // call.
        kppLibSpMgr.setIsCoreState(isCore ? 1L : 0L);
        return rc;
    }//getValidPushPlatformVersion

    /** Validate push.
	 * @param extras Push bundle
	 * @return Validate push response
	 */
    public KppLibValidatePushResponse validatePush(String loginStatus, Map<String, String> extras) {
        // The device token is not used here; only the login state and the push extras wrapped in a
        // payload reach the state manager.
        return mStateManager.validatePush(convertLoginState(loginStatus), new KppLibPushPayload(extras));
    }

    /**
     * Get kpp state.
     *
     * @return kppState
     */
    public KppLibState getKppLibState() {
        return mStateManager.getState();
    }

    /**
     * Convert auth login status
     */
    private KppLibAuidLoginState convertLoginState(String loginStatus) {
        // A null status is logged and treated the same as an unknown string.
        if (loginStatus == null) {
            KppLibLog.w(TAG, "aST login status null.");
            return KppLibAuidLoginState.STATE_UNKNOWN;
        }

        KppLibAuidLoginState ret = KppLibAuidLoginState.STATE_UNKNOWN;
        // The match is exact and case sensitive, so for example "logined" falls to the default
        // case and gives STATE_UNKNOWN.
        switch (loginStatus) {
            case "LOGINED":
                ret = KppLibAuidLoginState.STATE_LOGIN;
                break;
            case "NO_LOGIN":
                ret = KppLibAuidLoginState.STATE_LOGOUT;
                break;
            // The USER_DID_ strings map to the _UNNOTIFY states, while LOGINED and NO_LOGIN map to
            // the plain states.
            case "USER_DID_LOGIN":
                ret = KppLibAuidLoginState.STATE_LOGIN_UNNOTIFY;
                break;
            case "USER_DID_LOGOUT":
                ret = KppLibAuidLoginState.STATE_LOGOUT_UNNOTIFY;
                break;
            default:
                KppLibLog.w(TAG, "unknown aST login status");
                break;
        }
        return ret;
    }
}
