/*
 * Collects shared constants: a server base URL, a permission name, PIN and history ID lengths,
 * two-character service type codes, per-operation result code strings, notification channel
 * identifiers, and XML element and attribute names. It holds no state and no logic beyond
 * returning the URL.
 */
package com.lanretix.remotellmodule;

public final class RLLConsts {

	/**
	 * LOG and FLAG_DEBUG_BUILD are constant false, so any branch that tests either of them never
	 * runs.
	 */
	public static final boolean LOG = false;

    /**
     * Returned from a method rather than a literal field, so fields initialized from it, such as
     * the default server URL in RLLModule, get their value at class initialization instead of
     * being inlined as compile-time constants.
     */
    public static String PLIUS_SERVER() {
        return "https://android.locate.example";
    }

    public static final String PERMISSION_RLL_MODULE = "com.lanretix.remotellmodule.permission.USE_REMOTELL";

	public static final String RLL_SERVICE_NAME = "hunshitsu";

	public static final int RLL_LOCK_PIN_CODE_LENGTH = 4;

	public static final int RLL_DEVICE_OPERATION_HISTORY_ID_LENGTH = 19;

	public static final String RLL_SEPARATE_CODE = "/";

	// サービスタイプが属性の場合

	public static final String RLL_SERVICE_TYPE_LOCATION_REQUEST = "01";

	/**
	 * Service types are the two-character codes 01 to 04, matching RLL_SERVICE_TYPE_LENGTH of 2.
	 */
	public static final String RLL_SERVICE_TYPE_LOCK_REQUEST = "02";

	public static final String RLL_SERVICE_TYPE_UNLOCK_REQUEST = "03";

	public static final String RLL_SERVICE_TYPE_RINGER_REQUEST = "04";

	// サービスタイプ

	public static final int RLL_SERVICE_TYPE_LENGTH = 2;

	//　MyauアプリのPackageName
	public static final String PACKAGE_MY_AU_APP = "com.lanretix.cs.app001";

	// 端末の位置情報サーチ処理結果コード

	public static final String RLL_RESULT_CODE_LOCATION_SUCCESS = "DPOS20001";

	/**
	 * In every result group here, the codes named for success (and location updating) carry 2
	 * after the four-letter prefix, and timeout, denial, opt-out, restriction and error codes
	 * carry 5.
	 */
	public static final String RLL_RESULT_CODE_LOCATION_UPDATING = "DPOS20002";

	public static final String RLL_RESULT_CODE_LOCATION_OPT_OUT = "DPOS50001";

	public static final String RLL_RESULT_CODE_LOCATION_TIME_OUT = "DPOS50002";

	public static final String RLL_RESULT_CODE_LOCATION_RESTRICTED = "DPOS50003";

	public static final String RLL_RESULT_CODE_LOCATION_DENIED = "DPOS50004";

	public static final String RLL_RESULT_CODE_LOCATION_UNKNWON_ERROR = "DPOS50005";

	// 本体ロック処理結果コード

	public static final String RLL_RESULT_CODE_LOCK_SUCCESS_NOT_PASS_UPDATED_NFC_SUCCESS = "DLOC20001";

	/**
	 * Lock codes pair one of four lock outcomes with one of three NFC outcomes, giving twelve
	 * codes from DLOC20001 to DLOC50006.
	 */
	public static final String RLL_RESULT_CODE_LOCK_SUCCESS_NOT_PASS_UPDATED_NFC_UNSUPPORTED = "DLOC20002";

	public static final String RLL_RESULT_CODE_LOCK_SUCCESS_NOT_PASS_UPDATED_NFC_DENIED = "DLOC20003";

	public static final String RLL_RESULT_CODE_LOCK_SUCCESS_NFC_SUCCESS = "DLOC20004";

	public static final String RLL_RESULT_CODE_LOCK_SUCCESS_NFC_UNSUPPORTED = "DLOC20005";

	public static final String RLL_RESULT_CODE_LOCK_SUCCESS_NFC_DENIED = "DLOC20006";

