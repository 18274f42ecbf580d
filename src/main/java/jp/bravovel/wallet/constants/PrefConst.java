/*
 * Defines the string keys for the app's stored settings and flags, grouped by feature under
 * Japanese headings. At runtime only the string values matter: a constant can be renamed freely,
 * but changing a value leaves anything already saved under the old string unreachable. The values
 * mix camelCase, snake_case and a leading "key", so check a new key against the exact strings, not
 * the constant names. Each value here is distinct; reusing one would make two settings overwrite
 * each other.
 */
package jp.bravovel.wallet.constants;

/**
 * Holds only static constants, and the private constructor below stops anyone from creating an
 * instance.
 */
public class PrefConst {

    /**
     * プリファレンス用のKey.
     */
    public static final String KEY_ALREADY_LOGGED_IN = "keyAlreadyLoggedIn";
    /**
     * These two point-history entries are separate keys, and lookups compare the whole string, so
     * neither is a prefix or alias of the other.
     */
    public static final String KEY_POINT_HISTORY_LAST_UPDATE_DATE = "pointHistoryLastUpdateDate";
    public static final String KEY_NEW_POINT_HISTORY_CRITERIA_DATE = "newPointHistoryCriteriaDate";
    /* ppm */
    public static final String KEY_QR_APP_VERSION = "qrAppVersion";
    /**
     * One of the few snake_case values in this block; keep its underscores exactly, since the
     * stored entry is found by the literal string.
     */
    public static final String KEY_FLYER_ZIP_CODE = "flyer_zip_code";
    public static final String KEY_AUPAY_REGISTER_SKIP_ENABLED = "auPAYRegisterSkipEnabled";
    public static final String KEY_POINT_VALUE = "keyPointValue";
    public static final String KEY_PAYMA_POINT_VALUE = "paymaPointValue";

    public static final String KEY_SIGN_UP_CAMPAIGN_INFO = "signUpCampaignInfo";
    public static final String KEY_LOGOUT_STATUS = "logoutStatus";
    public static final String KEY_LOGOUT_REASON = "logoutReason";
    /**
     * Like the splash key below, this value keeps the "key" prefix inside the string itself, so
     * the prefix is part of the stored name.
     */
    public static final String KEY_IS_SHOWING_BARCODE_AREA = "keyIsShowingBarcodeArea";
    public static final String KEY_SPLASH_NOTICE_SHOWN_DIALOG_FLG = "keySplashNoticeShownDialogFlg";

    /* フローティング通知 */
    public static final String IS_SHOWN_NOTICE_DIALOG_HOME_FLG = "isShownNoticeDialogHomeFlg";
    /**
     * Unlike the keys around it, this value has no "Flg" suffix, so the two home-dialog entries do
     * not follow one pattern.
     */
    public static final String IS_SHOWN_SECURITY_LOCK_DIALOG_HOME = "isShownSecurityLockDialogHome";

    public static final String KEY_PREPAID_BALANCE_VALUE = "keyPrepaidBalanceValue";

    public static final String KEY_POINT_PROGRAM_BANNER_BADGE_DATE = "keyPointProgramBannerBadgeDate";
    public static final String KEY_PROMOTION_REVIEW = "promotionReview";
    /**
     * The constant name says major version but the string ends in "VersionCode"; anything that
     * reads or migrates this entry must use the string as written.
     */
    public static final String KEY_PROMOTION_REVIEW_DISPLAYED_MAJOR_VERSION = "promotionReviewDisplayedVersionCode";
    public static final String KEY_PROMOTION_REVIEW_FOR_POINT_GACHA = "promotionReviewForPointGacha";

    /* QR */
    public static final String KEY_QR_COUPON_ID = "qr_coupon_id";
    /**
     * Most QR values are camelCase, but the coupon id key above is snake_case, so no single naming
     * rule holds for this group.
     */
    public static final String KEY_QR_LAST_VIEW_INDEX = "qrLastViewIndex";
    public static final String KEY_QR_COUPON_LIST_BUTTON_BADGE_FLAG = "qrCouponListButtonBadgeFlag";
    public static final String KEY_QR_PASSWORD_CONFIG_POP_UP_FLAG = "qrPasswordConfigPopUpFlag";
    public static final String KEY_QR_COUPON_COUNT = "qrCouponCount";
    public static final String KEY_QR_COUPON_COUNT_GET_TIME_MILLIS = "qrCouponCountGetTimeMillis";
    public static final String KEY_QR_SETTING_STATUS = "qrSettingStatus";
    public static final String KEY_USED_COUPON_ID_CACHE_LIMIT = "usedCouponIdCacheLimit";
    /**
     * The four agreement keys share the "qrAgreement" prefix but are separate entries, each read
     * and written under its full name.
     */
    public static final String KEY_QR_AGREEMENT_DATE  = "qrAgreementDate";
    public static final String KEY_QR_AGREEMENT_STATUS = "qrAgreementStatus";
    public static final String KEY_QR_AGREEMENT_ERROR_DATE = "qrAgreementErrorDate";
    public static final String KEY_QR_AGREEMENT_FIRST = "qrAgreementFirst";

    // PPM アプリ
    public static final String KEY_PPM_APP_VERSION = "ppmAppVersion";
    public static final String KEY_PPM_LAST_AGREEMENT_DATE = "ppmLastAgreementDate";
    /**
     * Kept apart from "qrAgreementStatus" above: this value starts with "keyPpm", so the two
     * statuses never share a slot.
     */
    public static final String KEY_PPM_QR_AGREEMENT_STATUS = "keyPpmQrAgreementStatus";

