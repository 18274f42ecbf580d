/*
 * Holds shared constants in one holder class that cannot be instantiated. It covers integer codes
 * for login state, screens, tabs, permission requests, error states and analytics slots. It also
 * covers string keys for storing and passing values, URLs and URL schemes, query parameter name
 * and value pairs, and server status codes, with one nested group for a family of status codes. No
 * method computes anything and no state changes. Every value is a compile-time constant, so javac
 * copies it into each class that reads it, and a changed value reaches a caller only once that
 * caller is recompiled.
 */
package jp.bravovel.wallet.common;

/**
 * 定数管理クラス
 */
public final class WalletConstants {

    /**
     * 未ログイン状態
     */
    public static final int NO_LOGIN = 1;

    /**
     * ログイン状態
     */
    public static final int LOGIN = 0;

    /**
     * 本会員
     */
    public static final int FAMILY_TYPE_HNN = 0;

    /**
     * システム関連
     */

    /**DB名*/
    public static final String SYS_DB_NAME = "wallet.sqlite3";

    /**DBバージョン*/
    public static final int SYS_DB_VERSION = 35;

    /**文字列区切り「;」*/
    public static final String SYS_STR_SQL_DELIMITER_SEMICOLON = ";";

    /**文字列区切り「/」*/
    public static final String SYS_STR_SLASH = "/";

    /**SQLの最小文字数*/
    public static final int SYS_SQL_MIN_LENGTH = 14;

    /**SQL文末尾の降順指定文字列*/
    public static final String SYS_STR_SQL_ORDER_DESC = " desc";

    /**日時フォーマット*/
    public static final String DATE_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";

    /**
     * デフォルト値
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * The defaults differ by type. The int and long defaults are -1, not the 0 of DEFAULT_VALUE
     * above, so 0 stays a real value where -1 marks "not set". A check written as value ==
     * DEFAULT_VALUE_INT therefore treats 0 as present.
     */
    public static final boolean DEFAULT_VALUE_BOOLEAN = false;
    public static final int DEFAULT_VALUE_INT = -1;
    public static final long DEFAULT_VALUE_LONG = -1L;
    public static final String DEFAULT_VALUE_STR = "";

    /**
     * トップ画面の遷移を判断するキー
     */
    public static final String DEALS_START_ACTIVITY = "DEALS_START_ACTIVITY";

    /**
     * For each key constant below, only the string value takes part in a lookup. Renaming the
     * field changes nothing at run time, but editing the quoted text makes it a different key from
     * any value already written under the old text.
     */
    public static final String KEY_LAST_PAGE = "lastPage";

    public static final String KEY_SHOULD_CURRENT_TAB_UPDATE = "shouldCurrentTabUpdate";

    public static final String KEY_SCHEME = "scheme";

    public static final String IS_SCHEMA = "isSchema";

    public static final String IS_FROM_PAYOUT = "isFromPayout";

    //from831_832_campaign_adgene_disableに対応
    public static final String CAMPAIGN_ADGENE_DISABLE = "from831_832_campaign_adgene_disable";

    /**
     * Several keys spell their text differently from their field names, for example
     * REPRO_ZIPCODE_ENABLED against "repro_zipcode_enabled" in lower case. Callers must use the
     * constant rather than retyping the field name as a literal.
     */
    public static final String POINT_PROGRAM_BANNER_ENABLED = "point_program_banner_enabled";
    public static final String REPRO_ZIPCODE_ENABLED = "repro_zipcode_enabled";

    public static final String SIDEMENU_ADGENE_DISABLE = "sidemenu_adgene_disable";

    public static final String NOTIFICATION_INDEX = "NOTIFICATION_INDEX";
    /**
     * The stored text here is "LastDisplayedNoticationID", which is not spelled like the field
     * name. Any code that builds the key by hand from the field name would look up a different
     * key.
     */
    public static final String LAST_DISPLAYED_NOTIFICATIONID = "LastDisplayedNoticationID";

    public static final String SHOP_NEW_WEBVIEW_DISABLE = "shop_new_webview_disable";

    public static final String MANIFEST_AGREEMENT = "manifest_agreement";

