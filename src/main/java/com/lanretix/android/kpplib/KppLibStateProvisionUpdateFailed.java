/*
 * Implements the state object that KppLibStateManager holds after a provisioning update has
 * failed. For any known login state, a setting check asks for registration. A plain registration
 * recovers by deprovisioning when logged out or unnotified, or by updating provisioning when
 * logged in. AUID registration is refused, and an unknown login state gives FAILED_INVALID_PARAM
 * in every method.
 */
package com.lanretix.android.kpplib;

//------------------------------------------------------------------------------
/**
 * Class in the state of ProvisionUpdateFailed.<br>
 */
class KppLibStateProvisionUpdateFailed extends KppLibStateBase{

//------------------------------------------------------------------------------
    private static final String LOG_TAG = "KppLibStateProvisionUpdateFailed";

    /**
     * Constructor.<br>
     *
     * @param stateManager State Manager
     */
    KppLibStateProvisionUpdateFailed(KppLibStateManager stateManager) {
        super(stateManager);
    }

    @Override
    KppLibResponse isKppSettingValid(KppLibIfParam param) {
        // Each response starts from this state's code, so callers see PROVISION_UPDATE_FAILED
        // alongside the result code.
        KppLibResponse response = new KppLibResponse(getState());

        switch (param.getAuIdLoginState()){
            case STATE_LOGOUT:
            case STATE_LOGIN_UNNOTIFY:
            case STATE_LOGOUT_UNNOTIFY:
                response.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER);
                break;
            // Both branches give NECESSARY_REGISTER, which KppLibStateManager still turns into
            // UNNECESSARY_REGISTER while its stored retry window is open.
            case STATE_LOGIN:
                response.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER);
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
            case STATE_LOGOUT_UNNOTIFY:
            case STATE_LOGIN_UNNOTIFY:
                // DeProvisioning is performed.
                execDeProvisioning(param);
                // SUCCESS is set right after the call returns, without this method checking the
                // outcome of the deprovisioning or update it started.
                response.setResponseCode(KppLibResponseCode.SUCCESS);
                break;
            case STATE_LOGIN:
                // ProvisionUpdating is performed.
                execUpdateProvisioning(param);
                response.setResponseCode(KppLibResponseCode.SUCCESS);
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
                // AUID registration is refused in this state for every known login state.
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
        // Fixed code that the manager's changeState compares against and saves as the persisted
        // state.
        return KppLibState.PROVISION_UPDATE_FAILED;
    }
}
//------------------------------------------------------------------------------
// End Of File
//------------------------------------------------------------------------------
