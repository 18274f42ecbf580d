/*
 * Deprovisioning request for the KPP closed network: it needs only the common checks and sends the
 * base JSON plus a reserve field.
 */
package com.lanretix.android.kpplib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 母艦KPP閉域網向けのAPIのhttpリクエスト デプロビ用.<br>
 */
class KppLibHttpRequestDeprovi extends KppLibHttpRequestForKpp {
    /** ログ用タグ. */
    private static final String TAG = "KppLibHttpRequestDeprovi";

    /**
     * コンストラクタ.
     *
     * @param deviceKeyID
     * @param packageName
     */
    KppLibHttpRequestDeprovi(String deviceKeyID, String packageName) {
        super(TYPE_DEPROVI, deviceKeyID, packageName);
    }

    @Override
    boolean isValid() {
        // Unlike provisioning, no AUID or device token is required, only a valid type, device key
        // ID and package name.
        return isValidCommon();
    }

    @Override
    JSONObject toJSONObject() {
        JSONObject object = createBaseObject();
        // A null base object passes straight up, and the manager then reports "RequestBodyEmpty".
        if (object == null) {
            return null;
        }
        try {
            // A null reserve is sent as "", so the key is always present.
            object.put(KEY_RESERVE, toBlankStrIfNull(mReserve));
        } catch (JSONException e) {
            KppLibLog.e(TAG, "toJSONObject error", e);
            return null;
        }
        return object;
    }
}
