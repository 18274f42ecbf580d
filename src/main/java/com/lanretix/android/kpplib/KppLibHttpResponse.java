/*
 * Holds the result of one HTTP exchange: the status code, the raw body text and a system error
 * reason. isSuccess accepts only status 200, and isSystemError compares the code against the
 * connection manager's reserved status value.
 */
package com.lanretix.android.kpplib;

class KppLibHttpResponse {

	private static final String TAG = "KppLibHttpResponse";

	private final int mHttpResponseCode;
	private final String mSystemErrorReason;
	final String mServerResponseData;

	KppLibHttpResponse(int httpResponseCode, String sysErrReason,
			String serverResponseData) {
		mHttpResponseCode = httpResponseCode;
		mServerResponseData = serverResponseData;
		mSystemErrorReason = sysErrReason;
	}

	final boolean isSuccess() {
		return mHttpResponseCode == 200;
	}

	final boolean isSystemError() {
		return mHttpResponseCode == KppLibHttpConnectionManager.SYSTEM_ERROR_HTTP_STATUS;
	}

	final int getHttpResponseCode() {
		return mHttpResponseCode;
	}

	final String getSysErrorReason() {
		return mSystemErrorReason;
	}

}
