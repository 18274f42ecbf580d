/*
 * Wraps a response from the provisioning server and parses its body into a KppServerResponse when
 * asked. getKppServerResponse returns null when the body is null, empty or not valid JSON, so
 * callers must check for null first. The parsed object exposes the status, a numeric code, the
 * version and the message. Its code checks pass the caller's KppLibState to KppLibKppServerCode,
 * because a code's meaning depends on the operation.
 */
package com.lanretix.android.kpplib;

import org.json.JSONException;
import org.json.JSONObject;

final class KppLibHttpResponseFromKpp extends KppLibHttpResponse {

	private static final String TAG = "KppLibHttpResponseFromKpp";

	KppLibHttpResponseFromKpp(int httpResponseCode, String systemErrorReason,
			String serverResponseData) {
		super(httpResponseCode, systemErrorReason, serverResponseData);
	}

	/**
	 * Each call parses the body again, so repeated calls build separate objects.
	 */
	KppServerResponse getKppServerResponse() {
		KppServerResponse ret = null;

		try {
			if (mServerResponseData != null && !mServerResponseData.isEmpty()) {
				ret = new KppServerResponse(mServerResponseData);
			} else {
				KppLibLog.e(TAG, "server response is empty.");
			}
		} catch (LocalException e) {
			KppLibLog.e(TAG, "create KppServerResponse failed.");
		}

		return ret;
	}

	/**
	 * JSONParser.
	 */
	final class KppServerResponse {

		private final String TAG = "KppServerResponse";

		private final String RSP_KEY_STATUS = "status";
		private final String RSP_KEY_CODE = "code";
		private final String RSP_KEY_MESSAGE = "message";

		private final String RSP_VAL_SUCCESS = "success";
		private final String RSP_VAL_ERROR = "error";

		private final String RSP_KEY_VERSION = "ver";

		private JSONObject mResponse;

		private KppServerResponse(String jsonText) throws LocalException {
			try {
				mResponse = new JSONObject(jsonText);
			} catch (JSONException e) {
				throw new LocalException();
			}
		}

		/**
		 * isNull is true both for a missing key and for JSON null, so both "status" and "code"
		 * must carry real values. Status must then be exactly "success" or "error"; for example
		 * {"status":"ok","code":0} fails.
		 */
		boolean isValid() {
			JSONObject object = mResponse;

			if (object.isNull(RSP_KEY_STATUS)) {
				KppLibLog.e(TAG, "no status");
				return false;
			}

			if (object.isNull(RSP_KEY_CODE)) {
				KppLibLog.e(TAG, "no code");
				return false;
			}

			try {
				String status = object.getString(RSP_KEY_STATUS);
				if (status != null) {
					return status.equals(RSP_VAL_SUCCESS)
							|| status.equals(RSP_VAL_ERROR);
				}

			} catch (JSONException e) {
				return false;
			}

			return false;
		}

		/**
		 * Does not check isValid first; a missing status gives false instead of an exception.
		 */
		boolean isSuccess() {
			try {
				return mResponse.getString(RSP_KEY_STATUS).equals(
						RSP_VAL_SUCCESS);
			} catch (JSONException e) {
				return false;
			}
		}

		/**
		 * getString turns numbers into text, so "4111" and 4111 both give 4111. A missing or
		 * non-numeric code gives -1, which matches none of the server code constants.
		 */
		int getCode() {
			try {
				return Integer.parseInt(mResponse.getString(RSP_KEY_CODE));
			} catch (JSONException | NumberFormatException e) {
				KppLibLog.e(TAG, "parse code failed.", e);
			}

			return -1;
		}

		/**
		 * Returns null when "ver" is absent.
		 */
		String getVersion() {
			try {
				return mResponse.getString(RSP_KEY_VERSION);
			} catch (JSONException e) {
				KppLibLog.e(TAG, "ver is not exist.");
			}

			return null;
		}

		/**
		 * Each check reads the code again. The same code can mean different things by state; for
		 * example, 4111 counts only while PROVISION_UPDATING.
		 */
		boolean isDeviceKeyIdNotExist(KppLibState state) {
			return KppLibKppServerCode.isDeviceKeyIdNotExist(state, getCode());
		}

		boolean isConvergence(KppLibState state) {
			return KppLibKppServerCode.isConvergence(state, getCode());
		}

		boolean isAppInfoNotExist(KppLibState state) {
			return KppLibKppServerCode.isAppInfoNotExist(state, getCode());
		}

		boolean isCocoaAccessError(KppLibState state) {
			return KppLibKppServerCode.isCocoaAccessError(state, getCode());
		}

		String getMessage() {
			try {
				return mResponse.getString(RSP_KEY_MESSAGE);
			} catch (JSONException e) {
				KppLibLog.d(TAG, "message is not set.");
			}

			return null;
		}

		@Override
		public String toString() {
			return mResponse.toString();
		}

	}

	/**
	 * JSONParser error.
	 */
	private final class LocalException extends Exception {

	}
}
