/*
 * Builds the JSON bodies that the connection manager posts to the KPP closed network.
 * createBaseObject writes the version, format, request type, device key ID, package name and a
 * Base64 device-name JSON, and each subclass's toJSONObject adds its own fields. isValidCommon
 * gives subclasses the shared type, key ID and package checks, which the manager runs before
 * asking for the body. Tokens, MDN and reserve are filled in through setters before the request is
 * started. The URL and headers are the same for every KPP request.
 */
package com.lanretix.android.kpplib;

import java.net.MalformedURLException;
import java.net.URL;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIのhttpリクエストを作成するための抽象クラス.<br>
 * 母艦KPP閉域網向けのリクエスト.
 */
abstract class KppLibHttpRequestForKpp extends KppLibHttpRequest {
    /** ログ用のタグ. */
    private static final String TAG = "KppLibHttpRequestForKpp";
    /** リクエスト時のKPPバージョン. */
    private static final String REQUEST_KPP_VER   = "2.0";
    /** リクエスト時の電文タイプ（json）. */
    private static final String REQUEST_TYPE      = "json";
    /** Keyバージョン. */
    private static final String KEY_VER           = "ver";
    /** Keyタイプ. */
    private static final String KEY_TYPE          = "type";
    /** Keyリクエスト. */
    private static final String KEY_REQUEST       = "request";
    /** Key PrimaryキーID(PUBLIC). */
    static final String KEY_PRIMARY = "primary";
    /** Key AUID_TOKEN. */
    static final String KEY_AUID_TOKEN = "kpp_auid_token";
    /** KeyデバイストークンキーID. */
    private static final String KEY_DEVICE_ID      = "device_id";
    /** KeyアプリパッケージID(SecureKeypad用キーアリアス). */
    private static final String KEY_APP_IDS    = "App_IDs";
    /** KeyデバイストークンID. */
    static final String KEY_DEVICE_TOKEN   = "device_token";
    /** KeyデバイスネームID. */
    private static final String KEY_DEVICE_NAME = "device_name";
    /** Key reserveID. */
    static final String KEY_RESERVE        = "reserve";
    /** キーモデルID(DeviceNameエンコード時). */
    private static final String KEY_MODEL         = "model";
    /** KeyOSID(DeviceNameエンコード時). */
    private static final String KEY_OS            = "OS";
    /** KeyライブラリバージョンID(DeviceNameエンコード時). */
    private static final String KEY_LIB           = "lib";
    /** トークン. */
    String mAuidToken;
    /** デバイストークン. */
    String mDeviceToken;
    /** アプリパッケージ名. */
    private final String mPackageName;
    /** デバイストークンキーID. */
    private final String mDeviceKeyID;
    /** MDN. */
    String mMdn;
    /** リザーブフィールド. */
    String mReserve;

    /**
     * コンストラクタ.
     *
     * @param type リクエストタイプ
     * @param deviceKeyID デバイストークンキーID
     * @param packageName アプリパッケージ名
     */
    KppLibHttpRequestForKpp(String type, String deviceKeyID, String packageName) {
        super(type);
        // The key ID and package name are fixed at construction. The remaining fields come from
        // setters.
        mDeviceKeyID = deviceKeyID;
        mPackageName = packageName;
    }

    /**
     * デバイストークンフィールド設定.
     *
     * @param token デバイストークン
     */
    final void setDeviceToken(String token) {
        // The setters only assign values. Checks happen later in the subclass isValid when the
        // request is sent.
        mDeviceToken = token;
    }

    /**
     * 認証トークンフィールド設定.
     *
     * @param token 認証トークン
     */
    final void setAuidToken(String token) {
        mAuidToken = token;
    }

    /**
     * MDNフィールド設定.
     *
     * @param mdn MDN
     */
    final void setMdn(String mdn) {
        mMdn = mdn;
    }

    /**
     * リザーブフィールド設定.
     *
     * @param reserve リザーブ
     */
    final void setReserve(String reserve) {
        mReserve = reserve;
    }

