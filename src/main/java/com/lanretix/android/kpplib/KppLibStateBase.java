/*
 * Abstract base for the library's registration states: each subclass names its own state and
 * answers the three public requests, while the final helpers here start provisioning,
 * deprovisioning and update requests, record transitions and hand results to the app callback on
 * the main thread. The shared state manager supplies the context, the current state and the HTTP
 * listener for each request, and performs every transition. Shared preferences hold the tokens,
 * hashed MDN, device key ID, provision time and retry time that later checks such as
 * withinProvisionExpiration, isSameDeviceToken and isSameMDN read back. The helpers that send a
 * request call changeState before startAsync, so the new state is already set when the listener
 * handles the response.
 */
package com.lanretix.android.kpplib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * KppLibStateBaseクラス
 *
 */
abstract class KppLibStateBase {
    private final static String TAG = "KppLibStateBase";

    /**
     * The fixed state this object stands for, used as the "from" state in analytics and for
     * classifying server codes; unlike getLibState, it does not follow the manager once a
     * transition has happened.
     */
    abstract KppLibState getState();

    /**
     * Shared manager that every state object uses for context, the current state, listeners and
     * transitions.
     */
    private final KppLibStateManager mStateManager;

    KppLibStateBase(KppLibStateManager mgr) {
        mStateManager = mgr;
    }

    /**
     * Sends a "changeState" analytics event with the current state, the login state, the param and
     * the old and new states, then lets the manager switch. An analytics NotSupportedException is
     * swallowed so that the transition still happens.
     */
    final void changeState(KppLibState newState, KppLibIfParam param) {
        try {
            new KppLibAnalyticsEvent(getContext(), "changeState")
                    .setState(getLibState(), param.getAuIdLoginState())
                    .addParameter(param)
                    .addParameter(getState(), newState)
                    .sendInterfaceRun();
        } catch (KppLibAnalyticsManager.NotSupportedException ex) {
            /* NOP */
        }

        mStateManager.changeState(newState);
    }

    /**
     * Persists the registration data from param before switching to PROVISIONED, so later expiry
     * and token or MDN comparisons run against these values. The MDN is kept only as its hash.
     */
    final void changeStateToProvisioned(KppLibIfParam param) {
        KppLibSharedPrefManager prefs = KppLibSharedPrefManager.getInstance(getContext());

        prefs.setAuidToken(param.getAuIdToken());
        prefs.setDeviceToken(param.getDeviceToken());

        final String hashedMdn = KppLibUtils.createHashString(param.getMdn());
        prefs.setHashedMdn(hashedMdn);

        // The current time starts the 30-day window that withinProvisionExpiration checks.
        final long currentTime = System.currentTimeMillis();
        prefs.setProvisionTime(currentTime);
        prefs.setDeviceKeyID(param.getDeviceKeyId());

        changeState(KppLibState.PROVISIONED, param);
    }

    private Context getContext() {
        return mStateManager.getContext();
    }

    final KppLibState getLibState() {
        return mStateManager.getState();
    }

    private KppLibHttpConnectionListener getListener(final KppLibIfParam param) {
        return mStateManager.getListener(param);
    }

