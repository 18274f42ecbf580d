/*
 * Compile-time settings for the library: the name and version reported to analytics, production
 * and debug endpoints for the KPP and OPO servers, public result codes, push platform version
 * values, retention and retry periods, and logging switches. KppLibAnalyticsManager uses LIB_NAME,
 * LIB_VERSION and the tracker IDs, and picks the debug tracker ID when DEBUG_MODE is true. Because
 * everything is a static final primitive or String, the values are fixed at compile time, and
 * changing a flag means rebuilding.
 */
package com.lanretix.android.kpplib;

/**
 * Define consts for KppLib.
 */
public final class KppLibConstants {

    /** Define constructor private for prohibit create instance. */
    private KppLibConstants(){}

    /**
     * LIB_NAME is set as the tracker's app name and LIB_VERSION as its app version, so analytics
     * hits report these values instead of the host app's.
     */
    static final String LIB_NAME = "KPPライブラリ";
    static final String LIB_NAME_EN = "KppLib";
    static final String LIB_VERSION = "1.3.0";

    // KPPサーバに関するCONST// --------------------------------------------------------------------
    // KPPサーバホスト名
    static final String KPP_SERVER_HOST         = "provisioning.example";
    // KPPサーバファイル名
    static final String KPP_SERVER_FILE         = "/provi/dt";
    // KPPサーバポートナンバ
    static final int KPP_SERVER_PORT            = 9133;
    // KPPサーバホスト名（デバッグ用）
    static final String DEBUG_KPP_SERVER_HOST   = "provisioning-test.example";
    // KPPサーバファイル名（デバッグ用）
    static final String DEBUG_KPP_SERVER_FILE   = "/provi/dt";
    // KPPサーバポートナンバ（デバッグ用)
    static final int DEBUG_KPP_SERVER_PORT      = 9133;
    // KPPサーバのプロトコル
    static final String KPP_SERVER_PROTOCOL     = "https";
    // KPPサーバのプロトコル（デバッグ用）
    static final String DEBUG_KPP_SERVER_PROTOCOL = "https";

    // OPOサーバに関するCONST// --------------------------------------------------------------------
    static final String OPO_SERVER_HOST         = "report.example";
    /**
     * The OPO server listens on 443, the standard HTTPS port, unlike the KPP server's 9133.
     */
    static final String OPO_SERVER_FILE         = "/pushResultReport";
    static final int OPO_SERVER_PORT            = 443;
    static final String DEBUG_OPO_SERVER_HOST   = "report-test.example";
    static final String DEBUG_OPO_SERVER_FILE   = "/pushResultReport";
    static final int DEBUG_OPO_SERVER_PORT      = 443;
    static final String OPO_SERVER_PROTOCOL     = "https";
    static final String DEBUG_OPO_SERVER_PROTOCOL     = "https";

    // KPPサーバProvisioningDTリターンコード
    public static final int CODE_CONNECTION_FAILED         = -2;
    /**
     * Negative and public, so that apps can compare the errorCode given to
     * KppLibCallback.didFailToRegisterForKppWithError against them.
     */
    public static final int CODE_SERVER_RESPONSE_ERROR     = -3;
    public static final int CODE_UNKNOWN                   = -1;


    // KPP関連の設定情報 ------------------------------------------------------------------------
    static final int KPP_VERSION_OUT_OF_SERVICE = 0;
    static final int KPP_VERSION1               = 1;
    /**
     * Analytics is available only when the valid push platform version equals this value.
     */
    static final int KPP_VERSION2               = 2;

    // OPO関連の設定情報 ------------------------------------------------------------------------
    static final String OPO_PUSH_ID_PREFIX      = "OPO_";

    // プリファレンス関連定数/// --------------------------------------------------------------------

    // OPOからのPush通知エントリーの保持本数
    static final int MAX_PUSH_REPORTS           = 5;
    // プロビジョングが有効とみなす期間 30日
    static final long VALIDITY_DAYS_PROVISIONED = 30;
    // OPOからのPush通知エントリーが有効な期間　24時間
    static final long VALIDITY_HOURS_OPO_PUSH   = 24;

    // 接続失敗時にリトライするまで、待ち時間
    static final long WAIT_HOURS_FOR_RETRY      = 1;

    // デバッグ用フラグ// --------------------------------------------------------------------
    /* デバッグログ出力フラグ */
    static final boolean DEBUG_MODE             = false;

    /* Log output level */
    static final boolean LOG_SENSITIVE = DEBUG_MODE;
    /**
     * LOG_SENSITIVE above follows DEBUG_MODE, while verbose output has its own separate switch.
     */
    static final boolean LOG_VERBOSE = false;
    /* デバッグサーバ利用フラグ */
    static final boolean USE_DEBUG_KPP_SERVER   = false;

    /**
     * Error, warning, info and debug output are all switched on.
     */
    static final boolean LOG_ERROR = true;
    static final boolean LOG_WARNING = true;
    static final boolean LOG_INFO = true;
    static final boolean LOG_DEBUG = true;

    // For Google Analytics
    static final String ANALYTICS_TRACKER_ID = "UA-00000000-0";
    /**
     * Both tracker IDs are the same, so switching DEBUG_MODE does not change where hits go.
     */
    static final String DEBUG_ANALYTICS_TRACKER_ID = "UA-00000000-0";
}
