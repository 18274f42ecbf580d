/*
 * Holds fixed string keys in one place so that screen values (the FIELD_ constants) and event
 * values (EVENT_, split by name into CATEGORY, ACTION and LABEL groups) are spelled the same
 * everywhere they are used. The class has no methods and no mutable state, and every member is a
 * public static final String set from a literal. Under the Java language rules each one is
 * therefore a constant variable, so a class that uses one fixes the value when that class is
 * compiled, and changing a value here needs those classes rebuilt. Values are told apart by exact,
 * case-sensitive text, so case, underscores, parentheses and the Japanese characters must be kept
 * as written.
 */
package jp.bravovel.wallet.common;

/**
 * No constructor is declared, so Java supplies the default public no-argument one; every field is
 * static, so callers read the keys through the class name and never need an instance.
 */
public class GACXAConstants {
    // ログイン系
    public static final String FIELD_PRE_LOGIN_TOP = "Top(Pre-Login)";
    /**
     * Loading is the bare form; the two values after it add a parenthesised suffix naming the
     * badge state, so the three are distinct keys and not aliases of each other.
     */
    public static final String FIELD_LOADING = "Loading";
    public static final String FIELD_LOADING_APP_ICON_BADGE_ON = "Loading(AppIconBadgeOn)";
    public static final String FIELD_LOADING_APP_ICON_BADGE_OFF = "Loading(AppIconBadgeOff)";
    // 利用規約画面系
    public static final String FIELD_PPM_CONTRACT_TOP = "利用規約画面";
    // 新WebChrome系
    public static final String FIELD_NEW_CHARGE_CHROME_CONFIG = "PV_New_Charge_Chrome_Config";
    /**
     * The Chrome keys come in FIELD/EVENT pairs where the FIELD value carries a "PV_" prefix and
     * the EVENT value does not, for example "PV_New_Charge_Chrome_Attention" against
     * "New_Charge_Chrome_Attention"; rename both halves together.
     */
    public static final String FIELD_NEW_CHARGE_CHROME_ATTENTION = "PV_New_Charge_Chrome_Attention";
    public static final String FIELD_NEW_CHARGE_CHROME_DOWNLOAD_1 = "PV_New_Charge_Chrome_Download1";
    public static final String FIELD_NEW_CHARGE_CHROME_DOWNLOAD_2 = "PV_New_Charge_Chrome_Download2";
    public static final String EVENT_NEW_CHARGE_CHROME_ATTENTION = "New_Charge_Chrome_Attention";//左上×押下
    public static final String EVENT_NEW_CHARGE_CHROME_DOWNLOAD_1 = "New_Charge_Chrome_Download1";//tb_cancel_button押下
    public static final String EVENT_NEW_CHARGE_CHROME_DOWNLOAD_2 = "New_Charge_Chrome_Download2";//「Google Chrome」ダウンロード押下
    public static final String EVENT_NEW_CHARGE_CHROME_CONFIG = "New_Charge_Chrome_Config";//「アプリを選択」押下
    public static final String EVENT_NEW_CHARGE_CHROME_CONFIG_CANCEL = "New_Charge_Chrome_Config_Cancel";//「キャンセル」押下
    /**
     * Each _CANCEL value is its base event value with "_Cancel" appended, so
     * "New_Charge_Chrome_Download1" becomes "New_Charge_Chrome_Download1_Cancel".
     */
    public static final String EVENT_NEW_CHARGE_CHROME_DOWNLOAD_1_CANCEL = "New_Charge_Chrome_Download1_Cancel";//No押下
    public static final String EVENT_NEW_CHARGE_CHROME_DOWNLOAD_2_CANCEL = "New_Charge_Chrome_Download2_Cancel";//戻る押下

    // WebView_Push
    public static final String FIELD_WEB_VIEW_PUSH = "WebView_Push";
    // プッシュ表示系
    public static final String FIELD_PUSH_IMPRESSION_DIALOG = "Push_Impression_Dialog";
    /**
     * The three Push_Impression_ values share a prefix and differ only in the last segment
     * (Dialog, AppIconBadge, Notification); FIELD_PUSH_NOTIFICATION leaves out the Impression
     * segment and is a separate key.
     */
    public static final String FIELD_PUSH_IMPRESSION_APP_ICON_BADGE = "Push_Impression_AppIconBadge";
    public static final String FIELD_PUSH_IMPRESSION_NOTIFICATION = "Push_Impression_Notification";
    public static final String FIELD_PUSH_NOTIFICATION = "Push_Notification";
    /**
     * The dialog and notification values carry the same trailing remark but stay distinct through
     * their Dialog and Notification suffixes.
     */
    public static final String EVENT_PUSH_CT_DIALOG = "Push_CT_Dialog";//プッシュCT押下
    public static final String EVENT_PUSH_CT_NOTIFICATION = "Push_CT_Notification";//プッシュCT押下