    public static final String DOM_STORAGE_ENABLE = "dom_storage_enable_android";

    public static final String AUTH_TOKEN_TYPE = "bravovel_url";

    public static final String SECURE_EXPANSION = "3dsecure_expansion";

    /**
     * The trailing slash lets a relative path be appended directly. Concatenating WALLET_TOP_URL
     * with "a/b" yields the top URL followed by a/b, with no doubled or missing separator.
     */
    public static final String WALLET_TOP_URL = "https://wallet.walletapp.example/";

    /**
     * This value contains .* wildcards. String.equals would match only this exact text, so it
     * works as a pattern only through a regular expression API such as String.matches, where each
     * unescaped dot also matches any single character.
     */
    public static final String WALLET_GEO_REQ_URL = "https://.*walletapp.example/.*";

    /**
     * Unlike the wildcard entry above, these two are plain scheme-and-host strings with no path,
     * no trailing slash and no pattern syntax.
     */
    public static final String WALLET_GEO_REQ_QUICPAY_URL = "https://www.quicpay.jp";

    public static final String WALLET_GEO_REQ_SHUFOO_URL = "https://s.shufoo.net";

    public static final String POINT_SCREEN_DISPLAY_FLG = "point_screen_display_flg";

    public static final String COCOA_URL = "https://connect.walletapp.example";

    /**
     * These are two limits paired with the keys below. The on-web-view limit of 20 is twice the
     * plain limit of 10, and each limit has its own storage key for its count and for its expiry.
     */
    public static final int COCOA_ACCESS_COUNT = 10;

    public static final int COCOA_ACCESS_COUNT_ON_WEBVIEW = 20;

    public static final String KEY_COCOA_ACCESS_COUNT = "cocoaAccessCount";

    public static final String KEY_COCOA_ACCESS_COUNT_ON_WEB_VIEW = "cocoaAccessCountOnWebView";

    /**
     * This is a long, unlike the int counts above. Keeping it long avoids int overflow if it is
     * added to another long value, such as a millisecond timestamp.
     */
    public static final long COCOA_ACCESS_EXPIRES = 60000;

    public static final String KEY_COCOA_ACCESS_EXPIRES = "cocoaAccessExpires";

    public static final String KEY_COCOA_ACCESS_EXPIRES_ON_WEB_VIEW = "cocoaAccessExpiresOnWebView";

    /**
     * The charge and balloon keys come in threes with the suffixes _au, _uq and _open. A caller
     * picks one by that suffix, so a new variant needs a new key in each of the three families.
     */
    public static final String AU_PAY_CARD_CHARGE_ENABLED_AU = "au_pay_card_charge_enabled_au";
    public static final String AU_PAY_CARD_CHARGE_ENABLED_UQ = "au_pay_card_charge_enabled_uq";
    public static final String AU_PAY_CARD_CHARGE_ENABLED_OPEN = "au_pay_card_charge_enabled_open";
    public static final String AU_PAY_CARD_BALLOON_REGISTERED_ENABLED_AU =
            "au_pay_card_balloon_registered_enabled_au";
    public static final String AU_PAY_CARD_BALLOON_REGISTERED_ENABLED_UQ =
            "au_pay_card_balloon_registered_enabled_uq";
    public static final String AU_PAY_CARD_BALLOON_REGISTERED_ENABLED_OPEN =
            "au_pay_card_balloon_registered_enabled_open";
    public static final String AU_PAY_CARD_BALLOON_UNREGISTERED_ENABLED_AU =
            "au_pay_card_balloon_unregistered_enabled_au";
    public static final String AU_PAY_CARD_BALLOON_UNREGISTERED_ENABLED_UQ =
            "au_pay_card_balloon_unregistered_enabled_uq";
    public static final String AU_PAY_CARD_BALLOON_UNREGISTERED_ENABLED_OPEN =
            "au_pay_card_balloon_unregistered_enabled_open";
    /**
     * This is a name and value pair: a query built from the two constants reads name=1. The
     * version is kept as the string "1", so it is appended as text without any number formatting.
     */
    public static final String AU_PAY_DEEP_LINK_VER_QUERY_PARAMETER_NAME = "aupay_deeplink_ver";
    public static final String AU_PAY_DEEP_LINK_VERSION = "1";
    public static final String AU_PAY_CAMPAIGN_COUPON_ID = "au_pay_campaign_coupon_id";

