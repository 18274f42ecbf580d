/*
 * Defines a fixed set of analytics event identifiers, each pairing a Kotlin constant with the
 * Japanese label held in eventName. Callers pick a constant and read eventName for the text. The
 * constant's name and its label are independent: renaming a constant leaves the label unchanged,
 * while editing a label changes the text every user of that constant gets.
 */
package jp.bravovel.wallet.enums

/**
 * eventName is the only state and is fixed per constant, since it is a val on an enum, so the same
 * constant always yields the same label.
 */
enum class ReproEventName(val eventName: String) {

    /**
     * The bracketed prefix in each label marks its kind: 【画面】 for a screen shown, 【タップ】 for a tap,
     * 【完了】 for a completed action and 【イベント】 for other events. Keep that prefix when adding an
     * entry of the same kind.
     */
    EVENT_SHOW_APP_MESSAGE_NOT_LOGIN("【イベント】ログイン画面アプリ内メッセージ表示"),

    //=======================================================================
    // チャージメニュー選択イベント
    //=======================================================================

    SCREEN_VIEW_CHARGE("【画面】チャージ"),

    /**
     * The charge taps share the form 【タップ】チャージ(method), and only the text in parentheses names the
     * charge method.
     */
    TAP_KANTAN_CHARGE("【タップ】チャージ(かんたん決済)"),

    TAP_JBANK_CHARGE("【タップ】チャージ(じぶん銀行)"),

    TAP_POINT_CHARGE("【タップ】チャージ(ポイント)"),

    TAP_SEVEN_BANK_CHARGE("【タップ】チャージ(セブン銀行ATM)"),

    TAP_LAWSON_CHARGE("【タップ】チャージ(ローソン)"),

    TAP_SHOP_CHARGE("【タップ】チャージ(auショップ)"),

    TAP_CREDIT_CARD_CHARGE("【タップ】チャージ(クレジットカード)"),

    TAP_CHARGE_CARD_CHARGE("【タップ】チャージ(au WALLET チャージカード)"),

    TAP_REMITTANCE("【タップ】送金する"),

    /**
     * This label differs from EVENT_SHOW_APP_MESSAGE_NOT_LOGIN only in the screen named before
     * アプリ内メッセージ表示, which keeps the two strings distinct.
     */
    EVENT_SHOW_APP_MESSAGE_LOGIN("【イベント】TOP画面アプリ内メッセージ表示"),

    //=======================================================================
    // ポイントメニュー選択イベント
    //=======================================================================

    SCREEN_VIEW_POINT("【画面】ポイント"),


    SCREEN_VIEW_MOVIE_BONUS("【画面】動画ボーナス画面"),

    /**
     * The two movie completions have different label texts, one for points earned and one for the
     * day's viewing, so each can be told apart by eventName.
     */
    COMPLETE_GET_MOVIE_POINT("【完了】ポイント獲得_動画"),

    COMPLETE_TODAY_BROWSE_MOVIE("【完了】本日の動画閲覧"),

    DISPLAY_POINT_GACHA_SCREEN("【画面】ポイントガチャ"),

    COMPLETE_TODAY_GACHA("【完了】本日のガチャ"),

    SCREEN_VIEW_FLYER("【画面】チラシ"),

    COMPLETE_GET_FLYER_POINT("【完了】ポイント獲得_チラシ"),

    SCREEN_VIEW_OTOKU_SHOPPING("【画面】おトクにショッピング"),


    //=======================================================================
    // チャージメニュー選択イベント じぶん銀行連携前
    //=======================================================================

    SCREEN_VIEW_CHARGE_NOT_COLLABO_JBANK("【画面】チャージ_じ銀連携前"),

    /**
     * This block repeats each charge tap above with _じ銀連携前 inserted after チャージ, so a tap on the
     * same method before the bank link gets its own label. A new charge method needs an entry in
     * both blocks to keep them parallel.
     */
    TAP_KANTAN_CHARGE_NOT_COLLABO_JBANK("【タップ】チャージ_じ銀連携前(かんたん決済)"),

    TAP_JBANK_CHARGE_NOT_COLLABO_JBANK("【タップ】チャージ_じ銀連携前(じぶん銀行)"),

    TAP_POINT_CHARGE_NOT_COLLABO_JBANK("【タップ】チャージ_じ銀連携前(ポイント)"),

    TAP_SEVEN_BANK_CHARGE_NOT_COLLABO_JBANK("【タップ】チャージ_じ銀連携前(セブン銀行ATM)"),

    TAP_LAWSON_CHARGE_NOT_COLLABO_JBANK("【タップ】チャージ_じ銀連携前(ローソン)"),

    TAP_SHOP_CHARGE_NOT_COLLABO_JBANK("【タップ】チャージ_じ銀連携前(auショップ)"),

    TAP_CREDIT_CARD_CHARGE_NOT_COLLABO_JBANK("【タップ】チャージ_じ銀連携前(クレジットカード)"),