    // カテゴリキー
    public static final String EVENT_CATEGORY_PPM_CLICK = "【click】利用規約画面";
    /**
     * Apart from the first category, which reuses the Japanese screen text of
     * FIELD_PPM_CONTRACT_TOP behind a bracketed "【click】" prefix, the category values are single
     * English words.
     */
    public static final String EVENT_CATEGORY_ANOTHER_APP = "AnotherApp";
    public static final String EVENT_CATEGORY_BROWSE = "Browse";
    public static final String EVENT_CATEGORY_ACTION = "Action";
    public static final String EVENT_CATEGORY_LOGIN = "Login";
    // ラベルキー
    public static final String EVENT_LABEL_ON = "On";
    /**
     * "On"/"Off" here and "ON"/"OFF" in the UPPER variants differ only in case; String.equals is
     * case-sensitive, so swapping one constant for the other yields a different key.
     */
    public static final String EVENT_LABEL_OFF = "Off";
    public static final String EVENT_LABEL_UPPER_ON = "ON";
    public static final String EVENT_LABEL_UPPER_OFF = "OFF";
    /**
     * These labels are Japanese literals, and javac has to read the source in the encoding it was
     * saved in (set through its -encoding option or the build), otherwise they compile to
     * different characters and no longer match.
     */
    public static final String EVENT_LABEL_CAMPAIGN = "キャンペーン";
    public static final String EVENT_LABEL_POINT = "ポイント";
    // 利用規約同意系
    public static final String EVENT_PPM_CONTRACT_AGREE = "同意する";
    /**
     * The disagree and personal-data values begin with FIELD_PPM_CONTRACT_TOP's text plus an
     * underscore, while the agree value just above is a bare phrase without that prefix.
     */
    public static final String EVENT_PPM_CONTRACT_DISAGREE = "利用規約画面_×閉じ";
    /**
     * The parenthesised part spells the toggle direction, (OFF→ON) here and (ON→OFF) on the next
     * line, with the arrow character part of each literal.
     */
    public static final String EVENT_PPM_CONTRACT_USE_PERSONAL_DATA_ON = "利用規約画面_パーソナルデータの利用(OFF→ON)";
    public static final String EVENT_PPM_CONTRACT_USE_PERSONAL_DATA_OFF = "利用規約画面_パーソナルデータの利用(ON→OFF)";
    // 設定系
    public static final String EVENT_LABEL_MAINTENANCE = "メンテナンス";
    /**
     * Despite the PPM in its name this value is ASCII, unlike the Japanese contract values, while
     * EVENT_LABEL_MAINTENANCE just before it is Japanese.
     */
    public static final String EVENT_PPM_SETTINGS_PRIVACY = "Settings_Privacy";
    public static final String EVENT_LABEL_DIALOG = "Dialog";
    // ID連携系
    public static final String FIELD_ID_SYNC_LICENSE = "IDSyncLicense";
    /**
     * The "<base>_Push" form here recurs in DealsPoint_Push, DealsUsage_Push, GoodValue_Push,
     * InformationDetail_Push, ChargeAfter_Push, Charge_Push and Zandaka_Push, each a separate key
     * from its base value.
     */
    public static final String FIELD_TOP_PUSH = "Top_Push";
    /**
     * Accept and NotAccept differ only by the inserted "Not"; a check for the prefix "IDSync"
     * would match both of them and FIELD_ID_SYNC_LICENSE as well.
     */
    public static final String EVENT_ACTION_ID_SYNC_ACCEPT = "IDSyncAccept";
    public static final String EVENT_ACTION_ID_SYNC_NOT_ACCEPT = "IDSyncNotAccept";
    // チャージへ
    public static final String EVENT_ACTION_EXECUTE = "Execute";
    //ファミリー情報系
    public static final String EVENT_ACTION_FAMILY_MEMBER = "FamilyMember";
    // ローカル通知系
    public static final String FIELD_CHARGE_AFTER = "ChargeAfter";
    /**
     * ChargeAfter is the base value; the _Update and _Push variants and every
     * EVENT_ACTION_CHARGE_AFTER_ key in this block add a segment after "ChargeAfter_", so the
     * whole block shares that prefix.
     */
    public static final String FIELD_CHARGE_AFTER_UPDATE = "ChargeAfter_Update";
    public static final String FIELD_CHARGE_AFTER_PUSH = "ChargeAfter_Push";
    public static final String EVENT_ACTION_CHARGE_AFTER_SETTING_AUTO_CHARGE = "ChargeAfter_SettingAutoCharge";
    public static final String EVENT_ACTION_CHARGE_AFTER_CHARGE_HISTORY = "ChargeAfter_ChargeHistory";
    public static final String EVENT_ACTION_CHARGE_AFTER_DETAIL_REMITTANCE_AND_PAYOUT = "ChargeAfter_DetailRemittanceAndPayout";
    /**
     * Several ChargeAfter_ actions repeat charge-screen actions declared further down without the
     * prefix, e.g. "ChargeAfter_OtherBank" against EVENT_ACTION_OTHER_BANK's "OtherBank"; the two
     * sets are separate strings.
     */
    public static final String EVENT_ACTION_CHARGE_AFTER_OTHER_BANK = "ChargeAfter_OtherBank";
    public static final String EVENT_ACTION_CHARGE_AFTER_JIBUN_BANK = "ChargeAfter_JibunBank";
    public static final String EVENT_ACTION_CHARGE_AFTER_EASY_ACCOUNT = "ChargeAfter_EasyAccount";
    public static final String EVENT_ACTION_CHARGE_AFTER_CREDIT_CARD = "ChargeAfter_CreditCard";
    public static final String EVENT_ACTION_CHARGE_AFTER_CHARGEABLE_AMOUNT_CONFIRM = "ChargeAfter_ChargeableAmountConfirm";
    public static final String EVENT_ACTION_CHARGE_AFTER_BREAKDOWN_EXPLANATION = "ChargeAfter_BreakdownExplanation";
    /**
     * WALLET stays in capitals, and the value is EVENT_ACTION_WALLET_POINT's "WALLETPoint" with
     * "ChargeAfter_" in front.
     */
    public static final String EVENT_ACTION_CHARGE_AFTER_WALLET_POINT = "ChargeAfter_WALLETPoint";
    /**
     * This second Chrome block repeats the New_Charge_Chrome block with "New_" removed, for
     * instance "PV_Charge_Chrome_Config" against "PV_New_Charge_Chrome_Config", so the two
     * families never collide.
     */
    public static final String FIELD_CHARGE_CHROME_CONFIG = "PV_Charge_Chrome_Config";
    public static final String FIELD_CHARGE_CHROME_ATTENTION = "PV_Charge_Chrome_Attention";
    public static final String FIELD_CHARGE_CHROME_DOWNLOAD_1 = "PV_Charge_Chrome_Download1";
    public static final String FIELD_CHARGE_CHROME_DOWNLOAD_2 = "PV_Charge_Chrome_Download2";
    public static final String EVENT_CHARGE_CHROME_ATTENTION = "Charge_Chrome_Attention";//左上×押下
    public static final String EVENT_CHARGE_CHROME_DOWNLOAD_1 = "Charge_Chrome_Download1";//tb_cancel_button押下
    public static final String EVENT_CHARGE_CHROME_DOWNLOAD_2 = "Charge_Chrome_Download2";//「Google Chrome」ダウンロード押下
    public static final String EVENT_CHARGE_CHROME_CONFIG = "Charge_Chrome_Config";//「アプリを選択」押下
    public static final String EVENT_CHARGE_CHROME_CONFIG_CANCEL = "Charge_Chrome_Config_Cancel";//「キャンセル」押下
    /**
     * As in the New_ block, each cancel value is the base event value plus "_Cancel".
     */
    public static final String EVENT_CHARGE_CHROME_DOWNLOAD_1_CANCEL = "Charge_Chrome_Download1_Cancel";//No押下
    public static final String EVENT_CHARGE_CHROME_DOWNLOAD_2_CANCEL = "Charge_Chrome_Download2_Cancel";//戻る押下
    // APP起動パターン
    public static final String EVENT_ACTION_LAUNCH_PATTERN = "Launch_Pattern";
    public static final String EVENT_LABEL_STATUS_BAR = "StatusBar";