    // ZOyi
    public static final String KEY_ZOYI_AGREEMENT_STATE = "zoyiAgreementState";

    // ほごなび
    public static final String KEY_HASHING_VTKT_TOKEN = "hashingVtktToken";
    /**
     * A separate entry from "hashingVtktToken"; its string only adds a suffix to that one, and a
     * lookup by the shorter key never returns it.
     */
    public static final String KEY_HASHING_VTKT_TOKEN_POSTAL_CODE = "hashingVtktTokenPostalCode";

    // ヘルプ
    public static final String KEY_TUTORIAL_APP_VERSION = "tutorialAppVersion";
    public static final String KEY_QR_SHOWN_NOTICE_FLAG = "qrShownNoticeFlag";
    public static final String KEY_QR_SHOW_TUTORIAL_TWO_FLAG = "qrShowTutorialTwoFlag";

    // 情報振分
    public static final String KEY_OPT_OUT_PREFERENCE = "opt_out_preference";

    // セキュリティロック
    public static final String KEY_SECURITY_LOCK_USING_FOR_LAUNCH = "security_lock_using_for_launch";
    /**
     * The three security-lock keys differ only in their suffix and are independent entries.
     */
    public static final String KEY_SECURITY_LOCK_USING_FOR_PFM = "security_lock_using_for_pfm";
    public static final String KEY_SECURITY_LOCK_USING_FOR_AU_PAY = "security_lock_using_for_au_pay";

    // 請求書払い
    public static final String KEY_AUTO_CHARGE_VERIFIED = "autoChargeVerified";

    // 請求書払い - リンク遷移時モーダル表示表示制御
    public static final String KEY_CLOSE_MESSAGE_MODAL_OPENED_IN_MINI_APP = "openCloseMessageModalInMiniApp";
    /**
     * The constant above is named KEY_CLOSE_MESSAGE_MODAL_OPENED_IN_MINI_APP but stores
     * "openCloseMessageModalInMiniApp"; code must go through the constant rather than rebuild the
     * string from its name.
     */
    public static final String KEY_DID_DISPLAY_INVOICE_PAY_USAGE_GUIDE = "didDisplayInvoicePayUsageGuide";
    public static final String KEY_CHARGE_OPENED_FROM_MINI_APP = "chargeOpenedFromMiniApp";

    // 支出管理 - 支払い項目のIDを保持する
    public static final String KEY_DETAILS_INPUT_SEQ_NO = "detailsInputSeqNo";
    // 支出管理 - 支払い項目の使用日を保持する
    public static final String KEY_DETAILS_INPUT_CARD_USE_DATE = "detailsInputCardUseDate";
    // 支出管理 - 支払い項目の入金額を保持する
    public static final String KEY_DETAILS_INPUT_CARD_USAGE_AMOUNT = "detailsInputCardUsageAmount";
    // 支出管理 - 支払い項目の決済方法を保持する
    public static final String KEY_DETAILS_INPUT_PAYMENT_METHOD = "detailsInputPaymentMethod";
    // 支出管理 - 支払い項目の利用カテゴリIDを保持する
    public static final String KEY_DETAILS_INPUT_BUSINESS_CATEGORY_ID = "detailsInputBusinessCategoryId";
    // 支出管理 - 支払い項目のカテゴリコードを保持する
    public static final String KEY_DETAILS_INPUT_CATEGORY_CD = "detailsInputCategoryCd";
    // 支出管理 - 支払い項目のリクエストタイプを保持する
    public static final String KEY_DETAILS_INPUT_REQUEST_TYPE = "detailsInputRequestType";
    // 支出管理 - 支払い項目の加盟店名を保持する
    public static final String KEY_DETAILS_INPUT_EDIT_CP_SHOP_NAME = "detailsInputEditCpShopName";
    // 支出管理 - 支払い項目の使用日を保持する
    public static final String KEY_DETAILS_INPUT_EDIT_CARD_USE_DATE = "detailsInputEditCardUseDate";
    // 支出管理 - 支払い項目のカードブランドを保持する
    public static final String KEY_DETAILS_INPUT_CARD_TYPE = "detailsInputCardType";

    /*
    デバッグ用のKey
     */
    public static final String KEY_SECURITY_LOCK_KEY_MERGED = "security_lock_key_merged";
    /**
     * Every value in the debug group, including the payout keys that follow, is snake_case.
     */
    public static final String KEY_SET_EMP_NO_FOR_DEBUG = "set_emp_no_for_debug";
    public static final String KEY_DISP_CREDIT_CONFIRM_DIALOG = "disp_credit_confirm_dialog";
    public static final String KEY_DISP_EASY_PAY_CONFIRM_DIALOG = "disp_easy_pay_confirm_dialog";
    // 給付金申請
    public static final String KEY_DISP_PAYOUT_APPLICATION_TUTORIAL = "disp_payout_application_tutorial";
    /**
     * The two badge keys differ only by the "_applying" part and are stored independently.
     */
    public static final String KEY_DISP_PREPAID_PAYOUT_BADGE = "disp_prepaid_payout_badge";
    public static final String KEY_DISP_PREPAID_PAYOUT_APPLYING_BADGE = "disp_prepaid_payout_applying_badge";

    /**
     * コンストラクタ.
     */
    private PrefConst() {
    }
}