    /**
     * This is the single ellipsis character, not three periods. Its String length is 1, which
     * matters when text is cut to a character limit and the mark is added.
     */
    public static final String MARK_DOTTED_LINE = "…";

    /**
     * 店舗一覧画面用のエラー状態
     */
    public static final int DEALS_SHOP_LIST_ERROR_GPS_OFF = 0;
    /**
     * The shop list error states run from 0 to 4 with no gaps and no repeats. A new state must
     * take an unused value, or a switch over these codes could not tell two states apart.
     */
    public static final int DEALS_SHOP_LIST_ERROR_LOCATION = 1;
    public static final int DEALS_SHOP_LIST_ERROR_NOT_EXIST = 2;
    public static final int DEALS_SHOP_LIST_ERROR_NETWORK = 3;
    public static final int DEALS_SHOP_LIST_ERROR_PERMISSION = 4;

    public static final String KEY_NOTIFICATION_INDEX = "notificationIndex";
    /**
     * These keys carry the pieces of one push message (title, text, URL, image and transition
     * type) as separately named entries. Sender and receiver must use the same constants for each
     * field to arrive.
     */
    public static final String TRANSITION_TYPE_FROM_PUSH_NOTIFICATION = "transitionTypeFromPushNotification";
    public static final String NOTIFICATION_TITLE_FROM_PUSH = "notificationTitleFromPush";
    public static final String NOTIFICATION_TEXT_FROM_PUSH = "notificationTextFromPush";
    public static final String INFO_OUT_URL_FROM_PUSH = "infoOutUrlFromPush";
    public static final String IMAGE_URL_FROM_PUSH = "imageUrlFromPush";
    public static final String KEY_TAB_ID_WHEN_COMPLETE_CHARGE_PAGE =
            "tabIdWhenCompleteChargePage";

    public static final String KEY_POINT_SOKYU_READED_TEXT = "pointSokyuuReadedText";
    public static final String KEY_AD_ID = "advertisingID";
    public static final String KEY_AD_OPT_OUT = "advertisingOptOutEnabled";
    public static final String KEY_AD_ID_SYNCED = "advertisingIDSynced";
    /**
     * The advertising keys are separate entries for the identifier, the opt-out flag and whether
     * the identifier was synced, so each is read and written on its own.
     */
    public static final String KEY_ID_SYNC_STATUS = "idSyncStatus";                                 // ID連携ステータス

    public static final String REQUEST_CODE_VERIFY = "YOUR_REQUEST_CODE_VERIFY";
    public static final String REQUEST_KEY_VERIFY = "YOUR_REQUEST_KEY_VERIFY";
    public static final String REQUEST_KEY_PRODUCTION = "YOUR_REQUEST_KEY_PRODUCTION";
    public static final String REQUEST_CODE_PRODUCTION = "YOUR_REQUEST_CODE_PRODUCTION";

    /**キャンペーンID*/
    public static final String CAMPAIGN_ID = "campaignId";

    /**キャンペーンIDのクエリパラメータ名*/
    public static final String CAMPAIGN_ID_QUERY_PARAMETER_NAME = "campaign_id";

    public static final String KEY_LAST_WOWMA_LAUNCH_DATE_TIME = "last_wowma_launch_date_time";

    /**
     * Timeout codes are strings, so they must be compared with equals against "0" or "998".
     * Comparing with the int 0, or with ==, against text parsed from a response would not match.
     */
    public static final String HTTP_RESPONSE_CODE_TIMEOUT = "0";

    public static final String CODEISY_HTTP_CODE_TIMEOUT = "998";
    public static final String CODEISY_HTTP_RESPONSE_CODE_TIMEOUT = "0";

    public static final String KEY_UPDATE_DATE = "UpdateDate";