    // GACの項目名を設定
    public static final String EVENT_CHARGE_HISTORY = "ChargeHistory";
    /**
     * FIELD_CHARGE_HISTORY and EVENT_CHARGE_HISTORY hold the same text "ChargeHistory", so the
     * string alone cannot show which role it came from; only the constant chosen at the call site
     * does.
     */
    public static final String FIELD_CHARGE_HISTORY = "ChargeHistory";
    public static final String FIELD_PAYMENT_HISTORY = "PaymentHistory";
    public static final String FIELD_PAYOUT_HISTORY = "PayoutHistory";

    /**
     * Each Pulldown_ value is the matching history FIELD value with "Pulldown_" in front, so
     * "PaymentHistory" becomes "Pulldown_PaymentHistory".
     */
    public static final String EVENT_PULL_DOWN_CHARGE_HISTORY = "Pulldown_ChargeHistory";
    public static final String EVENT_PULL_DOWN_PAYMENT_HISTORY = "Pulldown_PaymentHistory";
    public static final String EVENT_PULL_DOWN_PAYOUT_HISTORY = "Pulldown_PayoutHistory";


    // 通知系
    public static final String EVENT_ACTION_NOTIFICATION_1707 = "1707";
    /**
     * The notification actions from here on are lowerCamelCase ("notificationSetting") or a single
     * word ("Change"), unlike the CamelCase actions elsewhere, and must be matched with that exact
     * case.
     */
    public static final String EVENT_ACTION_NOTIFICATION_CHANGE = "Change";
    public static final String EVENT_ACTION_NOTIFICATION_SETTING = "notificationSetting";
    public static final String EVENT_ACTION_NOTIFICATION_SWITCH = "notificationSwitch";
    public static final String EVENT_ACTION_NOTIFICATION_SOUND = "notificationSound";
    public static final String EVENT_ACTION_NOTIFICATION_VIBRATION = "notificationVibration";
    public static final String EVENT_ACTION_NOTIFICATION_STYLE = "notificationStyle";

    // 商品種別
    public static final String EVENT_ACTION_SHOP_GENRE = "ShopGenre";

    /**
     * These AlertPopup_Charge_ actions share their last segment with the AlertPopup_NotCharged_
     * fields further down but differ in the middle segment (Charge versus NotCharged), so they are
     * distinct keys.
     */
    public static final String EVENT_ACTION_ALERT_POPUP_CHARGE_EASY_ACCOUNT = "AlertPopup_Charge_EasyAccount";
    public static final String EVENT_ACTION_ALERT_POPUP_CHARGE_CREDIT_CARD = "AlertPopup_Charge_CreditCard";

