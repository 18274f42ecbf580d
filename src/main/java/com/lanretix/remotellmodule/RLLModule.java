/*
 * Declares string constants shared by the module: intent actions and extras for location search,
 * lock, unlock and ringer requests. It also names the JSON configuration asset and pairs each
 * config key with its default. RLLConfigManager reads that asset and looks entries up by these
 * keys, so each key must match its JSON field name exactly. The class holds no state and cannot be
 * instantiated.
 */
package com.lanretix.remotellmodule;

public final class RLLModule {

	/**
	 * SM鳴動停止
	 */
	public static final String RLL_MODULE_INTENT_ACTION_STOP_RINGER = "com.lanretix.remotellmodule.ACTION_STOP_RINGER";

	/**
	 * 位置情報検索開始
	 */
	public static final String RLL_MODULE_INTENT_ACTION_SEARCH_LOCATION = "com.lanretix.remotellmodule.ACTION_SEARCH_LOCATION";

	/**
	 * ロック
	 */
	public static final String RLL_MODULE_INTENT_ACTION_LOCK = "com.lanretix.remotellmodule.ACTION_LOCK";

	/**
	 * ロック解除
	 */
	public static final String RLL_MODULE_INTENT_ACTION_UNLOCK = "com.lanretix.remotellmodule.ACTION_UNLOCK";

	/**
	 * 電話番号取得パーミッション要求メッセージ
	 */
	@Deprecated
	public static final String RLL_MODULE_INTENT_EXTRA_PHONE_NUMBER = "com.lanretix.remotellmodule.EXTRA_PHONE_NUMBER";

	/**
	 * 位置情報検索結果受信
	 */
	public static final String RLL_MODULE_INTENT_ACTION_LOCATION_SEARCH_COMPLETED = "com.lanretix.remotellmodule.LOCATION_SEARCH_COMPLETED";

	/**
	 * 位置情報検索開始受信
	 */
	public static final String RLL_MODULE_INTENT_ACTION_LOCATION_SEARCH_STARTED = "com.lanretix.remotellmodule.LOCATION_SEARCH_STARTED";

	/**
	 * 本体鳴動開始
	 */
	public static final String RLL_MODULE_INTENT_ACTION_START_RINGER = "com.lanretix.remotellmodule.ACTION_START_RINGER";

	/**
	 * 本体鳴動結果受信
	 */
	public static final String RLL_MODULE_INTENT_ACTION_RINGER_STOPPED = "com.lanretix.remotellmodule.ACTION_RINGER_STOPPED";

	/**
	 * 本体鳴動開始通知
	 */
	public static final String RLL_MODULE_INTENT_ACTION_RINGER_STARTED = "com.lanretix.remotellmodule.ACTION_RINGER_STARTED";

	/**
	 * SmsBroadcastReceiverのテスト用Intent
	 */
	public static final String RLL_MODULE_INTENT_TEST_REGISTER_DEVICE_ACTION = "com.lanretix.remotellmodule.RLL_MODULE_INTENT_TEST_REGISTER_DEVICE_ACTION";

	/**
	 * WapPushReceiverのテスト用Intent
	 */
	public static final String RLL_MODULE_INTENT_TEST_WAP_PUSH_RECEIVED_ACTION = "com.lanretix.remotellmodule.RLL_MODULE_INTENT_TEST_WAP_PUSH_RECEIVED_ACTION";

	/**
	 * Extra: キャッシュした位置情報の要求
	 */
	public static final String RLL_MODULE_INTENT_EXTRA_LOCATION_CACHE_ONLY = "com.lanretix.remotellmodule.EXTRA_LOCATION_CACHE_ONLY";

	/**
	 * Extra: History ID。送信SMSから取得したもの。
	 */
	public static final String RLL_MODULE_INTENT_EXTRA_HISTORY_ID = "com.lanretix.remotellmodule.EXTRA_HISTORY_ID";

	/**
	 * Extra: パターンロックのパターン文字列。受信SMSから取得
	 */
	public static final String RLL_MODULE_INTENT_EXTRA_LOCK_PIN_CODE = "com.lanretix.remotellmodule.EXTRA_LOCK_PIN_CODE ";


	/* config file */

	public static final String RLL_MODULE_SERVICE_CONFIGURATION_FILENAME = "RLLModuleConfig.json";

	public static final String RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_KEY = "SearchSystemServerURL";
	/**
	 * Taken from RLLConsts.PLIUS_SERVER() when this class initializes, and used by
	 * getRegisterDeviceInfoURL and getNotifyResultURL whenever the config holds no server URL.
	 */
	public static final String RLL_MODULE_SERVICE_CONFIG_SEARCH_SYSTEM_SERVER_URL_DEFAULT = RLLConsts.PLIUS_SERVER();

	public static final String RLL_MODULE_SERVICE_CONFIG_SMS_ALLOW_SELF_ADDRESS_KEY = "SmsAllowSelfAddress";
	/**
	 * Used when the JSON has no SmsAllowSelfAddress entry; a stored value goes through
	 * parseBoolean, so only "true" in any letter case turns it on.
	 */
	public static final boolean RLL_MODULE_SERVICE_CONFIG_SMS_ALLOW_SELF_ADDRESS_DEFAULT = false;

	public static final String RLL_MODULE_SERVICE_CONFIG_SMS_SENDER_ADDRESS_KEY = "SmsSenderAddress";
	/**
	 * Returned by getSmsSenderAddress when the config has no SmsSenderAddress entry; it is kept as
	 * text, so its leading zeros are preserved.
	 */
	public static final String RLL_MODULE_SERVICE_CONFIG_SMS_SENDER_ADDRESS_DEFAULT = "00020010005";

	public static final String RLL_MODULE_CONFIG_RINGER_FILENAME_KEY = "RingerFilename";
	public static final String RLL_MODULE_CONFIG_RINGER_FILENAME_DEFAULT = "ringer.mp3";

	public static final String RLL_MODULE_CONFIG_RINGER_SECONDS_KEY = "RingerSeconds";
	/**
	 * Read through getConfigIntValue, this and the other int settings below need plain integer
	 * text such as "60"; other text throws instead of falling back to the default.
	 */
	public static final int    RLL_MODULE_CONFIG_RINGER_SECONDS_DEFAULT = 60;

	public static final String RLL_MODULE_CONFIG_LOCATION_SEARCH_OPT_OUT_PREF_KEY = "LocationSearchOptOutPrefKey";
	public static final String RLL_MODULE_CONFIG_LOCATION_SEARCH_OPT_OUT_PREF_DEFAULT = "opt_out_preference";

	public static final String RLL_MODULE_CONFIG_LOCATION_TIMEOUT_KEY = "SearchLocationTimeoutSeconds";
	public static final int    RLL_MODULE_CONFIG_LOCATION_TIMEOUT_DEFAULT = 25;

	public static final String RLL_MODULE_CONFIG_LOCATION_RECENTLY_AVAILABLE_SECONDS_KEY = "RecentlyLocationAvailableSeconds";
	public static final int    RLL_MODULE_CONFIG_LOCATION_RECENTLY_AVAILABLE_SECONDS_DEFAULT = 0;

	/**
	 * Only constants live here, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private RLLModule() {
		// Hidden constructor.
	}
}