    public static final String POINT_HISTORY_PARAMETER = "2";
    /**
     * Together with the value "2" above, this forms the query pair history=2. Both parts are
     * strings, so they join without conversion.
     */
    public static final String POINT_HISTORY_QUERY_PARAMETER_NAME = "history";

    public static final String RECOMMEND_ENABLED = "1to1_recommend_enabled";

    public static final String RECOMMEND_STAGE_TITLE_ENABLED = "1to1_recommend_stage_title_enabled";

    /**
     * Permissions
     */
    public static final int REQUEST_CONTACTS = 0;
    /**
     * The permission request codes 0 to 3 are distinct and non-negative, so the code returned with
     * a permission result identifies which of the four requests it answers.
     */
    public static final int REQUEST_LOCATION = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_STORAGE = 3;

    public static final String KEY_INTRO_USABLE_SHOP_IMAGE_URL = "introUsableShopImageUrl";
    public static final String KEY_INTRO_EASY_USABLE_SHOP_IMAGE_URL = "introEasyUsableShopImageUrl";

    public static final String CARD_STATUS = "CARD_STATUS";
    public static final String LOGIN_STATUS = "LOGIN_STATUS";
    public static final String POPUP_TITLE_JUDGE_ZANDAKA = "zandaka";
    public static final String POPUP_TITLE_JUDGE_POINT = "point";

    public static final String OPO_AUTH_TOKEN_TYPE = "accesstoken user_opo_service";
    /**
     * Both access token error codes are four-digit strings. The success and error markers that
     * follow are lower-case words, so matching them against a response is case-sensitive under
     * String.equals.
     */
    public static final String OPO_ACCESS_TOKEN_ILLEGAL_CODE = "1001";
    public static final String OPO_ACCESS_TOKEN_EXPIRED_CODE = "1002";
    public static final String OPO_RESPONSE_ERROR = "error";
    public static final String OPO_RESPONSE_SUCCESS = "success";
    public static final String KEY_PUSH_OPO_HASH_TOKEN = "pushOPOHashToken";
    public static final String KEY_PUSH_OPO_ACCESS_TOKEN = "pushOPOAccessToken";
    public static final String KEY_PUSH_OPO_PERMISSION = "pushOPOPermission";
    /**
     * Each push kind uses two-digit, zero-padded text from "01" to "06". A kind read as "1" or as
     * the int 1 would not equal any of them.
     */
    public static final String OPO_ACCESS_TOKEN_GETCODE = "@FLV";
    public static final String REFRESH_VTKT_STATUS = "RefreshVTKTStatus";
    public static final String KEY_USAGE_HISTORY_REQUEST_DATE = "requestDate";

    /**push通知URLキー*/
    public static final String KEY_PUSH_URL = "pushUrl";

    /**
     * push通知タイトルキー
     */
    public static final String KEY_PUSH_TITLE = "pushTitle";

    /**
     * push通知キーポイント キャンペーン
     */
    public static final String KEY_PUSH_OPTOUT_CAMPAIGN = "pushOptoutCampaign";

    /**
     * push通知キーポイント メンテナンス
     */
    public static final String KEY_PUSH_OPTOUT_MAINTENANCE = "pushOptoutMaintenance";

    /**
     * push通知キーポイント キーポイント
     */
    public static final String KEY_PUSH_OPTOUT_POINT = "pushOptoutPoint";

    /**push選択項目サウンド*/
    public static final String KEY_PUSH_SOUND = "pushSound";

    /**push選択項目バイブレーション*/
    public static final String KEY_PUSH_VIBRATE = "pushVibrate";

    /**push選択項目受信に有無*/
    public static final String KEY_PUSH_RECEIVE = "pushReceive";

    /**
     * push通知詳細の表示スタイルキー
     */
    public static final String KEY_PUSH_STYLE = "pushStyle";

    /** push通知の表示スタイル：ステータスバー */
    public static final int PUSH_STYLE_STATUS_BAR = 0;

    /** push通知の表示スタイル：ダイアログ */
    public static final int PUSH_STYLE_DIALOG = 1;

    /** pushダイアログのサウンドキー */
    public static final String PUSH_DIALOG_SOUND = "pushDialogSound";

