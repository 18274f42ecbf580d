package jp.bravovel.wallet.data.source.remote.api

/**
 * Each value is set as the OkHttp tag on one API's requests, so Request.tag() on a call returns
 * the constant naming that API. Values are matched by identity, so each API needs its own constant
 * and must not reuse another.
 */
enum class ApiRequestTag {
    /** バージョン */
    VERSION,
    /** id連携 */
    ID_SYNC,
    /** アプリ通知権限開封確認API */
    APP_PERMISSION_OPO,
    /** プッシュ通知結果報告API */
    OPO_PUSH_RESULT_REPORT,
    /** クリックスルー報告API */
    OPO_CLICK_THROUGH_REPORT,
    /** トップ画面情報取得 API */
    TOP_SCREEN,
    /** かんたんPay */
    EASY_PAY,
    /** カード利用履歴 */
    CARD_USAGE_DETAIL,
    /** ポイント連携画面情報照会 */
    POINT_SCREEN,
    /** セブンチャージ */
    SEVEN_CHARGE,
    /** ポイント円換算照会API */
    POINT_CONVERT_YEN_INQUIRY,
    /** スマートローン残高状態照会API */
    SMART_LOAN,
    /** QR同意状態照会API */
    QR_AGREEMENT_INFO,
    /** QR利用開始情報API */
    QR_USE_START_INFO,
    /** 同意状態更新API */
    UPDATE_AGREEMENT_STATE,
    /** ユーザアカウント参照API */
    USER,
    /** ユーザアカウント更新API */
    USER_EDIT,
    /** SMSワンタイムコード取得API */
    GET_SMS_ONE_TIME_CODE,
    /** SMSワンタイムコード一致確認API */
    CHECK_SMS_ONE_TIME_CODE,
    /** ２段階認証設定 */
    TWO_STEP_AUTH_SET,
    /** ２段階認証設定値申込 */
    TWO_STEP_AUTH_APPLY,
    /** メール送信予約依頼 */
    TWO_STEP_SEND_MAIL_RESERVE,
    /** アドジェネ レコメンド取得API */
    AD_GENERATION_RECOMMEND,
    /** コカ・コーラかんたんPay API（pay-check） */
    COKE_ON_PAY_CHECK,
    /** コカ・コーラかんたんPay API（pay-execute） */
    COKE_ON_PAY_EXECUTE,
    /** キャンペーン適用履歴参照 */
    CAMPAIGN_HISTORY_DETAIL,
    /** Pontaバーチャル画面情報照会 */
    PONTA_VIRTUAL_SCREEN_INQUIRY,
    /** Ponta利用画面情報照会 */
    PONTA_POINT_USE_INQUIRY,
    /** Pontaポイント利用履歴画面情報照会 */
    PONTA_POINT_HISTORY_INQUIRY,
    /** マイナポイントトークン取得 */
    MYNA_POINT_GET_TOKEN,
    /** QR画面情報照会API */
    QR_SCREEN_INQUIRY,
    /** オートチャージ利用状況照会 API */
    AUTO_CHARGE_USE_INQUIRY,
    /** ミニアプリ用残額情報取得 */
    MINI_APP_BALANCE_INQUIRY,
    FOOTER_BADGE
}