    /**
     * Clears the retry time even when no callback is set. The analytics event and the callback are
     * posted to the main looper, so this returns before the app sees the code, and the state
     * reported is read when the runnable runs, not when it is posted.
     */
    final void execCallbackDidRegisterForKpp(final KppLibIfParam param, final int code) {
        clearRetryTime();

        if (param.getKppLibCallback() == null) {
            return;
        }

        // Binding the handler to the main looper puts the callback on the UI thread whichever
        // thread calls this, such as the thread that delivers the HTTP response.
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            public void run() {
                try {
                    new KppLibAnalyticsEvent(mStateManager.getContext(), "didRegisterForKpp")
                            .setState(getLibState(), param.getAuIdLoginState())
                            .addParameter(param)
                            .addParameter("code", String.valueOf(code))
                            .sendInterfaceRun();
                } catch (KppLibAnalyticsManager.NotSupportedException ex) {
                    /* NOP */
                }

                param.getKppLibCallback().didRegisterForKpp(code);
            }
        });

    }

    /**
     * Same flow as execCallbackDidRegisterForKpp, but it sends no code and logs the
     * "shouldRegisterAuidForKpp" event.
     */
    final void execCallbackShouldRegisterAuidForKpp(final KppLibIfParam param) {
        clearRetryTime();

        if (param.getKppLibCallback() == null) {
            return;
        }

        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            public void run() {
                try {
                    new KppLibAnalyticsEvent(mStateManager.getContext(), "shouldRegisterAuidForKpp")
                            .setState(getLibState(), param.getAuIdLoginState())
                            .addParameter(param)
                            .sendInterfaceRun();
                } catch (KppLibAnalyticsManager.NotSupportedException ex) {
                    /* NOP */
                }

                param.getKppLibCallback().shouldRegisterAuidForKpp();
            }
        });
    }

    /**
     * Keeps the stored retry time for convergence codes and clears it for every other code. For
     * example, the deprovisioning retry path stores the time and then reports the same convergence
     * code here, which leaves that time in place.
     */
    final void execCallbackDidFailToRegisterForKppWithError(final int errorCode, final KppLibIfParam param) {
        if (!isConvergence(errorCode)) {
            clearRetryTime();
        }

        if (param.getKppLibCallback() == null) {
            return;
        }

        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            public void run() {
                try {
                    new KppLibAnalyticsEvent(mStateManager.getContext(), "didFailToRegisterForKppWithError")
                            .setState(getLibState(), param.getAuIdLoginState())
                            .addParameter(param)
                            .addParameter("errorCode", String.valueOf(errorCode))
                            .sendInterfaceRun();
                } catch (KppLibAnalyticsManager.NotSupportedException ex) {
                    /* NOP */
                }

                param.getKppLibCallback().didFailToRegisterForKppWithError(errorCode);
            }
        });
    }

    /**
     * Order matters: a new key ID goes onto param, the state becomes PROVISIONING, the key is
     * saved, and only then does the request start with the device token, auID token and MDN.
     */
    final void execProvisioning(KppLibIfParam param) {
        String newKeyID = KppLibUtils.createDeviceKeyID(this.getContext());
        param.setDeviceKeyId(newKeyID);

        changeState(KppLibState.PROVISIONING, param);

        // Saving the key before the request means execDeProvisioning, which reads the key from
        // preferences, uses this new key even if provisioning does not complete.
        KppLibSharedPrefManager.getInstance(getContext()).setDeviceKeyID(newKeyID);

        final KppLibHttpRequestForKpp req = new KppLibHttpRequestProvi(newKeyID, getContext().getPackageName());
        req.setDeviceToken(param.getDeviceToken());
        req.setAuidToken(param.getAuIdToken());
        req.setMdn(param.getMdn());

        req.startAsync(getListener(param), param, mStateManager);
    }

    /**
     * The request carries only the stored device key ID and the package name; no tokens or MDN are
     * set on it.
     */
    final void execDeProvisioning(KppLibIfParam param) {
        changeState(KppLibState.DEPROVISIONING, param);

        final KppLibSharedPrefManager prefs = KppLibSharedPrefManager.getInstance(getContext());

        final KppLibHttpRequestDeprovi req = new KppLibHttpRequestDeprovi(prefs.getDeviceKeyID(), getContext().getPackageName());
        req.startAsync(getListener(param), param, mStateManager);
    }

    /**
     * Replaces param's auID token and key ID with the stored values, so the update names the
     * registration saved earlier. Only the device token and MDN come from the caller.
     */
    final void execUpdateProvisioning(KppLibIfParam param) {
        changeState(KppLibState.PROVISION_UPDATING, param);

        final KppLibSharedPrefManager prefs = KppLibSharedPrefManager.getInstance(getContext());

        param.setAuIdToken(prefs.getAuidToken());

        param.setDeviceKeyId(prefs.getDeviceKeyID());

        final KppLibHttpRequestForKpp req = new KppLibHttpRequestUpdate(param.getDeviceKeyId(), this.getContext().getPackageName());
        req.setDeviceToken(param.getDeviceToken());
        req.setMdn(param.getMdn());

        req.startAsync(getListener(param), param, mStateManager);
    }

    KppLibHttpConnectionListener getHttpListener(KppLibIfParam param) {
        // ステート毎にオーバーライドする
        return null;
    }

    /**
     * Each state answers these requests according to param's login state and returns a response
     * code; unknown login states are expected to yield FAILED_INVALID_PARAM.
     */
    abstract KppLibResponse isKppSettingValid(KppLibIfParam param);

    abstract KppLibResponse registerForKpp(KppLibIfParam param);

    abstract KppLibResponse registerAuidForKpp(KppLibIfParam param);

    /**
     * Default answer for states that do not override it.
     */
    boolean validatePush() {
        return false;
    }

    /**
     * True only while now is before provision time plus 30 days: provisioned at time t, it is true
     * at t plus 29 days and false at exactly t plus 30 days.
     */
    final boolean withinProvisionExpiration() {
        final KppLibSharedPrefManager prefs = KppLibSharedPrefManager.getInstance(getContext());
        final long provTime = prefs.getProvisionTime();
        KppLibLog.d(TAG, "provisioned time[" + KppLibUtils.getTimeString(provTime) + "]");

        final long currentTime = System.currentTimeMillis();
        return currentTime < (provTime + TimeUnit.DAYS.toMillis(30)); // 期限30日
    }

    /**
     * A null new token never matches, even when the stored token is also null; a mismatch is
     * logged as a warning.
     */
    final boolean isSameDeviceToken(String newToken) {
        final KppLibSharedPrefManager prefs = KppLibSharedPrefManager.getInstance(getContext());
        final String currentToken = prefs.getDeviceToken();

        boolean ret = false;
        if (newToken != null && newToken.equals(currentToken)) {
            ret = true;
        }

        if (!ret) {
            KppLibLog.w(TAG, "isSameDeviceToken> device token not matched.");
        }

        return ret;
    }

    /**
     * Compares hashes, not raw MDNs. Unlike isSameDeviceToken, two null hashes count as equal,
     * while exactly one null hash is a mismatch.
     */
    final boolean isSameMDN(String newMdn) {
        final KppLibSharedPrefManager prefs = KppLibSharedPrefManager.getInstance(getContext());
        final String currentHashedMdn = prefs.getHashedMdn();
        final String newHashedMdn = KppLibUtils.createHashString(newMdn);

        boolean ret = true;
        if (null == newHashedMdn) {
            if (null != currentHashedMdn) {
                ret = false;
            }
        } else {
            if (null == currentHashedMdn) {
                ret = false;
            } else {
                if (!newHashedMdn.equals(currentHashedMdn)) {
                    ret = false;
                }
            }
        }

        if (!ret) {
            KppLibLog.w(TAG, "isSameMDN> mdn not matched.");
        }

        return ret;
    }

    /**
     * Returns null for a null response. Otherwise it builds text such as "Completed[true(200)]",
     * and when LOG_SENSITIVE is set the server response is added after a slash before the closing
     * bracket.
     */
    final String createCompletedLogMessage(KppLibHttpResponseFromKpp resp) {
        if (null == resp) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Completed[");
        sb.append(resp.isSuccess());
        sb.append("(");
        sb.append(resp.getHttpResponseCode());
        sb.append(")");

        if (KppLibConstants.LOG_SENSITIVE) {
            sb.append("/");
            sb.append(resp.getKppServerResponse());
        }

        sb.append("]");

        return sb.toString();
    }

    /**
     * The remaining time is recomputed on each pass, so a wake-up before the deadline sleeps only
     * for what is left. For example, a call with 1000 that is interrupted after 300 ms sleeps
     * about 700 ms more. A zero or negative value returns at once.
     */
    final void waitForMilliSec(final long millisec) {
        // 割り込まれても待機を続け、終了後に割り込み状態を戻す
        boolean isInterrupted = false;
        try {
            final long limit = System.currentTimeMillis() + millisec;

            while (true) {
                final long timeout = limit - System.currentTimeMillis();
                if (timeout <= 0) {
                    break;
                }
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    isInterrupted = true;
                }
            }
        } finally {
            if (isInterrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Saves the moment at which a convergence code was seen; the failure callback keeps this value
     * for convergence codes.
     */
    final void setRetryTime(long activeTime) {
        final KppLibSharedPrefManager prefs = KppLibSharedPrefManager.getInstance(getContext());
        prefs.setRetryTime(activeTime);
    }

    /**
     * Called by all three callback helpers; the failure helper calls it only for codes that are
     * not convergence codes.
     */
    private void clearRetryTime() {
        final KppLibSharedPrefManager prefs = KppLibSharedPrefManager.getInstance(getContext());
        prefs.clearRetryTime();
    }

    /**
     * Classification depends on this object's own state, so the same code can count as convergence
     * in one state and not in another.
     */
    final boolean isConvergence(int code) {
        return KppLibKppServerCode.isConvergence(getState(), code);
    }

    /**
     * Logs nothing unless DEBUG_MODE is set. Server-level fields are logged only for KPP
     * responses, and their classifications are evaluated against this object's state.
     */
    final void dumpResponse(KppLibHttpResponse response) {
        if (KppLibConstants.DEBUG_MODE) {
            KppLibLog.d(TAG, "-----KppLibHttpResponse Dump-----");
            KppLibLog.d(TAG, "isSuccess    : " + response.isSuccess());
            KppLibLog.d(TAG, "isSystemError: " + response.isSystemError());
            KppLibLog.d(TAG, "getSysErrorReason: " + response.getSysErrorReason());
            KppLibLog.d(TAG, "getHttpResponseCode: " + response.getHttpResponseCode());
            if (response instanceof KppLibHttpResponseFromKpp) {
                KppLibHttpResponseFromKpp.KppServerResponse kppResponse = ((KppLibHttpResponseFromKpp) response).getKppServerResponse();
                if (kppResponse != null) {
                    KppLibLog.d(TAG, "KppServerResponse.isValid: " + kppResponse.isValid());
                    KppLibLog.d(TAG, "KppServerResponse.isSuccess: " + kppResponse.isSuccess());
                    KppLibLog.d(TAG, "KppServerResponse.getCode: " + kppResponse.getCode());
                    KppLibLog.d(TAG, "KppServerResponse.isDeviceKeyIdNotExist: " + kppResponse.isDeviceKeyIdNotExist(this.getState()));
                    KppLibLog.d(TAG, "KppServerResponse.isAppInfoNotExist: " + kppResponse.isAppInfoNotExist(this.getState()));
                    KppLibLog.d(TAG, "KppServerResponse.isConvergence: " + kppResponse.isConvergence(this.getState()));
                    KppLibLog.d(TAG, "KppServerResponse.isCocoaAccessError: " + kppResponse.isCocoaAccessError(this.getState()));
                    KppLibLog.d(TAG, "KppServerResponse.getMessage: " + kppResponse.getMessage());
                    KppLibLog.d(TAG, "KppServerResponse.getVersion: " + kppResponse.getVersion());
                    KppLibLog.d(TAG, "KppServerResponse.toString: " + kppResponse.toString());
                } else {
                    KppLibLog.d(TAG, "KppServerResponse: null");
                }
            }
        }
    }

    /**
     * Stores the flag as 1 or 0 in preferences.
     */
    void setForceDeprovisioningFlag(boolean enable) {
        KppLibSharedPrefManager.getInstance(mStateManager.getContext()).setForceDeprovisioningFlag(enable ? 1L : 0L);
    }
}