    /** pushダイアログのバイブレーションキー */
    public static final String PUSH_DIALOG_VIBRATION = "pushDialogVibration";

    /**
     * OPOプッシュ種別-ポイント(取得)
     */
    public static final String OPO_PUSH_KIND_POINTS_GET = "06";

    /**キャンペーンのカラーコード*/
    public static final String CAMPAIGN_COLOR_CODE = "campaignColorCode";

    /** OPOプッシュ種別-ポイント */
    public static final String OPO_PUSH_KIND_POINTS1 = "01";

    /** OPOプッシュ種別-ポイント */
    public static final String OPO_PUSH_KIND_POINTS2 = "02";

    /** OPOプッシュ種別-ポイント */
    public static final String OPO_PUSH_KIND_POINTS3 = "03";

    /** OPOプッシュ種別-キャンペーン */
    public static final String OPO_PUSH_KIND_CAMPAIGN = "04";

    /** OPOプッシュ種別-メンテナンス */
    public static final String OPO_PUSH_KIND_MAINTENANCE = "05";

    public static final String KEY_PONTA_LINK_FINISH_FLAG = "key_ponta_link_finish_flag";

    public static final String KEY_POINT_BADGE_DISPLAY_FLG_BY_POINT_PUSH = "point_badge_display_flg_by_point_push";

    public static final String KEY_MASK_BALANCE = "key_mask_balance";

    /** 遷移先スキーム */
    public static final String SCHEME_HTTP = "http://";
    /**
     * The http and https entries include the "://" separator, so a startsWith test on them checks
     * the whole scheme. The custom entries below carry both a scheme and a host, so a prefix test
     * on them also selects one destination.
     */
    public static final String SCHEME_HTTPS = "https://";
    public static final String SCHEME_NOTIFICATION_DETAIL = "auwallet://detail";
    public static final String SCHEME_CAMPAIGN_FROM_PUSH = "auwallet://campaign";
    public static final String SCHEME_CHARGE_FROM_PUSH = "auwallet://charge";
    public static final String SCHEME_FLYER_MY_AREA_FROM_PUSH = "auwallet://point-chirashi";
    public static final String SCHEME_HISTORY_FROM_PUSH = "auwallet://card-meisai";
    public static final String SCHEME_MOVIE_REWARD_FROM_PUSH = "auwallet://point-movie";
    public static final String SCHEME_OTOKU_FROM_PUSH = "auwallet://otoku";
    public static final String SCHEME_POINT_FROM_PUSH = "auwallet://point-meisai";
    public static final String SCHEME_PREPAID_ZANDAKA_FROM_PUSH = "auwallet://prepaid-zandaka";

    /** バージョンアップ遷移先 */
    public static final String VER_UP_URL = "https://id.walletapp.example/id/assign/wallet/apps.html";
    public static final String VER_UP_AST_URL = "auonemkt://download?id=7412310000001";

    public static final String KEY_ID_SYNC_REQUEST_TYPE = "idSyncRequestType";

    /**
     * The ID sync status keys are separate entries, one general and one for the virtual card
     * status, so updating one leaves the other's stored value unchanged.
     */
    public static final String KEY_ID_SYNC_STATUS_FOR_PONTA_VIRTUAL_CARD = "idSyncStatusForPontaVirtualCard";

    public static final String KEY_APP_DURING_STARTUP = "DuringStartup";

    public static final String KEY_OS_CHECK_64 = "os_check_64";

    /**
     * This prefix ends in an underscore so a suffix can be appended directly. For example, the
     * prefix followed by "30" gives "os_ver_30", which is one key per suffix.
     */
    public static final String KEY_OS_VER_PREFIX = "os_ver_";

    /* サーバーから取得する規約バージョン */
    public static final String KEY_SERVER_AGREEMENT_VERSION = "agreementVersion";

    /* ユーザーが同意した最新バージョン */
    public static final String APPROVAL_AGREEMENTVER = "ApprovalAgreementVersion";

    /**
     * The agreement version keys keep two values apart: the version the server reports and the
     * latest version the user approved. Comparing the two is how a difference between them can be
     * detected.
     */
    public static final String AGREE_TYPE = "AGREE_TYPE";