    public static final String EVENT_ACTION_GO_ID_SYNC = "GoIDSync";
    /**
     * "License" is the tail of FIELD_ID_SYNC_LICENSE's "IDSyncLicense", so a suffix match on
     * "License" would hit both values.
     */
    public static final String FIELD_LICENSE = "License";

    // ETC
    public static final String EVENT_ACTION_Android_INVALID_OPO_CT = "Android_InvalidOpoCT";

    // ポップアップ内容AMP解析タグ
    public static final String EVENT_ACTION_KANTAN_DISP_POPUP = "KantanDispPopup";

    // トップ画面のポップアップ内容
    public static final String FIELD_POPUP = "Popup";
    /**
     * Popup_Zandaka extends FIELD_POPUP with an underscore segment, the same base-plus-suffix form
     * as the other Popup_ values such as Popup_Recommend_Verup.
     */
    public static final String FIELD_POPUP_ZANDAKA = "Popup_Zandaka";

    // ポイント画面
    public static final String FIELD_DEALS_POINT = "DealsPoint";
    // ポイント画面のポイント獲得のアピールカードエリア
    public static final String FIELD_DEALS_POINT_APPEAL = "DealsPoint_Appeal";

    // いってんポイントタグ
    public static final String FIELD_POINT_BADGE_ON = "Top(PointBadgeOn)";
    /**
     * The badge state sits inside the parentheses after "Top", so these two values differ from
     * each other only in the final On or Off.
     */
    public static final String FIELD_POINT_BADGE_OFF = "Top(PointBadgeOff)";

    // ポップアップ系
    public static final String FIELD_ALERT_POPUP_NOT_CHARGED_EASY_ACCOUNT = "AlertPopup_NotCharged_EasyAccount";
    /**
     * Both values share "AlertPopup_NotCharged_" and end in the EasyAccount or CreditCard segment
     * that also names payment actions elsewhere in this class.
     */
    public static final String FIELD_ALERT_POPUP_NOT_CHARGED_CREDIT_CARD = "AlertPopup_NotCharged_CreditCard";

    // bonus画面
    public static final String FIELD_CHIRASHI_BONUS = "Chirashi_Bonus";
    /**
     * Chirashi_Bonus_Scheme adds "_Scheme" to FIELD_CHIRASHI_BONUS, the same form
     * FIELD_DOUGA_BONUS_SCHEME uses for the Douga values.
     */
    public static final String FIELD_CHIRASHI_BONUS_SCHEME = "Chirashi_Bonus_Scheme";
    /**
     * This value, FIELD_CHIRASHI_GET_POINT and FIELD_CHIRASHI_SHUFOO_ERROR end in an underscore,
     * while FIELD_DOUGA_BONUS_ERROR and FIELD_DOUGA_GET_POINT do not; the underscore is part of
     * the value, so any text a caller joins to it follows directly after it.
     */
    public static final String FIELD_CHIRASHI_BONUS_ERROR = "Chirashi_Bonus_error_";
    // bonus→point
    public static final String FIELD_CHIRASHI_POINT_FAILURE = "Chirashi_Point_Failure";
    // point画面
    public static final String FIELD_CHIRASHI_GET_POINT = "Chirashi_GetPoint_";
    // shufoo系
    public static final String FIELD_CHIRASHI_SHUFOO_ERROR = "Chirashi_Shufoo_error_";
    // endcard詳細
    public static final String EVENT_CHIRASHI_SYOUSAI = "Chirashi_Syousai";
    // endcardチラシみるボタン
    public static final String EVENT_CHIRASHI_WATCH = "Chirashi_Watch";
    // endcardチラシ変更
    public static final String EVENT_CHIRASHI_CHANGE = "Chirashi_Change";
    // point画面OKボタン
    public static final String EVENT_CHIRASHI_POINT_OK = "Chirashi_Point_OK";
    // point画面リトライボタン
    public static final String EVENT_CHIRASHI_POINT_RETRY = "Chirashi_Point_Retry";
    // point画面閉じるボタン
    public static final String EVENT_CHIRASHI_POINT_CLOSE = "Chirashi_Point_Close";

    // bonus画面
    public static final String FIELD_DOUGA_BONUS = "Douga_Bonus";
    /**
     * The Douga bonus values follow the Chirashi ones, but the error value has no trailing
     * underscore and a further "_setting" variant exists only on this side.
     */
    public static final String FIELD_DOUGA_BONUS_SCHEME = "Douga_Bonus_Scheme";
    public static final String FIELD_DOUGA_BONUS_ERROR = "Douga_Bonus_error";
    /**
     * The value is FIELD_DOUGA_BONUS_ERROR's text with "_setting" added in lower case.
     */
    public static final String FIELD_DOUGA_BOUNUS_ERROR_SETTING = "Douga_Bonus_error_setting";

    // cocoa
    public static final String EVENT_COCOA_ACCESS_WEBVIEW_FINISHED = "CocoaAccessWebViewFinished";
    /**
     * The Cocoa values are single CamelCase tokens with no underscore, unlike the
     * underscore-separated Douga and Chirashi values around them.
     */
    public static final String EVENT_COCOA_ACCESS_VTKT_EXPIRED = "CocoaAccessVtktExpired";
    public static final String EVENT_COCOA_ACCESS_HNY_ERROR = "CocoaAccessHNYError";
    public static final String EVENT_COCOA_ACCESS_LOGOUT = "CocoaAccessLogout";

