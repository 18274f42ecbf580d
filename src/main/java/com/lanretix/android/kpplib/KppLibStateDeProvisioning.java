/*
 * Handles the DEPROVISIONING state while a deprovisioning request is in flight: setting checks
 * answer that registration is unnecessary, both registration requests are refused, and the HTTP
 * listener built here decides the outcome. Success, or a server answer that the device key is
 * unknown, clears the force-deprovisioning flag and moves to UNPROVISIONED; unknown app info does
 * the same but reports a failure. Transport failures, invalid server bodies and convergence codes
 * are retried up to RETRY_MAX times after a wait, and other server errors move to
 * DEPROVISION_FAILED.
 */
package com.lanretix.android.kpplib;

class KppLibStateDeProvisioning extends KppLibStateBase {
    private static final String TAG = "KppLibStateDeProvisioning";

    /**
     * Retrying stops once param's counter has reached this value; each retry adds one to the
     * counter before the request is sent again.
     */
    private static final int RETRY_MAX = 2;

    KppLibState getState() {
        return KppLibState.DEPROVISIONING;
    }

    KppLibStateDeProvisioning(KppLibStateManager mgr) {
        super(mgr);
    }

    KppLibResponse isKppSettingValid(KppLibIfParam param) {
        final KppLibResponse resp = new KppLibResponse(getState());
        switch (param.getAuIdLoginState()) {
            case STATE_LOGOUT:
            case STATE_LOGOUT_UNNOTIFY:
            case STATE_LOGIN:
            case STATE_LOGIN_UNNOTIFY:
                resp.setResponseCode(KppLibResponseCode.UNNECESSARY_REGISTER);
                break;
            default:
                KppLibLog.e(TAG, "isKppSettingValid> unknown login state.");
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
        }

        return resp;
    }

    KppLibResponse registerForKpp(KppLibIfParam param) {
        final KppLibResponse resp = new KppLibResponse(getState());

        switch (param.getAuIdLoginState()) {
            case STATE_LOGOUT:
            case STATE_LOGOUT_UNNOTIFY:
            case STATE_LOGIN:
            case STATE_LOGIN_UNNOTIFY:
                KppLibLog.e(TAG, "registerForKpp> call at bad state.");
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
                break;
            default:
                KppLibLog.e(TAG, "registerForKpp> unknown login state.");
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
        }

        return resp;

    }

    KppLibResponse registerAuidForKpp(KppLibIfParam param) {
        final KppLibResponse resp = new KppLibResponse(getState());
        switch (param.getAuIdLoginState()) {
            case STATE_LOGOUT:
            case STATE_LOGOUT_UNNOTIFY:
            case STATE_LOGIN:
            case STATE_LOGIN_UNNOTIFY:
                KppLibLog.e(TAG, "registerAuidForKpp> call at bad state.");
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
                break;
            default:
                KppLibLog.e(TAG, "registerAuidForKpp> unknown login state.");
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
        }

        return resp;
    }

