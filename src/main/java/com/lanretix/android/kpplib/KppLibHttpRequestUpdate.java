/*
 * Builds and checks the body of an "update" request to the provisioning server, on top of the
 * shared request base. isValid runs the common checks and then requires a non-empty device token.
 * toJSONObject adds the encrypted MDN, the token and the reserve field to the base object, and
 * returns null if the base object is null or any put fails.
 */
package com.lanretix.android.kpplib;

import org.json.JSONException;
import org.json.JSONObject;

class KppLibHttpRequestUpdate extends KppLibHttpRequestForKpp {

	private static final String TAG = "KppLibHttpRequestUpdate";

	KppLibHttpRequestUpdate(String deviceKeyID, String packageName) {
		super("update", deviceKeyID, packageName);
	}

	@Override
	boolean isValid() {
		if (!isValidCommon() ) {
			return false;
		}

		if (mDeviceToken == null || mDeviceToken.isEmpty()) {
			KppLibLog.e(TAG, "DeviceToken is none");
			return false;
		}

		return true;
	}

	@Override
	JSONObject toJSONObject() {
		JSONObject jsonObject = createBaseObject();
		if (null == jsonObject) {
			return null;
		}

		try {
			jsonObject.put("primary",
					toBlankStrIfNull(KppLibCrypto.encrypt(mMdn)));
			jsonObject.put("device_token", mDeviceToken);
			jsonObject.put("reserve", toBlankStrIfNull(mReserve));
			return jsonObject;
		} catch (JSONException e) {
			KppLibLog.e(TAG, "toJSONObject error", e);
			return null;
		}
	}
}
