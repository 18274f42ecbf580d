package com.lanretix.android.kpplib;

/**
 * Results of registerForKpp and registerAuidForKpp. The error codes are the negative values -1, -2
 * and -3 in KppLibConstants.
 */
public interface KppLibCallback {
	/**
	 * should registerAuidForKpp
	 */
	void shouldRegisterAuidForKpp();

	/**
	 * did register successfully
	 *
	 * @param responseCode  special values for it.
	 *          {@link KppLibResponse#CODE_SETTING_SUCCESS_NEWLY_REGISTERED}
	 *          {@link KppLibResponse#CODE_SETTING_SUCCESS_ALREADY_REGISTERED}
	 */
	void didRegisterForKpp(int responseCode);

	/**
	 * did fail to register
	 *
	 * @param errorCode special values for it.
	 *          {@link KppLibConstants#CODE_CONNECTION_FAILED}
	 *          {@link KppLibConstants#CODE_SERVER_RESPONSE_ERROR}
	 *          {@link KppLibConstants#CODE_UNKNOWN}
	 */
	void didFailToRegisterForKppWithError(int errorCode);
}