    // bonus→point
    public static final String FIELD_DOUGA_POINT_FAILURE = "Douga_Point_Failure";
    // point画面
    public static final String FIELD_DOUGA_GET_POINT = "Douga_GetPoint";
    public static final String FIELD_DOUGA_COUNT_DOWN = "Douga_CountDown";

    // douga→stamp
    public static final String FIELD_DOUGA_STAMP_FAILURE = "Douga_Stamp_Failure";
    /**
     * This value ends in lower-case "error" like the bonus error values, while the failure values
     * use a capitalised "Failure".
     */
    public static final String FIELD_DOUGA_VAMP_ERROR = "Douga_Vamp_error";

    // stamp画面
    public static final String FIELD_DOUGA_PLAY_BUTTON_VALID = "Douga_PlayButton_Valid";
    /**
     * Valid and Invalid differ only by "In" on the last segment, so a test such as
     * endsWith("Valid") would match both values.
     */
    public static final String FIELD_DOUGA_PLAY_BUTTON_INVALID = "Douga_PlayButton_Invalid";

    // endcard詳細
    public static final String EVENT_DOUGA_SYOUSAI = "Douga_Syousai";
    // endcard再生ボタン
    public static final String EVENT_DOUGA_PLAY = "Douga_Play";
    // point画面OKボタン
    public static final String EVENT_DOUGA_POINT_OK = "Douga_Point_OK";
    // douga画面リトライボタン
    public static final String EVENT_DOUGA_POINT_RETRY = "Douga_Point_Retry";
    // douga画面閉じるボタン
    public static final String EVENT_DOUGA_POINT_CLOSE = "Douga_Point_Close";

    // douga画面リトライボタン
    public static final String EVENT_DOUGA_STAMP_RETRY = "Douga_Stamp_Retry";
    // douga画面閉じるボタン
    public static final String EVENT_DOUGA_STAMP_CLOSE = "Douga_Stamp_Close";

    // 申込中情報
    public static final String FIELD_PREPAID_ACCOUNT_BREAKDOWN = "Prepaid_AccountBreakdown";
    /**
     * The _Update variant adds a suffix to the breakdown value, the same form as
     * ChargeAfter_Update.
     */
    public static final String FIELD_PREPAID_ACCOUNT_BREAKDOWN_UPDATE = "Prepaid_AccountBreakdown_Update";
    // メイン画面ポップアップ
    public static final String EVENT_ACTION_KANTAN_SHOP_INFO = "KantanShopInfo";
    /**
     * NearbyShop, NearbyShopMore and NearbyShopTab share the "NearbyShop" start, so a startsWith
     * check would match all three, whereas EVENT_ACTION_NEARBY_SHOP_PR is just "PR" with no such
     * prefix.
     */
    public static final String EVENT_ACTION_NEARBY_SHOP = "NearbyShop";
    public static final String EVENT_ACTION_NEARBY_SHOP_MORE = "NearbyShopMore";
    public static final String EVENT_ACTION_NEARBY_SHOP_PR = "PR";
    public static final String EVENT_ACTION_NEARBY_SHOP_TAB = "NearbyShopTab";
    public static final String EVENT_ACTION_RECOMMEND_SHOP_TAB = "RecommendShopTab";
    public static final String EVENT_ACTION_POINT_UP_SHOP_INFO = "PointUpShopInfo";
    /**
     * RecommendShop is likewise a prefix of RecommendShopMore and of RecommendShopTab.
     */
    public static final String EVENT_ACTION_RECOMMEND_SHOP = "RecommendShop";
    public static final String EVENT_ACTION_RECOMMEND_SHOP_MORE = "RecommendShopMore";

    // アピールエリア
    public static final String FIELD_DEALS_POINT_PUSH = "DealsPoint_Push";
    /**
     * The three CloseTopAppeal values differ only in their trailing abbreviation (Cre, Kantan,
     * Pre); those abbreviations exist only inside the literals.
     */
    public static final String EVENT_ACTION_CLOSE_TOP_APPEAL_CRE = "CloseTopAppealCre";
    public static final String EVENT_ACTION_CLOSE_TOP_APPEAL_KANTAN = "CloseTopAppealKantan";
    public static final String EVENT_ACTION_CLOSE_TOP_APPEAL_PRE = "CloseTopAppealPre";
    // ポイント全般
    public static final String EVENT_ACTION_POINT_SAVE = "PointSave";
    public static final String EVENT_ACTION_POINT_USE = "PointUse";
    public static final String EVENT_ACTION_CLOSE_POINT_APPEAL = "ClosePointAppeal";
    public static final String EVENT_ACTION_POINT_APPEAL_AREA = "PointAppealArea";
    // WOWMA
    public static final String EVENT_ACTION_WOWMA_NEW_BADGE_ON = "Wowma_NewBadgeOn";
    /**
     * For WOWMA each badge state has an action value ("Wowma_NewBadgeOn") and a FIELD value in the
     * Top(...) form ("TopWowma(NewBadgeOn)"); the formats differ, so the constant for the right
     * role has to be used.
     */
    public static final String FIELD_TOP_WOWMA_NEW_BADGE_ON = "TopWowma(NewBadgeOn)";
    public static final String EVENT_ACTION_WOWMA_NEW_BADGE_OFF = "Wowma_NewBadgeOff";
    public static final String FIELD_TOP_WOWMA_NEW_BADGE_OFF = "TopWowma(NewBadgeOff)";