    /* サーバーエラーコードの保存キー */
    public static final String GET_CARDUSAGE_SERVER_ERRORCODE = "GetCardUsageDetailServerErrorCode";
    public static final String GET_EASY_PAY_SERVER_ERRORCODE = "GetKantanChargeableServerErrorCode";
    /**
     * These three keys each store a server error code for a different request, so an error saved
     * for one request does not overwrite the code saved for another.
     */
    public static final String GET_TOP_SCREEN_ERRORCODE = "GetTopScreenErrorCode";
    /**
     * メンテナンス
     */
    public static final String BRULEE_RESULT_CODE_MAINTENANCE = "30";

    public static final String KEY_NEED_PUSH_SETTING_SEND_TO_GA_FOR_1707_AT_ONCE = "need_push_setting_send_to_ga_for_1707_at_once";

    /*レビューPopup評価依頼回数デフォルト値*/
    public static final int REVIEW_COUNT_DEFAULT_VALUE = 1;

    /*起動回数*/
    public static final int NUMBER_OF_STARTS_FOR_REVIEW_COUNT = 50;

    public static final String KEY_USAGE_HIST_GRAPH_TAB = "usageHistGraphTab";
    public static final String KEY_USAGE_HIST_GRAPH_TYPE = "usageHistGraphType";
    /**
     * Each usage history view setting has its own key: tab, graph type and target month.
     */
    public static final String KEY_USAGE_HIST_SOKYU_TARGET_MONTH = "usageHistSokyuuTargetMonth";

    /* 遡及種別 */
    public static final int SOKYUU_TYPE_TOP_PREPAID = 2;
    /**
     * The retroactive types are not contiguous: the group uses 2, 4, 5, 6, 7, 9, 10 and 11. The
     * values 1, 3 and 8 are not taken by this group, and a new type must not repeat any value
     * already used.
     */
    public static final int SOKYUU_TYPE_USAGE_HIST = 4;
    public static final int SOKYUU_TYPE_USAGE_HIST_BUSINESS = 5;
    public static final int SOKYUU_TYPE_USAGE_HIST_CATEGORY = 6;
    public static final int SOKYUU_TYPE_USAGE_HIST_BRAND = 7;
    public static final int SOKYUU_TYPE_TOP_CREDIT = 9;
    public static final int SOKYUU_TYPE_TOP_EASY_PAY = 10;
    public static final int SOKYUU_TYPE_POINT_STAR = 11;

    /* アプリのバッジ数 */
    public static final String KEY_APP_BADGE_COUNT = "app_badge_count";

    public static final String KEY_DISPLAYED_PUSH_SETTING_DIALOG = "displayedPushSettingDialog";

    /**
     * These keys are independent entries, one per feature, so enabling one does not change any
     * other. The name and version pair in this block forms myna_point=1 in a query.
     */
    public static final String CHARGE_BANK_TYPE = "chargeBankType";
    public static final String MYNA_POINT_ENABLE = "myna_point_enable";
    public static final String MYNA_POINT_CREDIT_ENABLED = "myna_point_credit_enabled";
    public static final String MYNA_POINT_QUERY_PARAMETER_NAME = "myna_point";
    public static final String MYNA_POINT_VERSION = "1";
    public static final String AUTO_CHARGE_SETTING_FOR_ALL_USER_ENABLED = "auto_charge_setting_for_all_user_enabled";
    public static final String LAWSON_ATM_CHARGE_ENABLE = "lawson_atm_charge_enabled";
    public static final String HOME_AUTO_CHARGE_LAYOUT_ENABLED = "auto_charge_control_enabled";
    public static final String HOME_AUTO_CHARGE_MAINTENANCE = "auto_charge_maintenance";
    public static final String LAWSON_EXPLANATION1_DISPLAY = "lawson_explanation1_display";
    public static final String SEVEN_EXPLANATION1_DISPLAY = "seven_explanation1_display";
    public static final String POINT_EXPIRATION_LINK = "point_expiration_link_enable";

