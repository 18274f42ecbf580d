/*
 * Implements the state object held while a provisioning update is in progress. Setting checks ask
 * for registration only for logged-out or unnotified login states; such a registration starts
 * deprovisioning, while a registration while logged in is refused. The listener from
 * getHttpListener handles the update's result. Success moves to PROVISIONED, and some server
 * errors move to UNPROVISIONED or PROVISION_UPDATE_FAILED. Convergence, invalid responses and
 * connection failures go through retry, which waits, re-checks the state and re-runs the update up
 * to RETRY_MAX times.
 */
package com.lanretix.android.kpplib;

//------------------------------------------------------------------------------
/**
 * Class in the state of provisionUpdating.<br>
 */
class KppLibStateProvisionUpdating extends KppLibStateBase{

//------------------------------------------------------------------------------
    private static final String LOG_TAG = "KppLibStateProvisionUpdating";

    /** Specified Retry Count 2 */
    private static final int RETRY_MAX = 2;

    /**
     * Constructor.<br>
     *
     * @param stateManager State Manager
     */
    KppLibStateProvisionUpdating(KppLibStateManager stateManager) {
        super(stateManager);
    }

    @Override
    KppLibResponse isKppSettingValid(KppLibIfParam param) {
        KppLibResponse response = new KppLibResponse(getState());

        switch (param.getAuIdLoginState()){
            case STATE_LOGOUT:
            case STATE_LOGIN_UNNOTIFY:
            case STATE_LOGOUT_UNNOTIFY:
                response.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER);
                break;
            case STATE_LOGIN:
                // When logged in, an update is already under way, so no new registration is asked
                // for.
                response.setResponseCode(KppLibResponseCode.UNNECESSARY_REGISTER);
                break;
            default:
                KppLibLog.e(LOG_TAG, "isKppSettingValid> unknown login state.");
                response.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
                break;
        }