    // チャージ画面
    public static final String EVENT_ACTION_CHANGE_INSTALLMENTS = "ChangeInstallments";
    /**
     * ChangeInstallments and ChangeRevo share the "Change" start with
     * EVENT_ACTION_CHANGE_PAY_METHOD further down.
     */
    public static final String EVENT_ACTION_CHANGE_REVO = "ChangeRevo";

    public static final String EVENT_ACTION_CHARGE_LABEL_WHAT_IS_USEABLE_AMOUNT = "ChargeLabelWhatIsUseableAmount";
    public static final String EVENT_ACTION_CHARGE_LABEL_CONDITION_USE_KANTAN = "ChargeLabelConditionUseKantan";
    public static final String EVENT_ACTION_CHARGE_INVALID_POINT = "ChargeInvalidPoint";

    // 使いすぎアラート
    public static final String EVENT_ACTION_CHECK_AVAILABLE_AMOUNT = "CheckAvailableAmount";
    // 利用詳細
    public static final String EVENT_ACTION_USAGE_DETAIL_MANUAL_INSERT = "UsageDetail_ManualInsert";
    /**
     * Manual entries have Insert, Update and Delete actions, while the Credit, Kantan, Prepaid and
     * Qr entries below have only an Update action each.
     */
    public static final String EVENT_ACTION_USAGE_DETAIL_MANUAL_UPDATE = "UsageDetail_ManualUpdate";
    public static final String EVENT_ACTION_USAGE_DETAIL_MANUAL_DELETE = "UsageDetail_ManualDelete";
    public static final String EVENT_ACTION_USAGE_DETAIL_CREDIT_UPDATE = "UsageDetail_CreditUpdate";
    public static final String EVENT_ACTION_USAGE_DETAIL_KANTAN_UPDATE = "UsageDetail_KantanUpdate";
    public static final String EVENT_ACTION_USAGE_DETAIL_PREPAID_UPDATE = "UsageDetail_PrepaidUpdate";
    public static final String EVENT_ACTION_USAGE_DETAIL_QR_UPDATE = "UsageDetail_QrUpdate";

    /**
     * Exist and NotExist differ by the inserted "Not", like the IDSync accept pair; POSA stays
     * upper case in every POSA value in this class.
     */
    public static final String EVENT_ACTION_POSA_CODE_EXIST = "POSA_Code_Exist";
    public static final String EVENT_ACTION_POSA_CODE_NOTEXIST = "POSA_Code_NotExist";
    /**
     * This is EVENT_ACTION_LAUNCH_POSA_CAMERA's "Launch_POSA_Camera" with "ChargeAfter_" in front,
     * which keeps the two launch values apart.
     */
    public static final String EVENT_ACTION_CHARGE_AFTER_LAUNCH_POSA_CAMERA = "ChargeAfter_Launch_POSA_Camera";

    public static final String EVENT_ACTION_CHARGE_AFTER_AUSHOP_CONVENIENCE = "ChargeAfter_auShop_Convenience";

    // 利用実績画面アピールカードエリア
    public static final String EVENT_ACTION_USAGE_DETAIL_APPEAL_AREA = "UsageDetailAppealArea";
    public static final String EVENT_ACTION_CLOSE_USAGE_APPEAL = "CloseUsageAppeal";

    /**
     * The Close…Appeal and Graph…Appeal actions form parallel triples over Category, Biz and
     * Brand, matching the DealsUsage Category, BizCategory and Brand values below; the screen
     * values spell BizCategory where these actions use Biz alone.
     */
    public static final String EVENT_ACTION_CLOSE_CATEGORY_DETAILS_APPEAL = "CloseCategoryDetailsAppeal";
    public static final String EVENT_ACTION_CLOSE_BIZ_DETAILS_APPEAL = "CloseBizDetailsAppeal";
    public static final String EVENT_ACTION_CLOSE_BRAND_DETAILS_APPEAL = "CloseBrandDetailsAppeal";

    public static final String EVENT_ACTION_GRAPH_CATEGORY_DETAILS_APPEAL = "GraphCategoryDetailsAppeal";
    public static final String EVENT_ACTION_GRAPH_BIZ_DETAILS_APPEAL = "GraphBizDetailsAppeal";
    public static final String EVENT_ACTION_GRAPH_BRAND_DETAILS_APPEAL = "GraphBrandDetailsAppeal";