	public static final String RLL_RESULT_CODE_LOCK_DENIED_NFC_SUCCESS = "DLOC50001";

	public static final String RLL_RESULT_CODE_LOCK_DENIED_NFC_UNSUPPORTED = "DLOC50002";

	public static final String RLL_RESULT_CODE_LOCK_DENIED_NFC_DENIED = "DLOC50003";

	public static final String RLL_RESULT_CODE_LOCK_UNKNOWN_ERROR_NFC_SUCCESS = "DLOC50004";

	public static final String RLL_RESULT_CODE_LOCK_UNKNOWN_ERROR_NFC_UNSUPPORTED = "DLOC50005";

	public static final String RLL_RESULT_CODE_LOCK_UNKNOWN_ERROR_NFC_DENIED = "DLOC50006";

	// 本体ロック解除処理結果コード

	public static final String RLL_RESULT_CODE_UNLOCK_SUCCESS_NOT_PASS_UPDATED = "DUNL20001";

	/**
	 * Unlock codes follow the same split: two success variants numbered 2xxxx, and denied and
	 * unknown error numbered 5xxxx.
	 */
	public static final String RLL_RESULT_CODE_UNLOCK_SUCCESS = "DUNL20002";

	public static final String RLL_RESULT_CODE_UNLOCK_DENIED = "DUNL50001";

	public static final String RLL_RESULT_CODE_UNLOCK_UNKNOWN_ERROR = "DUNL50002";

	// 本体鳴動サービスの結果コード

	public static final String SM_RESULT_CODE_RINGER_SUCCESS = "DRUM20001";

	/**
	 * Ringer codes use an SM_ prefix instead of RLL_, so a search for RLL_RESULT_CODE_ does not
	 * find them.
	 */
	public static final String SM_RESULT_CODE_RINGER_FAILURE = "DRUM50001";

	// リクエストID（端末情報パーミッション）
	public static final int REQUEST_ID_CALL_PHONE_PERMISSION_GRANT = 1;
	
	//for debug build
	public static final boolean FLAG_DEBUG_BUILD = false;

	/**
	 * The name is the label users see in the system notification settings, while Android
	 * identifies the channel by its ID, so changing the ID yields a separate channel with fresh
	 * user settings.
	 */
	public static final String NOTIFICATION_CHANNEL_NAME = "紛失対策サービス通知";
	public static final String NOTIFICATION_CHANNEL_ID = "remotellmodule_channel_id";


	// XML element names
	public static final String RLL_XML_ELEMENT_NAME_MODEL = "model";

	/**
	 * Element and attribute names are exact lowercase strings, so editing one changes the XML
	 * field it names.
	 */
	public static final String RLL_XML_ELEMENT_NAME_MDN = "mdn";

	public static final String RLL_XML_ELEMENT_NAME_REQUEST = "request";

	public static final String RLL_XML_ELEMENT_NAME_SERVICE_TYPE = "service_type";

	public static final String RLL_XML_ELEMENT_NAME_OPERATION_TIME = "operation_time";

	public static final String RLL_XML_ELEMENT_NAME_RESULT = "device_result";

	public static final String RLL_XML_ELEMENT_NAME_LOCATION = "location";

	public static final String RLL_XML_ELEMENT_NAME_LOCATION_TIME = "loctime";

	public static final String RLL_XML_ELEMENT_NAME_HISTORY_ID = "device_operation_history_id";

	// XML element names - 緯度、経度、誤差
	public static final String RLL_XML_ELEMENT_NAME_LATITUDE = "latitude";

	public static final String RLL_XML_ELEMENT_NAME_LONGITUDE = "longitude";

	public static final String RLL_XML_ELEMENT_NAME_ACCURACY = "accuracy";

	// XML attribute names

	public static final String RLL_XML_ATTRIBUTE_IF_VERSION = "if_version";

	public static final String RLL_XML_ATTRIBUTE_IF_TYPE = "type";
}