    public static final String KEY_EASY_PAY_INFO_TYPE = "easyPayInfoType";
    public static final String KEY_EASY_PAY_CREDIT_GROUP = "easyPayCreditGroup";
    public static final String KEY_EASY_PAY_LIMIT_AMT = "easyPayLimitAmt";
    public static final String KEY_EASY_PAY_AGREEMENT_VER = "easyPayAgreementVer";
    /**
     * The easy pay keys store the type, credit group, limit amount and agreement version under
     * separate names. The agreement type key sits beside them as a separate key.
     */
    public static final String KEY_AGREEMENT_TYPE = "agreementType";

    /** 表示ページ：プリペイド */
    public static final int PAGE_PREPAID = 0;
    /** 表示ページ：クレジット */
    public static final int PAGE_CREDIT = 1;
    /** 表示ページ：かんたん決済 */
    public static final int PAGE_KANTAN = 2;

    /** 遷移先種別 */
    public static final int MOVE_DISPLAY = 1;
    public static final int MOVE_EASY_PAY = 2;

    /**
     * This shares the range of the move types above and takes 3, so it stays distinct from
     * MOVE_DISPLAY (1) and MOVE_EASY_PAY (2).
     */
    public static final int PAYOUT_TUTORIAL = 3;

    public static final String LAST_INVALIDPOINT_CHECKDATE = "LastInvalidPointCheckDate";

    //成功コード
    public static final String PUDDING_STATUS_CODE_SUCCESS = "PUD100000";
    //履歴なしの成功コード
    public static final String PUDDING_STATUS_CODE_SUCCESS_NO_HISTORY = "PUD200000";

    public static final String DEALS_PAGE_ID_KEY = "DEALS_PAGE_ID_KEY";
    /**
     * The page IDs 0 to 2 go with the DEALS_PAGE_ID_KEY entry just above. The action bar layout
     * value 0 below goes with its own key in the same way.
     */
    public static final int DEALS_PAGE_ID_POINT = 0;
    public static final int DEALS_PAGE_ID_USAGE = 1;
    public static final int DEALS_PAGE_ID_DEALS = 2;

    public static final String DEALS_PAGE_POINT_PAGE_ACTIONBAR_LAYOUT = "DEALS_PAGE_POINT_PAGE_ACTIONBAR_LAYOUT";
    public static final int DEALS_PAGE_POINT_PAGE_CLOSE_AND_TITLE = 0;

    //Activity種別キー
    public static final int GET_ACTIVITY_USER_LOGIN = 0;
    /**
     * The activity type values run from 0 to 3, with no gaps and no repeats.
     */
    public static final int GET_ACTIVITY_WALLET_MAIN = 1;
    public static final int GET_ACTIVITY_CHARGE_TOP = 2;
    public static final int GET_ACTIVITY_DEALS_TOP = 3;

    public static final String KEY_MINI_APP_PUSH_SETTING_DIALOG_FLAG = "key_mini_app_push_setting_dialog_flag";
    public static final String KEY_REPRO_CONTROL_GROUP_FLAG = "key_repro_control_group_flag";

    public static final String WEBVIEW_NEW_WINDOW = "webview_new_window";

    public static final String MINIAPP_NEW_WINDOW = "miniapp_new_window";

    /**
     * A member interface declared in a class is implicitly static, and its fields are implicitly
     * public static final, so the modifiers written inside are redundant. The success codes start
     * with S and the error codes start with E, and all of them are six-character strings.
     */
    public interface FROZEN_STATUS_CODE {

        /**
         * 通信成功
         */
        public static final String SUCCESS = "S00001";

        /**
         * 処理対象のデータが存在しない場合<br>
         */
        public static final String NO_RESULT = "S00002";

        /**
         * パラメータ異常
         */
        public static final String PARAM_ERROR = "E10010";

        /**
         * DBアクセス異常
         */
        public static final String DB_ERROR = "E10020";

        /**
         * 内部コネクタ異常
         */
        public static final String INQUIRY_ERROR = "E10030";

        /**
         * ロック異常
         */
        public static final String LOCK_ERROR = "E10200";

        /**
         * システムエラー
         */
        public static final String SYSTEM_ERROR = "E90010";

