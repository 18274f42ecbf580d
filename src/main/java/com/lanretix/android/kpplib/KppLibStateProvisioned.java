/*
 * Handles library calls while the device is in the PROVISIONED state and picks each outcome from
 * the auId login state in the parameter. isKppSettingValid and registerForKpp run the same checks
 * in the same order: logged out or unnotified, then provisioning expiry, then a changed device
 * token or MDN. So every case the first reports as NECESSARY_REGISTER is one the second acts on,
 * and the UNNECESSARY_REGISTER case is the one the second rejects.
 */
package com.lanretix.android.kpplib;

class KppLibStateProvisioned extends KppLibStateBase {
	private static final String TAG = "KppLibStateProvisioned";

	KppLibStateProvisioned(KppLibStateManager mgr) {
		super(mgr);
	}

	@Override
	KppLibState getState() {
		return KppLibState.PROVISIONED;
	}

	@Override
	KppLibResponse isKppSettingValid(KppLibIfParam param) {
		KppLibResponse result = new KppLibResponse(getState());

		// Any login state other than STATE_LOGIN means registration must be redone; registerForKpp
		// answers these same three cases by de-provisioning.
		switch (param.getAuIdLoginState()) {
		case STATE_LOGOUT:
		case STATE_LOGOUT_UNNOTIFY:
		case STATE_LOGIN_UNNOTIFY:
			KppLibLog.w(TAG, "isKppSettingValid> invalid login state.");
			result.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER);
			break;
		case STATE_LOGIN:

			// provi有効期限切れ？
			if (!withinProvisionExpiration()) {
				KppLibLog.w(TAG, "isKppSettingValid> provi validity expired.");
				result.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER);
				break;
			}

			// 変更通知を行うか否かの判定をする
			// 変更がある
			if (!isSameDeviceToken(param.getDeviceToken())
					|| !isSameMDN(param.getMdn())) {
				// Either value differing from the stored one is enough, so a new device token with
				// an unchanged MDN still gives NECESSARY_REGISTER.
				result.setResponseCode(KppLibResponseCode.NECESSARY_REGISTER);
				break;
			}

			// 変更なし
			result.setResponseCode(KppLibResponseCode.UNNECESSARY_REGISTER);
			break;
		default:
			KppLibLog.e(TAG, "isKppSettingValid> unknown login state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
			break;
		}

		return result;
	}

	@Override
	KppLibResponse registerForKpp(KppLibIfParam param) {
		KppLibResponse result = new KppLibResponse(getState());

		switch (param.getAuIdLoginState()) {
		case STATE_LOGOUT:
		case STATE_LOGOUT_UNNOTIFY:
		case STATE_LOGIN_UNNOTIFY:
			// SUCCESS is set unconditionally once the call returns and carries no outcome from the
			// call itself.
			execDeProvisioning(param);
			result.setResponseCode(KppLibResponseCode.SUCCESS);
			break;
		case STATE_LOGIN:
			// provi有効期限切れ？
			if (!withinProvisionExpiration()) {
				execUpdateProvisioning(param);
				result.setResponseCode(KppLibResponseCode.SUCCESS);
				break;
			}

			// 変更通知を行うか否かの判定をする
			// 変更がある
			if (!isSameDeviceToken(param.getDeviceToken())
					|| !isSameMDN(param.getMdn())) {
				execUpdateProvisioning(param);
				result.setResponseCode(KppLibResponseCode.SUCCESS);
				break;
			}

			// 変更なし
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
		case STATE_LOGIN_UNNOTIFY:
		case STATE_LOGIN:
			KppLibLog.e(TAG, "registerAuidForKpp> call at bad state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_STATE);
			break;
		default:
			KppLibLog.e(TAG, "registerAuidForKpp> unknown login state.");
			result.setResponseCode(KppLibResponseCode.FAILED_INVALID_PARAM);
			break;
		}

		return result;
	}

	/**
	 * Push validation passes unconditionally while provisioned.
	 */
	@Override
	boolean validatePush() {
		return true;
	}
}