    // 利用実績画面
    public static final String FIELD_DEALS_USAGE = "DealsUsage";
    /**
     * Each DealsUsage screen value has an _Appeal twin made by adding "_Appeal", for example
     * "DealsUsage_Brand" and "DealsUsage_Brand_Appeal".
     */
    public static final String FIELD_DEALS_USAGE_APPEAL = "DealsUsage_Appeal";
    public static final String FIELD_DEALS_USAGE_CATEGORY = "DealsUsage_Category";
    public static final String FIELD_DEALS_USAGE_CATEGORY_APPEAL = "DealsUsage_Category_Appeal";
    public static final String FIELD_DEALS_USAGE_BIZ_CATEGORY = "DealsUsage_BizCategory";
    public static final String FIELD_DEALS_USAGE_BIZ_CATEGORY_APPEAL = "DealsUsage_BizCategory_Appeal";
    public static final String FIELD_DEALS_USAGE_BRAND = "DealsUsage_Brand";
    public static final String FIELD_DEALS_USAGE_BRAND_APPEAL = "DealsUsage_Brand_Appeal";
    public static final String FIELD_DEALS_USAGE_DETAIL = "DealsUsage_Detail";
    public static final String FIELD_DEALS_USAGE_PUSH = "DealsUsage_Push";
    /**
     * UsageDetail_New and UsageDetail_Edit share the UsageDetail_ prefix with the Manual and
     * Update actions above, so the prefix alone does not tell a FIELD value from an EVENT value.
     */
    public static final String FIELD_USAGE_DETAIL_NEW = "UsageDetail_New";
    public static final String FIELD_USAGE_DETAIL_EDIT = "UsageDetail_Edit";

    public static final String EVENT_ACTION_USAGE_YEARMONTH = "UsageYearMonth";
    /**
     * The four UsageHistory values end in Credit, Kantan, Prepaid and All; the first three match
     * the sources named in the UsageDetail_…Update actions.
     */
    public static final String EVENT_ACTION_USAGE_HISTORY_CREDIT = "UsageHistoryCredit";
    public static final String EVENT_ACTION_USAGE_HISTORY_KANTAN = "UsageHistoryKantan";
    public static final String EVENT_ACTION_USAGE_HISTORY_PREPAID = "UsageHistoryPrepaid";
    public static final String EVENT_ACTION_USAGE_HISTORY_ALL = "UsageHistoryAll";
    public static final String EVENT_ACTION_GLOBAL_MENU = "GlobalMenu";

    /**
     * PI2Dot and Dot2PI are mirror images, one value per direction of the change, with the digit 2
     * part of each literal.
     */
    public static final String EVENT_ACTION_GRAPH_CHANGE_PI_2_DOT = "GraphChangePI2Dot";
    public static final String EVENT_ACTION_GRAPH_CHANGE_DOT_2_PI = "GraphChangeDot2PI";
    /**
     * Graph_Usage_List and Graph_Usage_Detail use underscores, unlike the CamelCase GraphCategory,
     * GraphBizCategory and GraphBrand that follow.
     */
    public static final String EVENT_ACTION_GRAPH_USAGE_LIST = "Graph_Usage_List";
    public static final String EVENT_ACTION_GRAPH_USAGE_DETAIL = "Graph_Usage_Detail";
    public static final String EVENT_ACTION_GRAPH_CATEGORY = "GraphCategory";
    public static final String EVENT_ACTION_GRAPH_BIZ_CATEGORY = "GraphBizCategory";
    public static final String EVENT_ACTION_GRAPH_BRAND = "GraphBrand";

    // チャージ画面
    public static final String FIELD_CHARGE = "Charge";

    /**
     * These payment actions are the unprefixed counterparts of the ChargeAfter_ actions above, and
     * JibunBankSchema adds "Schema" to "JibunBank".
     */
    public static final String EVENT_ACTION_CREDIT_CARD = "CreditCard";
    public static final String EVENT_ACTION_OTHER_BANK = "OtherBank";
    public static final String EVENT_ACTION_JIBUN_BANK = "JibunBank";
    public static final String EVENT_ACTION_JIBUN_BANK_SCHEMA = "JibunBankSchema";
    public static final String EVENT_ACTION_EASY_ACCOUNT = "EasyAccount";
    public static final String EVENT_ACTION_WALLET_POINT = "WALLETPoint";

    public static final String EVENT_ACTION_AUTO_CHARGE = "AutoCharge";
    public static final String EVENT_ACTION_CHANGE_PAY_METHOD = "ChangePayMethod";
    public static final String EVENT_ACTION_POSA_EXPLAIN_PAGE = "POSA_ExplainPage";
    public static final String EVENT_ACTION_CHARGE_HISTORY_ON_CHARGE_DISP = "ChargeHistoryOnChargeDisp";

    // チャージ画面
    public static final String EVENT_ACTION_BREAKDOWN_OPEN_DESCRIPTION = "Breakdown_OpenDescription";
    public static final String EVENT_ACTION_BREAKDOWN_REMITTANCE_AND_PAYOUT = "Breakdown_RemittanceAndPayout";
    /**
     * The "DetailRemittanceAndPayout" tail also ends
     * EVENT_ACTION_CHARGE_AFTER_DETAIL_REMITTANCE_AND_PAYOUT, so a suffix match on it would catch
     * both values.
     */
    public static final String EVENT_ACTION_BREAKDOWN_DETAIL_REMITTANCE_AND_PAYOUT = "Breakdown_DetailRemittanceAndPayout";

    // 送金完了画面・お受取り完了画面
    public static final String EVENT_ACTION_OPEN_JIBUN_BANK_APP = "Open_JibunBankAPP";