        return response;
    }

    @Override
    KppLibResponse registerForKpp(KppLibIfParam param) {
        KppLibResponse response = new KppLibResponse(getState());

        switch (param.getAuIdLoginState()){
            case STATE_LOGOUT:
            case STATE_LOGIN_UNNOTIFY:
            case STATE_LOGOUT_UNNOTIFY:
                // DeProvisioning is performed.
                execDeProvisioning(param);
                response.setResponseCode(KppLibResponseCode.SUCCESS);
                break;
            case STATE_LOGIN:
                // A second registration while an update is running is refused rather than started.
                KppLibLog.e(LOG_TAG, "registerForKpp> call at bad state.");
                response.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
                break;
            default:
                KppLibLog.e(LOG_TAG, "registerForKpp> unknown login state.");
                response.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
                break;
        }

        return response;
    }

    @Override
    KppLibResponse registerAuidForKpp(KppLibIfParam param) {
        KppLibResponse response = new KppLibResponse(getState());

        switch (param.getAuIdLoginState()){
            case STATE_LOGOUT:
            case STATE_LOGIN_UNNOTIFY:
            case STATE_LOGOUT_UNNOTIFY:
            case STATE_LOGIN:
                KppLibLog.e(LOG_TAG, "registerAuidForKpp> call at bad state.");
                response.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
                break;

            default:
                KppLibLog.e(LOG_TAG, "registerAuidForKpp> unknown login state.");
                response.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
                break;
        }

        return response;
    }

    @Override
    KppLibState getState() {
        return KppLibState.PROVISION_UPDATING;
    }

    @Override
    KppLibHttpConnectionListener getHttpListener(final KppLibIfParam param) {
        return new KppLibHttpConnectionListener(){
            @Override
            public void Completed(KppLibHttpResponse response) {

                dumpResponse(response);
                // The cast assumes every response given to this listener is a
                // KppLibHttpResponseFromKpp; any other type would throw ClassCastException.
                KppLibHttpResponseFromKpp responseFromKpp = (KppLibHttpResponseFromKpp) response;
                KppLibLog.d(LOG_TAG, createCompletedLogMessage(responseFromKpp));

                // The state may have changed since the update was sent; in that case the result is
                // only logged, and no state change or callback happens.
                if (getLibState() != KppLibState.PROVISION_UPDATING) {
                    // Method call condition check.
                    //It does not take any measures even if it is in a bad state
                    KppLibLog.w(LOG_TAG, "invalid state.");

                } else if (response.isSuccess()){
                    // Communication response is normal

                    KppLibHttpResponseFromKpp.KppServerResponse serverResponse
                            = responseFromKpp.getKppServerResponse();

                    if (serverResponse != null && serverResponse.isValid()){
                        // Server response correct.

                        if (serverResponse.isSuccess()){
                            // Success.
                            changeStateToProvisioned(param);

                            // callback
                            execCallbackDidRegisterForKpp(
                                    param,
                                    serverResponse.getCode());
                        } else {
                            KppLibLog.e(LOG_TAG, "error msg["
                                    + serverResponse.getMessage() +"]");

                            // The error checks run in order: missing device key id, missing app
                            // info, convergence, then any other error; each check is given the
                            // current state, PROVISION_UPDATING.
                            if (serverResponse.isDeviceKeyIdNotExist(getState())){
                                // unprovisioned

                                // KppLibState
                                changeState(KppLibState.UNPROVISIONED, param);

                                // callback
                                callbackShouldRegisterAuidForKpp(param);

                            } else if (serverResponse.isAppInfoNotExist(getState())){
                                // Settings Information Unregistered kpp server
                                changeState(KppLibState.UNPROVISIONED, param);
                                execCallbackDidFailToRegisterForKppWithError(
                                        serverResponse.getCode(), param
                                );
                            } else if (serverResponse.isConvergence(getState())){
                                // convergence
                                KppLibLog.e(LOG_TAG, "Convergence occurred.");
                                // Convergence goes through retry, which also stamps a retry time
                                // when isConvergence accepts the server's code.
                                retry(param, serverResponse.getCode());
                            } else {
                                changeState(
                                        KppLibState.PROVISION_UPDATE_FAILED,
                                        param);

                                // callback
                                execCallbackDidFailToRegisterForKppWithError(
                                        serverResponse.getCode(), param);
                            }
                        }
                    } else {
                        // A missing or invalid server body is retried with
                        // CODE_SERVER_RESPONSE_ERROR as its code.
                        KppLibLog.e(LOG_TAG, "server response is invalid");
                        // -3: invalid server response
                        retry(param, KppLibConstants.CODE_SERVER_RESPONSE_ERROR);
                    }
                } else {
                    // -2: system error
                    int code = response.isSystemError()
                            ? KppLibConstants.CODE_CONNECTION_FAILED
                            : response.getHttpResponseCode();

                    // retry
                    retry(param, code);
                }
            }
        };
    }

    //--------------------------------------------------
    // private
    //--------------------------------------------------

    private void retry(KppLibIfParam param, int code){
        // Only codes that isConvergence accepts stamp the retry time, and they do so before the
        // limit check, so even the final failed attempt records it.
        if (isConvergence(code)) {
            // Convergence target
            setRetryTime(System.currentTimeMillis());
        }

        // If the counter starts at 0, failures at counters 0 and 1 each wait and re-run the
        // update, raising the counter to 1 and then 2; a failure at counter 2 gives
        // PROVISION_UPDATE_FAILED and the failure callback with that last code, so there are at
        // most three attempts.
        if (param.getRetryCounter() >= RETRY_MAX) {
            changeState(KppLibState.PROVISION_UPDATE_FAILED, param);
            execCallbackDidFailToRegisterForKppWithError(code, param);

        } else {
            // retry
            KppLibLog.d(LOG_TAG, "retry update waiting...");
            waitForMilliSec(param.getRetryWaitTime());
            KppLibLog.d(LOG_TAG, "retry update wait expired.");

            // The state is read again after the wait because it may have changed meanwhile; the
            // retry is then dropped without any state change or callback.
            if (getLibState() != KppLibState.PROVISION_UPDATING) {
                // Method call condition check.
                //It does not take any measures even if it is in a bad state
                KppLibLog.w(LOG_TAG, "invalid state.");
            } else {
                param.incrementRetryCounter();

                KppLibLog.w(LOG_TAG, "retry update count[" + param.getRetryCounter() + "]");
                // The same param object is passed on, so the raised counter carries over into the
                // next attempt.
                execUpdateProvisioning(param);
            }
        }
    }

   /**
    * Only the login and login-unnotified states get the should-register-AUID callback; logout
    * states and any other value get none, since the switch has no default.
    */
   private void callbackShouldRegisterAuidForKpp(KppLibIfParam param){
        switch (param.getAuIdLoginState()){
            case STATE_LOGOUT:
            case STATE_LOGOUT_UNNOTIFY:
                // Nothing
                break;
            case STATE_LOGIN_UNNOTIFY:
            case STATE_LOGIN:
                // callback
                execCallbackShouldRegisterAuidForKpp(param);
                break;
        }
    }

}
//------------------------------------------------------------------------------
// End Of File
//------------------------------------------------------------------------------
