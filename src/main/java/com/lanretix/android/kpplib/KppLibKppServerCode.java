/*
 * Interprets numeric result codes from the provisioning server against the library state in which
 * the request was made. The same code can mean different things for different operations. Each
 * check logs a warning and returns false when called in a state it has no code for.
 */
package com.lanretix.android.kpplib;

class KppLibKppServerCode {

	private static final String TAG = "KppLibKppServerCode";

	/**
	 * Convergence is 6002 for all three operations. The other codes differ by operation; for
	 * example, "app info not exist" is 4005, 4105 or 4205.
	 */
	private static final int COCOA_ACCESS_ERROR_FOR_PROVI = 4002;
	private static final int APP_INFO_NOT_EXIST_FOR_PROVI = 4005;
	private static final int CONVERGENCE_FOR_PROVI = 6002;
	private static final int APP_INFO_NOT_EXIST_FOR_UPDATE = 4105;
	private static final int DEVICE_KEY_ID_NOT_EXIST_FOR_UPDATE = 4111;
	private static final int CONVERGENCE_FOR_UPDATE = 6002;
	private static final int APP_INFO_NOT_EXIST_FOR_DEPROVI = 4205;
	private static final int DEVICE_KEY_ID_NOT_EXIST_FOR_DEPROVI = 4211;
	private static final int CONVERGENCE_FOR_DEPROVI = 6002;

	static boolean isConvergence(KppLibState state, int code) {
		switch (state) {
		case PROVISIONING:
			return code == CONVERGENCE_FOR_PROVI;
		case DEPROVISIONING:
			return code == CONVERGENCE_FOR_DEPROVI;
		case PROVISION_UPDATING:
			return code == CONVERGENCE_FOR_UPDATE;
		default:
			KppLibLog.w(TAG, "isConvergence call at invalid state.");
			return false;
		}
	}

	/**
	 * There is no PROVISIONING case, so this check can be true only for update and deprovisioning.
	 */
	static boolean isDeviceKeyIdNotExist(KppLibState state, int code) {
		switch (state) {
		case DEPROVISIONING:
			return code == DEVICE_KEY_ID_NOT_EXIST_FOR_DEPROVI;
		case PROVISION_UPDATING:
			return code == DEVICE_KEY_ID_NOT_EXIST_FOR_UPDATE;
		default:
			KppLibLog.w(TAG, "isDeviceKeyIdNotExist call at invalid state.");
			return false;
		}
	}

	static boolean isAppInfoNotExist(KppLibState state, int code) {
		switch (state) {
		case PROVISIONING:
			return code == APP_INFO_NOT_EXIST_FOR_PROVI;
		case DEPROVISIONING:
			return code == APP_INFO_NOT_EXIST_FOR_DEPROVI;
		case PROVISION_UPDATING:
			return code == APP_INFO_NOT_EXIST_FOR_UPDATE;
		default:
			KppLibLog.w(TAG, "isAppInfoNotExist call at invalid state.");
			return false;
		}
	}

	/**
	 * Only provisioning has this code; for example, 4002 while DEPROVISIONING returns false.
	 */
	static boolean isCocoaAccessError(KppLibState state, int code) {
		switch (state) {
		case PROVISIONING:
			return code == COCOA_ACCESS_ERROR_FOR_PROVI;
		default:
			KppLibLog.w(TAG, "isCocoaAccessError call at invalid state.");
			return false;
		}
	}
}
