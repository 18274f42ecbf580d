/*
 * Wraps a response from the report server and parses its body into an OpoServerResponse when
 * asked; a null, empty or malformed body gives null. Every field is read through one private
 * getString helper that turns a missing key into null, so no accessor throws. Unlike the
 * provisioning response, validity requires "ver" instead of "code", and the error code stays a
 * string.
 */
package com.lanretix.android.kpplib;

import org.json.JSONException;
import org.json.JSONObject;

final class KppLibHttpResponseFromOpo extends KppLibHttpResponse {

	private static final String TAG = "KppLibHttpResponseFromOpo";

	KppLibHttpResponseFromOpo(int httpStatusCode, String systemErrorReason,
			String serverResponseData) {
		super(httpStatusCode, systemErrorReason, serverResponseData);
	}

	OpoServerResponse getOpoServerResponse() {
		OpoServerResponse ret = null;

		try {
			if (mServerResponseData != null && !mServerResponseData.isEmpty()) {
				ret = new OpoServerResponse(mServerResponseData);
			} else {
				KppLibLog.e(TAG, "server response is empty.");
			}
		} catch (LocalException e) {
			KppLibLog.e(TAG, "create OpoServerResponse failed.");
		}

		return ret;
	}

	/**
	 * JSONParser.
	 */
	final class OpoServerResponse {

		private final String TAG = "OpoServerResponse";

		private final String RSP_KEY_STATUS = "status";
		private final String RSP_KEY_VER = "ver";
		private final String RSP_KEY_CODE = "code";
		private final String RSP_KEY_MESSAGE = "message";

		private final String RSP_VAL_SUCCESS = "success";
		private final String RSP_VAL_ERROR = "error";

		private final String RSP_KEY_CONTENT = "content";

		private JSONObject mResponse;

		private OpoServerResponse(String jsonText) throws LocalException {
			try {
				mResponse = new JSONObject(jsonText);
			} catch (JSONException e) {
				throw new LocalException();
			}
		}

		/**
		 * For example, {"status":"error","ver":"1"} passes even with no code or message.
		 */
		boolean isValid() {
			JSONObject object = mResponse;

			if (object.isNull(RSP_KEY_STATUS)) {
				KppLibLog.e(TAG, "no status");
				return false;
			}

			if (object.isNull(RSP_KEY_VER)) {
				KppLibLog.e(TAG, "no ver");
				return false;
			}

			String resStatus = getString(RSP_KEY_STATUS);
			if (resStatus != null) {
				return resStatus.equals(RSP_VAL_SUCCESS)
						|| resStatus.equals(RSP_VAL_ERROR);
			}

			return false;
		}

		boolean isSuccess() {
			String status = getString(RSP_KEY_STATUS);
			return status != null && status.equals(RSP_VAL_SUCCESS);
		}

		String getVersion() {
			return getString(RSP_KEY_VER);
		}

		String getMessage() {
			return getString(RSP_KEY_MESSAGE);
		}

		String getContent() {
			return getString(RSP_KEY_CONTENT);
		}

		String getErrorCode() {
			return getString(RSP_KEY_CODE);
		}

		@Override
		public String toString() {
			return mResponse.toString();
		}

		/**
		 * A missing key is logged only at debug level. Non-string values come back as their text
		 * form.
		 */
		private String getString(String key) {
			try {
				return mResponse.getString(key);
			} catch (JSONException e) {
				KppLibLog.d(TAG, "[" + key + "] is not set.");
			}

			return null;
		}
	}

	/**
	 * JSONParser error.
	 */
	private final class LocalException extends Exception {

	}
}