    //Top画面　申込中情報
    public static final String EVENT_ACTION_PREPAID_APPLICATION_FOR_REMITTANCE = "Top(Prepaid_ApplicationForRemittance)";//送金お申込み
    /**
     * These use the Top(...) form despite their EVENT_ACTION_ names; the first two differ only in
     * ApplicationFor versus ApplyingFor, so one mistyped word points at the other key.
     */
    public static final String EVENT_ACTION_PREPAID_APPLYING_FOR_REMITTANCE = "Top(Prepaid_ApplyingForRemittance)";//送金お申込み
    public static final String EVENT_ACTION_PREPAID_CHARGE_AND_REMITTANCE = "Top(Prepaid_ChargeAndRemittance)";//チャージ＆送金

    //POSA画面　通知内容
    public static final String EVENT_ACTION_POPUP_KANTAN_CLOSE = "Popup_Kantan_Close";//閉じるボタン押下
    /**
     * Close and Detail share the "Popup_Kantan_" prefix, which is separate from the
     * "KantanDispPopup" action declared earlier.
     */
    public static final String EVENT_ACTION_POPUP_KANTAN_DETAIL = "Popup_Kantan_Detail";//詳細ボタン押下
    public static final String EVENT_ACTION_LAUNCH_POSA_CAMERA = "Launch_POSA_Camera";
    /**
     * FIELD_POSA_CAMERA is the launch action's value without its "Launch_" prefix.
     */
    public static final String FIELD_POSA_CAMERA = "POSA_Camera";

    // かんたん同意画面系
    public static final String FIELD_KANTAN_AGREEMENT_AGREEMENT = "KantanAgreement_agreement";
    /**
     * The screen values split on a lower-case final segment (agreement, both, credit); the agree
     * and disagree actions below add "_agree" or "_disagree" to the agreement and both values,
     * credit has no such pair here, and the next action adds "_next" to the shared base.
     */
    public static final String FIELD_KANTAN_AGREEMENT_BOTH = "KantanAgreement_both";
    public static final String FIELD_KANTAN_AGREEMENT_CREDIT = "KantanAgreement_credit";
    public static final String EVENT_ACTION_KANTAN_AGREEMENT_NEXT = "KantanAgreement_next";//更新確定ボタン押下イベント
    public static final String EVENT_ACTION_KANTAN_AGREEMENT_AGREEMENT_AGREE = "KantanAgreement_agreement_agree";//カンタンを使う同意ボタン
    public static final String EVENT_ACTION_KANTAN_AGREEMENT_AGREEMENT_DISAGREE = "KantanAgreement_agreement_disagree";//後でカタンを使うボタン
    public static final String EVENT_ACTION_KANTAN_AGREEMENT_BOTH_AGREE = "KantanAgreement_both_agree";//両方使う同意ボタン
    public static final String EVENT_ACTION_KANTAN_AGREEMENT_BOTH_DISAGREE = "KantanAgreement_both_disagree";//後でカタンを使うボタン

    public static final String FIELD_APPLICATION_ACTIVE = "Application_Active";
    // Campaign
    public static final String FIELD_CAMPAIGN = "Campaign";
    /**
     * The two version-update popups share "Popup_" and differ only in Recommend versus Force.
     */
    public static final String FIELD_POPUP_RECOMMEND_VERUP = "Popup_Recommend_Verup";
    public static final String FIELD_POPUP_FORCE_VERUP = "Popup_Force_Verup";
    public static final String FIELD_GOOD_VALUE = "GoodValue";
    public static final String FIELD_GOOD_VALUE_PUSH = "GoodValue_Push";
    /**
     * AppReview and AppReviewGacha each pair a screen value with _Write and _NotWrite actions
     * built by appending to it; since "AppReview" is a prefix of "AppReviewGacha", a startsWith
     * check on the shorter value matches both families.
     */
    public static final String FIELD_APP_REVIEW = "AppReview";
    public static final String EVENT_ACTION_APP_REVIEW_WRITE = "AppReview_Write";
    public static final String EVENT_ACTION_APP_REVIEW_NOT_WRITE = "AppReview_NotWrite";
    public static final String FIELD_APP_REVIEW_GACHA = "AppReviewGacha";
    public static final String EVENT_ACTION_APP_REVIEW_GACHA_WRITE = "AppReviewGacha_Write";
    public static final String EVENT_ACTION_APP_REVIEW_GACHA_NOT_WRITE = "AppReviewGacha_NotWrite";
    /**
     * InformationDetail has _Push and _Popup variants, while InformationList has none here.
     */
    public static final String FIELD_INFORMATION_LIST = "InformationList";
    public static final String FIELD_INFORMATION_DETAIL = "InformationDetail";
    public static final String FIELD_INFORMATION_DETAIL_PUSH = "InformationDetail_Push";
    public static final String FIELD_INFORMATION_DETAIL_POPUP = "InformationDetail_Popup";

    /**
     * Charge_Push adds "_Push" to FIELD_CHARGE's "Charge", and Zandaka_Push shares its "Zandaka"
     * part with FIELD_POPUP_ZANDAKA.
     */
    public static final String FIELD_CHARGE_PUSH = "Charge_Push";
    public static final String FIELD_ZANDAKA_PUSH = "Zandaka_Push";
}