    /**
     * デバイスネームBase64エンコード.<br>
     * JSON文字列をBase64エンコードし返却する.
     *
     * @return Base64エンコードしたデバイスネーム
     */
    private String getEncodeDeviceName() {
        // The device-name JSON holds the model, the OS version and a fixed library version
        // "1.3.0".
        JSONObject deviceName = new JSONObject();
        try {
            deviceName.put(KEY_MODEL, KppLibUtils.getModelName());
            deviceName.put(KEY_OS, KppLibUtils.getOsVersion());
            deviceName.put(KEY_LIB, "1.3.0");
        } catch (JSONException e) {
            KppLibLog.e(TAG, "getEncodeDeviceName error", e);
            return null;
        }
        String deviceNameJson = deviceName.toString();
        if (KppLibConstants.LOG_SENSITIVE) {
            KppLibLog.d(TAG, "DeviceName=" + deviceNameJson);
        }
        // The bytes use the platform default charset before Base64 encoding by KppLibUtils.
        return KppLibUtils.encodeToBase64(deviceNameJson.getBytes());
    }

    /**
     * 基本となるHTTPリクエストのJSONオブジェクトを作成.<br>
     * プロビ・デプロビ・アップデートに共通の情報をJSONオブジェクトに設定する.<br>
     *
     * @return 共通情報を設定したJSONオブジェクト
     */
    final JSONObject createBaseObject() {
        String devName = getEncodeDeviceName();
        // If the device name cannot be built, the whole body is abandoned: null here leads to
        // "RequestBodyEmpty" in the manager.
        if (devName == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        // In Android's org.json, putting a null value removes the key. The manager runs
        // isValidCommon first, which rejects a null key ID or package name before this point.
        try {
            object.put(KEY_VER, REQUEST_KPP_VER);
            object.put(KEY_TYPE, REQUEST_TYPE);
            object.put(KEY_REQUEST, mType);
            object.put(KEY_DEVICE_ID, mDeviceKeyID);
            object.put(KEY_APP_IDS, mPackageName);
            object.put(KEY_DEVICE_NAME, devName);
        } catch (JSONException e) {
            KppLibLog.e(TAG, "toJSONObject error", e);
            return null;
        }
        return object;
    }

    /**
     * ジェイソンオブジェクト生成.<br>
     * 母艦KPP閉域網用
     * @return ジェイソンオブジェクト
     */
    abstract JSONObject toJSONObject();

    /**
     * バリデーションチェック<br>
     * 母艦KPP閉域網用の共通チェック
     * @return チェック結果
     */
    final boolean isValidCommon() {
        // The type is checked first, so an unknown type is logged before any missing-field error.
        if (!isValidType()) {
            return false;
        }

        // Both null and "" are rejected.
        if (mDeviceKeyID == null || mDeviceKeyID.isEmpty()) {
            KppLibLog.e(TAG, "DeviceKeyID is none");
            return false;
        }

        if (mPackageName == null || mPackageName.isEmpty()) {
            KppLibLog.e(TAG, "PackageName is none");
            return false;
        }
        return true;
    }

    /**
     * Typeのバリデーションチェック.
     *
     * @return バリデーション結果
     */
    private boolean isValidType() {
        // This null check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (mType == null) {
            KppLibLog.e(TAG, "Type is none");
            return false;
        }
        // Only provi, deprovi and update pass, so "reporting" can never go through the KPP path.
        switch (mType) {
            case TYPE_PROVI:
            case TYPE_DEPROVI:
            case TYPE_UPDATE:
                break;
            default:
                KppLibLog.e(TAG, "Type is unknown");
                return false;
        }
        return true;
    }

    /**
     * URL取得.
     *
     * @return URL
     */
    @Override
    URL getURL() throws MalformedURLException {
        // A new settings object is made on each call, and the URL is assembled from its protocol,
        // host, port and file.
        KppLibHttpSettingForKpp httpHeader = new KppLibHttpSettingForKpp();
        URL url = new URL(httpHeader.getServerProtocol(),
                httpHeader.getServerHost(),
                httpHeader.getServerPort(),
                httpHeader.getServerFile());
        return url;
    }

    /**
     * リクエストプロパティ設定.<br>
     * 母艦KPP閉域網向け用のリクエストプロパティを設定する<br>
     *
     * @param httpsConnection ヘッダオブジェクト
     */
    @Override
    void setRequestProperties(HttpURLConnection httpsConnection) {
        httpsConnection.setRequestProperty("Accept-Charset", "UTF-8");
        // "Connection: close" asks the server to close the connection after the response.
        httpsConnection.setRequestProperty("Connection","close");
        httpsConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
    }

    /**
     * 母艦KPP閉域網向けリクエストか否か
     * @return true:KPP閉域網向け
     */
    @Override
    boolean isRequestForKpp() {
        // Returning true makes the manager cast to this class to get the JSON body and build a
        // KppLibHttpResponseFromKpp.
        return true;
    }
}
