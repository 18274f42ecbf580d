/*
 * Provisioning request for the KPP closed network: besides the common checks, it requires an AUID
 * token and a device token, and adds the encrypted MDN, both tokens and the reserve to the base
 * JSON.
 */
package com.lanretix.android.kpplib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 母艦KPP閉域網向けのAPIのhttpリクエスト プロビ用.<br>
 */
class KppLibHttpRequestProvi extends KppLibHttpRequestForKpp {
    /** ログ用タグ. */
    private static final String TAG = "KppLibHttpRequestProvi";

    /**
     * コンストラクタ.
     *
     * @param deviceKeyID
     * @param packageName
     */
    KppLibHttpRequestProvi(String deviceKeyID, String packageName) {
        super(TYPE_PROVI, deviceKeyID, packageName);
    }

    @Override
    boolean isValid() {
        // The common checks run first, so type, key ID and package errors are reported before
        // token errors.
        if (!isValidCommon()) {
            return false;
        }
        // Both tokens must be non-null and non-empty; either one missing stops the send with
        // "InvalidParameter".
        if (mAuidToken == null || mAuidToken.isEmpty()) {
            KppLibLog.e(TAG, "AuidToken is none");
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
        JSONObject object = createBaseObject();
        if (object == null) {
            return null;
        }
        try {
            // The MDN is encrypted by KppLibCrypto. A null result is sent as "", so "primary" is
            // always present.
            object.put(KppLibHttpRequestForKpp.KEY_PRIMARY, toBlankStrIfNull(KppLibCrypto.encrypt(mMdn)));
            // The tokens are written without wrapping, because isValid has already ensured they
            // are non-empty.
            object.put(KppLibHttpRequestForKpp.KEY_AUID_TOKEN, mAuidToken);
            object.put(KppLibHttpRequestForKpp.KEY_DEVICE_TOKEN, mDeviceToken);
            object.put(KppLibHttpRequestForKpp.KEY_RESERVE, toBlankStrIfNull(mReserve));
        } catch (JSONException e) {
            KppLibLog.e(TAG, "toJSONObject error", e);
            return null;
        }
        return object;
    }
}