    TAP_CHARGE_CARD_CHARGE_NOT_COLLABO_JBANK("【タップ】チャージ_じ銀連携前(au WALLET チャージカード)"),

    //=======================================================================
    // バーコード表示メニュー選択イベント
    //=======================================================================

    @Suppress("unused")
    SCREEN_VIEW_QR("【画面】QR画面"),

    @Suppress("unused")
    SCREEN_VIEW_QR_SETTLEMENT_COMPLETE("【画面】QR決済完了画面"),

    SCREEN_VIEW_AVAILABLE_SHOP("【画面】使えるお店画面"),

    /**
     * The Wow point message labels extend the TOP screen message label with a parenthesised
     * suffix, so each differs from EVENT_SHOW_APP_MESSAGE_LOGIN and from the others.
     */
    @Suppress("unused")
    EVENT_SHOW_APP_MESSAGE_WOW_POINTS_EXPIRED("【イベント】TOP画面アプリ内メッセージ表示(Wowスーパーポイント有効期限切れ)"),

    //=======================================================================
    // TOP画面　Wowスーパーポイント保有ポイント数表示 イベント
    //=======================================================================

    @Suppress("unused")
    EVENT_SHOW_APP_MESSAGE_WOW_POINTS_POSSESSION("【イベント】TOP画面アプリ内メッセージ表示(Wowスーパーポイント保有ポイント数)"),

    //=======================================================================
    // TOP画面　Wowスーパーポイント有効期限 ＆ 保有ポイント数表示 イベント
    //=======================================================================

    @Suppress("unused")
    EVENT_SHOW_APP_MESSAGE_WOW_POINTS_EXPIRED_AND_POSSESSION("【イベント】TOP画面アプリ内メッセージ表示(Wowスーパーポイント有効期限切れand保有ポイント数)"),

    //=======================================================================
    // TOP画面　プリペ利用中ステータス別 イベント
    //=======================================================================

    @Suppress("unused")
    EVENT_SHOW_PFM_TUTORIAL_TOP_PREPAID_IN_USE("【画面】PFMチュートリアル表示_TOP画面プリぺ_プリぺ利用中"),

    //=======================================================================
    // TOP画面　プリペ未保有ステータス別 イベント
    //=======================================================================

    @Suppress("unused")
    EVENT_SHOW_PFM_TUTORIAL_TOP_PREPAID_NO_HOLD("【画面】PFMチュートリアル表示_TOP画面プリぺ_プリぺ未保有"),

    //=======================================================================
    // TOP画面　クレカ利用中イベント
    //=======================================================================

    @Suppress("unused")
    EVENT_SHOW_PFM_TUTORIAL_TOP_CREDIT_IN_USE("【画面】PFMチュートリアル表示_TOP画面クレカ_クレカ利用中"),

    //=======================================================================
    // TOP画面　かんたん決済同意済みイベント
    //=======================================================================

    @Suppress("unused")
    EVENT_SHOW_PFM_TUTORIAL_TOP_EASY_PAY_AGREED("【画面】PFMチュートリアル表示_TOP画面かんたん決済_かんたん決済同意済"),

    @Suppress("unused")
    SCREEN_VIEW_PFM("【画面】お金の管理画面"),

    @Suppress("unused")
    SCREEN_VIEW_PONTA_TOP_TUTORIAL("【画面】チュートリアル表示_Pontaポイント_TOP画面"),

    @Suppress("unused")
    SCREEN_VIEW_AU_PAY_PONTA_TUTORIAL("【画面】チュートリアル表示_Pontaポイント_QR画面"),

    @Suppress("unused")
    SCREEN_VIEW_PONTA_INTERACTION_QR("【画面】インタラクション表示_Ponta統合_QR画面"),

    @Suppress("unused")
    SCREEN_VIEW_PONTA_INTERACTION_HOME("【画面】インタラクション表示_Ponta統合_HOME画面"),

    @Suppress("unused")
    SCREEN_VIEW_PONTA_INTERACTION_POINT("【画面】インタラクション表示_Ponta統合_ポイント画面"),

    @Suppress("unused")
    EVENT_CLICK_SMART_LOAN_CHARGE("【タップ】チャージ(au PAY スマートローン)"),

    /**
     * The label is SCREEN_VIEW_OTOKU_SHOPPING's label with LP appended, so the two remain separate
     * strings.
     */
    SCREEN_VIEW_PAYMA_OTOKU_SHOPPING_LP("【画面】おトクにショッピングLP"),

    @Suppress("unused")
    SCREEN_VIEW_PAYMA_BASKET_PAGE("【画面】カゴ画面"),

    @Suppress("unused")
    SCREEN_VIEW_PAYMA_SETTLEMENT("【画面】決済画面"),

    @Suppress("unused")
    SCREEN_VIEW_PAYMA_PURCHASE_COMPLETE("【画面】購入完了"),


    /**
     * No two labels in this list are equal, and a duplicate would make two constants
     * indistinguishable by eventName. The semicolon ends the entry list, so any property or
     * function added to the enum must go after it.
     */
    ;

}