    /**
     * The listener casts every response to a KPP response, so it should be used only for KPP
     * requests.
     */
    KppLibHttpConnectionListener getHttpListener(final KppLibIfParam param) {
        return new KppLibHttpConnectionListener() {
            @Override
            public void Completed(KppLibHttpResponse response) {
                dumpResponse(response);
                KppLibHttpResponseFromKpp resp = (KppLibHttpResponseFromKpp) response;
                KppLibLog.d(TAG, createCompletedLogMessage(resp));

                // If the state changed while the request was in flight, the response is dropped
                // and no callback is sent.
                final KppLibState currentState = getLibState();
                if (currentState != KppLibState.DEPROVISIONING) {
                    KppLibLog.w(TAG, "invalid state.");
                    return;
                }

                if (!response.isSuccess()) {
                    // A system error, meaning there was no usable HTTP exchange, maps to
                    // CODE_CONNECTION_FAILED, and any other failure uses the HTTP status. This
                    // code reaches the app if retries run out.
                    int errCode = response.isSystemError() ? KppLibConstants.CODE_CONNECTION_FAILED : response.getHttpResponseCode();
                    retry(param, errCode);
                } else {
                    KppLibHttpResponseFromKpp.KppServerResponse kppResp = resp.getKppServerResponse();

                    // A missing or invalid server body is retried under
                    // CODE_SERVER_RESPONSE_ERROR.
                    if (kppResp == null || !kppResp.isValid()) {
                        KppLibLog.e(TAG, "server response is invalid");
                        retry(param, KppLibConstants.CODE_SERVER_RESPONSE_ERROR);
                        return;
                    }

                    if (kppResp.isSuccess()) {
                        setForceDeprovisioningFlag(false);

                        changeState(KppLibState.UNPROVISIONED, param);
                        callbackShouldRegisterAuidForKpp(param);
                    } else {
                        KppLibLog.e(TAG, "error msg[" + kppResp.getMessage() + "]");
                        // The server no longer knows the key, so the device is treated as already
                        // deprovisioned.
                        if (kppResp.isDeviceKeyIdNotExist(getState())) {
                            setForceDeprovisioningFlag(false);

                            changeState(KppLibState.UNPROVISIONED, param);
                            callbackShouldRegisterAuidForKpp(param);
                        } else if (kppResp.isAppInfoNotExist(getState())) {
                            setForceDeprovisioningFlag(false);

                            changeState(KppLibState.UNPROVISIONED, param);
                            execCallbackDidFailToRegisterForKppWithError(kppResp.getCode(), param);
                        } else if (kppResp.isConvergence(getState())) {
                            KppLibLog.e(TAG, "Convergence occurred.");
                            retry(param, kppResp.getCode());
                        } else {
                            // Remaining server errors are not retried.
                            changeState(KppLibState.DEPROVISION_FAILED, param);
                            execCallbackDidFailToRegisterForKppWithError(kppResp.getCode(), param);
                        }
                    }
                }
            }
        };
    }

    /**
     * A convergence code stores the current time as the retry time before either branch runs. For
     * example, with a counter of 0 it waits, sets the counter to 1 and sends again; with a counter
     * of 1 it sets it to 2 and sends again; with a counter of 2 it moves to DEPROVISION_FAILED and
     * reports errCode.
     */
    private void retry(final KppLibIfParam param, final int errCode) {
        if (isConvergence(errCode)) {
            final long activeTime = System.currentTimeMillis();
            setRetryTime(activeTime);
        }

        if (param.getRetryCounter() >= RETRY_MAX) {
            changeState(KppLibState.DEPROVISION_FAILED, param);
            execCallbackDidFailToRegisterForKppWithError(errCode, param);
        } else {
            KppLibLog.d(TAG, "retry deprovisioning waiting...");
            // The wait blocks the thread that delivered the response, and the state is checked
            // again afterwards because it may have changed during the wait.
            waitForMilliSec(param.getRetryWaitTime());
            KppLibLog.d(TAG, "retry deprovisioning wait expired.");

            final KppLibState currentState = getLibState();
            if (currentState != KppLibState.DEPROVISIONING) {
                KppLibLog.w(TAG, "invalid state.");
                return;
            }

            param.incrementRetryCounter();
            KppLibLog.w(TAG, "retry deprovisioning count[" + param.getRetryCounter() + "]");
            execDeProvisioning(param);
        }
    }

    /**
     * Only logged-in states get the callback; in logged-out states the app receives nothing,
     * although the state is already UNPROVISIONED.
     */
    private void callbackShouldRegisterAuidForKpp(final KppLibIfParam param) {
        switch (param.getAuIdLoginState()) {
            case STATE_LOGIN:
            case STATE_LOGIN_UNNOTIFY:
                execCallbackShouldRegisterAuidForKpp(param);
                break;
            default:
        }
    }
}
