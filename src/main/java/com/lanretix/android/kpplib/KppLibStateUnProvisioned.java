/*
 * Handles library calls while the device is UNPROVISIONED, where only registerAuidForKpp can start
 * work. Unlike the PROVISIONED and PROVISIONING states, this one groups STATE_LOGIN_UNNOTIFY with
 * STATE_LOGIN. So isKppSettingValid answers NECESSARY_REGISTER_AUID for exactly the login states
 * on which registerAuidForKpp runs provisioning.
 */
package com.lanretix.android.kpplib;

class KppLibStateUnProvisioned extends KppLibStateBase {
	private static final String TAG = "KppLibStateUnProvisioned";

	KppLibStateUnProvisioned(KppLibStateManager mgr) {
		super(mgr);
	}

	@Override
	KppLibState getState() {
		return KppLibState.UNPROVISIONED;
	}

	@Override
	KppLibResponse isKppSettingValid(KppLibIfParam param) {
		KppLibResponse result = new KppLibResponse(getState());

		switch (param.getAuIdLoginState()) {
		case STATE_LOGOUT:
		case STATE_LOGOUT_UNNOTIFY:
			// Logged out with nothing provisioned, so no registration is needed.
			result.setResponseCode(KppLibResponseCode.UNNECESSARY_REGISTER);
			break;
		case STATE_LOGIN:
		case STATE_LOGIN_UNNOTIFY:
			result.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER_AUID);
			break;
		default:
			KppLibLog.e(TAG, "isKppSettingValid> unknown login state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
			break;
		}

		return result;
	}

	/**
	 * Every known login state is rejected here; provisioning from this state starts only through
	 * registerAuidForKpp.
	 */
	@Override
	KppLibResponse registerForKpp(KppLibIfParam param) {
		KppLibResponse result = new KppLibResponse(getState());

		switch (param.getAuIdLoginState()) {
		case STATE_LOGOUT:
		case STATE_LOGOUT_UNNOTIFY:
		case STATE_LOGIN:
		case STATE_LOGIN_UNNOTIFY:
			KppLibLog.e(TAG, "registerForKpp> call at bad state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
			break;
		default:
			KppLibLog.e(TAG, "registerForKpp> unknown login state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
			break;
		}

		return result;
	}

	@Override
	KppLibResponse registerAuidForKpp(KppLibIfParam param) {
		KppLibResponse result = new KppLibResponse(getState());

		switch (param.getAuIdLoginState()) {
		case STATE_LOGOUT:
		case STATE_LOGOUT_UNNOTIFY:
			KppLibLog.e(TAG, "registerAuidForKpp> call at bad state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
			break;
		case STATE_LOGIN:
		case STATE_LOGIN_UNNOTIFY:
			// SUCCESS is set unconditionally after execProvisioning returns and carries no server
			// result.
			execProvisioning(param);
			result.setResponseCode(KppLibResponseCode.SUCCESS);
			break;
		default:
			KppLibLog.e(TAG, "registerAuidForKpp> unknown login state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
			break;
		}

		return result;
	}
}
