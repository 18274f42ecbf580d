/*
 * Defines a fixed set of user profile keys, each pairing a constant with the Japanese label held
 * in profileName, which is the text read for that key.
 */
package jp.bravovel.wallet.enums

/**
 * Only the label is held here. No value or value type is attached to any key.
 */
enum class ReproUserProfileName(val profileName: String) {

    ANDROID_VERSION("Androidバージョン"),

    APP_VERSION("アプリバージョン"),

    DEVICE_NAME("デバイス名"),

    @Suppress("unused")
    CAN_RECEIVE_PUSH_NOTIFICATION("OS側のPUSH通知許諾"),

    @Suppress("unused")
    CONTROL_GROUP_FLAG("コントロールグループフラグ"),

    LOGIN_STATUS("ログイン"),

    AU_WALLET_POINT("auWALLETポイント"),

    @Suppress("unused")
    GET_POINT_INFO_LAST_DATE("最終ポイント情報取得日"),

    @Suppress("unused")
    PREPAID_CARD_BALANCE("プリペイドカード残高"),

    @Suppress("unused")
    PREPAID_CARD_BALANCE_CONFIRM_DATE("プリペイドカード残高確認日"),

    PREPAID_STATUS("プリペステータス"),

    JBANK_STATUS("じ銀ステータス"),

    /**
     * The four date keys for movie, flyer, gacha and shopping use match event subjects in
     * ReproEventName by topic only, and nothing in either enum links them.
     */
    MOVIE_POINT_GET_DATE("動画_ポイント獲得日"),

    FLYER_POINT_GET_DATE("チラシ_ポイント獲得日"),

    GACHA_PLAY_DATE("ガチャ実行日"),

    OTOKU_SHOPPING_USE_DATE("最終おトクにショッピング利用日"),

    @Suppress("unused")
    AGREED_QR_AGREEMENT("QR規約同意の有無"),

    @Suppress("unused")
    USE_COUPON("クーポン利用有無"),

    @Suppress("unused")
    SMA_PRE_MEMBER_STATUS("スマプレ会員ステータス"),

    BROWSED_QR_SETTLEMENT_COMPLETE("QR決済完了画面表示有無"),

    BROWSED_AVAILABLE_SHOPS("使えるお店をさがす画面閲覧有無"),

    @Suppress("unused")
    BROWSED_AUTO_CHARGE_COMPLETE("オートチャージ完了画面閲覧有無"),

    /**
     * USER_STATUS and USER_STATUS_CODE are separate keys with separate labels, one for the status
     * and one for its code.
     */
    USER_STATUS("ユーザーステータス"),

    USER_STATUS_CODE("ユーザーステータスコード"),

    @Suppress("unused")
    PONTA_LINK_STATUS("Ponta連携状態"),

    CAMPAIGN_ID("キャンペーンID"),

    /**
     * The label text here is マイクーポン獲得有無, a has-earned flag in wording. Go by the label, not the
     * constant name, when matching this key.
     */
    EARN_CAMPAIGN_COUPON_ID("マイクーポン獲得有無"),

    CREDIT_CARD_STATUS("クレカステータス"),

    @Suppress("unused")
    CHARGE_USE_ABLE_AMOUNT("かんたん決済チャージ可能額"),

    @Suppress("unused")
    CHARGE_USE_ABLE_BALANCE_ID("かんたん決済限度額"),

    @Suppress("unused")
    CHARGE_ABLE_AMOUNT_SEND_DATE("チャージ可能額送信日"),

    @Suppress("unused")
    AUTO_CHARGE_STATUS("オートチャージ設定有無"),

    @Suppress("unused")
    AUTO_CHARGE_TYPE("オートチャージ手法"),

    @Suppress("unused")
    AUTO_CHARGE_MEANS("オートチャージ手段"),

    @Suppress("unused")
    AU_PAY_REGISTRATION_DATE("au PAY登録日時"),

    PONTA_LINKAGE_DATE("Ponta連携日"),

    @Suppress("unused")
    SIGN_UP_CAMPAIGN_202010("202010_利用開始1000円チャージキャンペーン条件達成者"),

    DATE_OF_LAST_PURCHASE_IN_PAYMA_SHOPPING_LP("最終おトクにショッピングLP内購入"),

    @Suppress("unused")
    PAYMA_ONLY_PONTA_POINT("Pontaポイント(PAYマーケット限定)"),

    @Suppress("unused")
    DATE_OF_EXPIRE_PAYMA_ONLY_PONTA_POINT("Pontaポイント(PAYマーケット限定)直近の有効期限"),

    USER_ZIPCODE("郵便番号"),


    /**
     * The semicolon closes the entries, so members added to the enum go after it.
     */
    ;

}