        /**
         * メンテナンスエラー
         */
        public static final String MAINTENANCE_ERROR = "E60010";

        /**
         * ポイント獲得できません
         */
        public static final String LACKING_STAMP_ERROR = "E10070";

        /**
         * ゲーム期間外
         */
        public static final String GAME_EXPIRED_ERROR = "E10080";

        /**
         * 法人会員
         */
        public static final String CORPORATION_ERROR = "E10090";

        /**
         * Pointプログラム会員には未加入エラー
         */
        public static final String NO_POINT_PROGRAM_MEMBER_ERROR = "E10100";
    }

    /**
     * アップデート確認結果
     */
    public static final String UPDATE_CHECK_RET = "UPDATE_CHECK_RET";

    /** カスタムディメンションのキー */
    public static final int CUSTOM_DIMENSION_KEY = 20;
    /**
     * Each custom dimension uses its own slot number: 13, 14 and 20 through 24. A new dimension
     * must take an unused number, or two values would be written to the same slot.
     */
    public static final int CUSTOM_DIMENSION_KEY_LOGOUT = 13;
    public static final int CUSTOM_DIMENSION_KEY_SIGN_UP_CAMPAIGN = 14;
    public static final int CUSTOM_DIMENSION_KEY_CHARGE_USER_STATUS = 21;
    public static final int CUSTOM_DIMENSION_KEY_CHARGE_JBANK_STATUS = 22;
    public static final int CUSTOM_DIMENSION_KEY_AUTO_CHARGE_SETTINGS = 23;
    public static final int CUSTOM_DIMENSION_KEY_QR_COUPON_BANNER = 24;

    /** 位置情報の保存キー */
    public static final String KEY_APP_LOCATION_LATITUDE = "locationLatitude";
    /**
     * Latitude and longitude are stored under separate keys, so one position takes two reads and
     * two writes.
     */
    public static final String KEY_APP_LOCATION_LONGITUDE = "locationLongitude";

    /** 便利機能：スマートローン */
    public static final String CONVENIENT_TITLE_KEY_SMART_LOAN = "smartloan";
    /**
     * The host part of this URL is the same text as the title key above, "smartloan".
     */
    public static final String CONVENIENT_URL_KEY_SMART_LOAN = "aupay://smartloan";

    public static final int INFO_NEWFLG_NEW = 1;
    /**
     * This flag uses 1 for new and 0 for old, which is the opposite of the login codes at the top
     * of the class, where 0 means logged in. Each must be checked against its own constants.
     */
    public static final int INFO_NEWFLG_OLD = 0;

    public static final String GA_CXA_TARGETING = "_targeting";
    /**
     * The separator is three pipe characters. In regular expression APIs such as String.split, the
     * pipe is the alternation operator, so literal splitting on this text needs Pattern.quote. The
     * prefix below ends in "://", so a label can be appended directly after it.
     */
    public static final String CXA_LABEL_SEPARATOR = "|||";
    public static final String CXA_PREFIX = "event_auwallet://";

    public static final String USER_TYPE_HNN = "本会員";
    public static final String USER_TYPE_KZK = "家族会員";
    /**
     * The two-line variant is the same text with a "\n" after the first part. String.equals
     * between this entry and USER_TYPE_ALL_TWO_LINE is therefore false.
     */
    public static final String USER_TYPE_ALL = "本会員と家族会員";

    //一部改行表示する場合は以下を使う
    public static final String USER_TYPE_ALL_TWO_LINE = "本会員と\n家族会員";

    public static final String EASY_PAY_TYPE_ALL = "1";
    public static final String EASY_PAY_TYPE_CHARGEABLE = "2";
    /**
     * The easy pay types are the strings "1", "2" and "3", so they must be compared as text and
     * not as numbers.
     */
    public static final String EASY_PAY_TYPE_AGREEMENT = "3";

    //ショートカット起動
    public static final String KEY_APP_SHORTCUT_START = "shortcut_start";

    /**
     * Being private, together with the class being final, means no instance or subclass can be
     * created from outside. The super() call only runs Object's constructor.
     */
    private WalletConstants() {
        super();
    }
}
