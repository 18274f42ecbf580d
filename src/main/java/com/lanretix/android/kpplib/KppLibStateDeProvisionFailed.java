/*
 * Answers requests in the DEPROVISION_FAILED state, which a failed deprovisioning attempt ends in.
 * Setting checks report that registration is needed, and a registration request starts
 * deprovisioning again rather than provisioning; registerAuidForKpp does so only for logged-in
 * states. Any login state outside the four known values yields FAILED_INVALID_PARAM.
 */
package com.lanretix.android.kpplib;

/**
 * DEPROVISION_FAILEDステートクラス
 *
 */
class KppLibStateDeProvisionFailed extends KppLibStateBase {
    private static final String TAG = "KppLibStateDeProvisionFailed";

    KppLibState getState() {
        return KppLibState.DEPROVISION_FAILED;
    }

    KppLibStateDeProvisionFailed(KppLibStateManager mgr) {
        super(mgr);
    }

    /**
     * For every known login state, a registration is reported as necessary.
     */
    KppLibResponse isKppSettingValid(KppLibIfParam param) {
        KppLibResponse resp = new KppLibResponse(getState());

        switch (param.getAuIdLoginState()) {
            case STATE_LOGOUT:
            case STATE_LOGOUT_UNNOTIFY:
            case STATE_LOGIN:
            case STATE_LOGIN_UNNOTIFY:
                resp.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER);
                break;
            default:
                KppLibLog.e(TAG, "isKppSettingValid> unknown login state.");
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
        }

        return resp;
    }

    /**
     * SUCCESS only means the deprovisioning request was started and the state is now
     * DEPROVISIONING; the outcome reaches the app later through the callbacks.
     */
    KppLibResponse registerForKpp(KppLibIfParam param) {
        KppLibResponse resp = new KppLibResponse(getState());

        switch (param.getAuIdLoginState()) {
            case STATE_LOGOUT:
            case STATE_LOGOUT_UNNOTIFY:
            case STATE_LOGIN:
            case STATE_LOGIN_UNNOTIFY:
                execDeProvisioning(param);
                resp.setResponseCode(KppLibResponseCode.SUCCESS);
                break;
            default:
                KppLibLog.e(TAG, "registerForKpp> unknown login state.");
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
        }

        return resp;
    }

    KppLibResponse registerAuidForKpp(KppLibIfParam param) {
        KppLibResponse resp = new KppLibResponse(getState());

        switch (param.getAuIdLoginState()) {
            case STATE_LOGOUT:
            case STATE_LOGOUT_UNNOTIFY:
                // Logged-out states are refused here without sending any request.
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
                break;
            case STATE_LOGIN:
            case STATE_LOGIN_UNNOTIFY:
                execDeProvisioning(param);
                resp.setResponseCode(KppLibResponseCode.SUCCESS);
                break;
            default:
                KppLibLog.e(TAG, "registerAuidForKpp> unknown login state.");
                resp.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
        }

        return resp;
    }

}
