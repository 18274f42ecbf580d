/*
 * Holds three fixed sets of Japanese label strings as enums nested in an otherwise empty class:
 * screens, click categories and actions. Each constant carries exactly one string property, and
 * nothing here reads, formats or sends those strings, so callers pick a constant and read its
 * property themselves. Ten labels, four in Screen and six in Action, contain a %s placeholder and
 * are templates that stay incomplete until formatted; every other label is finished text. Some
 * labels appear word for word in two enums, so the enum a value came from, not its text alone,
 * identifies it.
 */
package jp.bravovel.wallet.top.data.constants

/**
 * Has no constructor parameters, properties or functions of its own, so it acts only as a
 * namespace. The enums inside are nested, not inner, so callers reach them as
 * GAConstants.Screen.HOME, GAConstants.Action.QR_CHARGE and so on without creating a GAConstants
 * instance. An instance would give access to nothing extra.
 */
class GAConstants {

    /**
     * Each entry maps a Kotlin constant name to the exact Japanese screen label held in
     * screenName; the property, not the constant name, yields that label. Kotlin supplies name,
     * ordinal, values() and valueOf() for every entry. valueOf matches the constant name, such as
     * PREPAID_LOCKED, never the label, and throws IllegalArgumentException for an unknown name.
     * Turning a label back into a constant therefore means searching values() by screenName, which
     * nothing here does. Labels are plain strings compared character for character, so full-width
     * marks such as the middle dot in 初回ロック中・申込中 or the brackets in （Android） have to be kept
     * exactly when editing.
     */
    public enum class Screen(val screenName: String) {
        /**
         * Declared first, so its ordinal is 0 and it comes first in values(); it is the only
         * Screen entry whose screenName has no characters. Inserting constants above any entry
         * shifts that entry's ordinal and the ordinal of everything after it, while lookups by
         * name or valueOf stay the same. Entries appended before the closing brace change no
         * existing ordinal.
         */
        EMPTY(""),
        //ログイン前画面
        BEFORE_LOGIN("ログイン前画面"),
        //WebView
        WEB_VIEW("ウェブビュー"),
        //ログイン後ホーム
        HOME("ログイン後ホーム"),
        //チュートリアル1-1
        TUTORIAL_1_1("チュートリアル1-1"),
        //チュートリアル1-2
        TUTORIAL_1_2("チュートリアル1-2"),
        //チュートリアル1-3
        TUTORIAL_1_3("チュートリアル1-3"),
        //チュートリアル1-4
        TUTORIAL_1_4("チュートリアル1-4"),
        //プリペイドカード面
        PREPAID("プリペイドカード面"),
        //プリペイドカード面_決済利用制限中_ApplePay非対象
        PREPAID_RESTRICTED("プリペイドカード面_決済利用制限中_ApplePay非対象"),
        //プリペイドカード面_初回ロック中・申込中
        PREPAID_FIRST_LOCK("プリペイドカード面_初回ロック中・申込中"),
        //プリペイドカード面_未保有
        PREPAID_NO_HOLD("プリペイドカード面_未保有"),
        //プリペイドカード面_一時停止中
        PREPAID_LOCKED("プリペイドカード面_一時停止中"),
        //プリペイドカード面_法人契約
        PREPAID_CORPORATE_USER("プリペイドカード面_法人契約"),
        //プリペイドカード面_利用中_じぶん銀行連携前_ApplePay非対象
        PREPAID_UNCONFIRMED("プリペイドカード面_利用中_じぶん銀行連携前_ApplePay非対象"),
        //プリペイドカード面_利用中_じぶん銀行申込み中_ApplePay非対象
        PREPAID_APPLYING("プリペイドカード面_利用中_じぶん銀行申込み中_ApplePay非対象"),
        //プリペイドカード面_利用中_じぶん銀行申込み後_ApplePay非対象
        PREPAID_IN_USE("プリペイドカード面_利用中_じぶん銀行申込み後_ApplePay非対象"),
        //プリペイドカード面_利用中_口振不可
        PREPAID_IMPOSSIBLE("プリペイドカード面_利用中_口振不可"),
        //プリペイドカード面_更新再発行申込後_利用中
        PREPAID_REISSUE_IN_USE("プリペイドカード面_更新再発行申込後_利用中"),
        //プリペイドカード面_更新再発行申込後_決済利用制限中
        PREPAID_REISSUE_RESTRICTED("プリペイドカード面_更新再発行申込後_決済利用制限中"),
        //プリペイドカード面_更新再発行申込後_初回ロック中
        PREPAID_REISSUE_FIRST_LOCK("プリペイドカード面_更新再発行申込後_初回ロック中"),
        //プリペイドカード面_更新再発行申込後_一時停止中
        PREPAID_REISSUE_LOCKED("プリペイドカード面_更新再発行申込後_一時停止中"),
        //プリペイドカード面_通信エラー
        PREPAID_ERROR("プリペイドカード面_通信エラー"),
        //クレジットカード面
        CREDIT("クレジットカード面"),
        //クレジットカード面_申込中
        CREDIT_APPLYING("クレジットカード面_申込中"),
        //クレジットカード面_CS問い合わせ
        CREDIT_CS_INQUIRY("クレジットカード面_CS問い合わせ"),
        //クレジットカード面_auID解除
        CREDIT_AUID_CANCEL("クレジットカード面_auID解除"),
        //クレジットカード面_未保有
        CREDIT_NO_HOLD("クレジットカード面_未保有"),
        //クレジットカード面_利用中_ゴールド_ApplePay非対象
        CREDIT_IN_USING_GOLD_CARD("クレジットカード面_利用中_ゴールド_ApplePay非対象"),
        //クレジットカード面_利用中_レギュラー_ApplePay非対象
        CREDIT_IN_USING_REGULAR_CARD("クレジットカード面_利用中_レギュラー_ApplePay非対象"),
        //クレジットカード面_家族会員-ゴールド
        CREDIT_FAMILY_GOLD_CARD("クレジットカード面_家族会員-ゴールド"),
        //クレジットカード面_家族会員-レギュラー
        CREDIT_FAMILY_REGULAR_CARD("クレジットカード面_家族会員-レギュラー"),
        //クレジットカード面_法人契約
        CREDIT_CORPORATE_USER("クレジットカード面_法人契約"),
        //クレジットカード面_エラー
        CREDIT_ERROR("クレジットカード面_エラー"),
        //かんたん決済面
        EASY_PAYMENT("かんたん決済面"),
        //かんたん決済面_正常時
        EASY_PAYMENT_SUCCESS("かんたん決済面_正常時"),
        //かんたん決済面_法人契約
        EASY_PAYMENT_CORPORATE_USER("かんたん決済面_法人契約"),
        //かんたん決済面_auかんたん決済利用規約未許諾時
        EASY_PAYMENT_NO_AGREE("かんたん決済面_auかんたん決済利用規約未許諾時"),
        //かんたん決済面_プリペイドカード未所有時
        EASY_PAYMENT_NO_PREPAID("かんたん決済面_プリペイドカード未所有時"),
        //かんたん決済面_チャージ不可時
        EASY_PAYMENT_CANNOT_CHARGE("かんたん決済面_チャージ不可時"),
        //かんたん決済面_エラー
        EASY_PAYMENT_ERROR("かんたん決済面_エラー"),
        //じぶん銀行面
        JBANK("じぶん銀行面"),
        //じぶん銀行面_連携前
        JBANK_UNCONFIRMED("じぶん銀行面_連携前"),
        //じぶん銀行面_連携中
        JBANK_APPLYING("じぶん銀行面_連携中"),
        //じぶん銀行面_連携後
        JBANK_INUSE("じぶん銀行面_連携後"),
        //じぶん銀行面_法人
        JBANK_CORPORATE_USER("じぶん銀行面_法人"),
        //じぶん銀行面_エラー
        JBANK_ERROR("じぶん銀行面_エラー"),
        //預かり資産残高合計内訳画面
        JBANK_DETAIL("預かり資産残高合計内訳画面"),
        /**
         * This label and the three after it are format templates with one %s placeholder, not
         * finished screen names. String.format(TOP_PREPAID_SOKYUU_TEXT.screenName, "A") yields
         * プリペイドカード面_top訴求_A. With no argument, Java's formatter throws
         * MissingFormatArgumentException, and extra arguments are ignored. Read without
         * formatting, the literal %s stays in the text.
         */
        TOP_PREPAID_SOKYUU_TEXT("プリペイドカード面_top訴求_%s"),
        /**
         * The same single-placeholder template for the credit card side. Its text matches
         * Action.TOP_CREDIT_SOKYUU_TEXT.actionName character for character, so once read out as a
         * string the two cannot be told apart. Formatting it with "B" gives クレジットカード面_top訴求_B.
         */
        TOP_CREDIT_SOKYUU_TEXT("クレジットカード面_top訴求_%s"),
        /**
         * Template for the easy-payment side, with text identical to
         * Action.TOP_EASY_PAY_SOKYUU_TEXT's label. Its constant name uses EASY_PAY, while the
         * other easy-payment screens here use EASY_PAYMENT, so a search for the prefix
         * EASY_PAYMENT does not find this entry. Formatting it with "C" gives かんたん決済面_top訴求_C.
         */
        TOP_EASY_PAY_SOKYUU_TEXT("かんたん決済面_top訴求_%s"),
        /**
         * Template for the bank side, with text identical to Action.TOP_JBANK_SOKYUU_TEXT's label.
         * The formatter inserts its argument as-is without parsing it again, so a percent sign in
         * the argument comes through unchanged. A literal percent sign added to this template
         * itself would have to be written as %% to survive formatting.
         */
        TOP_JBANK_SOKYUU_TEXT("じぶん銀行面_top訴求_%s"),
        //お得・便利なサービス
        CONVENIENT("お得・便利なサービス"),
        //特典ガチャ画面
        GACHA("特典ガチャ画面"),
        //各種設定画面
        SETTING("各種設定画面"),
        //各種設定画面_ダイヤログ_セキュリティ設定について
        SETTING_DIALOG("各種設定画面_ダイヤログ_セキュリティ設定について"),
        //サイドメニュー
        SIDE_MENU("サイドメニュー"),
        //ERROR
        ERROR("ERROR"),
        //クーポン一覧
        COUPON_LIST("クーポン一覧"),
        //クーポン一覧詳細
        COUPON_MORE_DETAIL("クーポン一覧詳細"),
        //セブンチャージ_説明
        SEVEN_CHARGE_DETAIL("セブンチャージ_説明"),
        //セブンチャージ_カメラ
        SEVEN_CHARGE_CAMERA("セブンチャージ_カメラ"),
        //セブンチャージ_完了
        SEVEN_CHARGE_COMPLETE("セブンチャージ_完了"),
        //QR画面
        QR("QR画面"),
        //QR画面_au PAY利用規約
        QR_AU_PAY_AGREEMENT("QR画面_au PAY利用規約"),
        //QR画面_ダイヤログ_セキュリティ設定について
        QR_DIALOG_SECURITY_CONFIG("QR画面_ダイヤログ_セキュリティ設定について"),
        //QR画面_ダイヤログ_セキュリティ設定について（Android）
        QR_DIALOG_SECURITY_CONFIG_ANDROID("QR画面_ダイヤログ_セキュリティ設定について（Android）"),
        //QR画面_チュートリアル2
        QR_TUTORIAL_2("QR画面_チュートリアル2"),
        //QR画面_チュートリアル3
        QR_TUTORIAL_3("QR画面_チュートリアル3"),
        //QR画面_プリペステータス_未保有
        QR_PREPAID_STATUS_NOT_HAVE("QR画面_プリペステータス_未保有"),
        //QR画面_プリペステータス_申込中・初回ロック中
        QR_PREPAID_STATUS_APPLYING("QR画面_プリペステータス_申込中・初回ロック中"),
        //QR画面_プリペステータス_一時停止中
        QR_PREPAID_STATUS_PAUSE("QR画面_プリペステータス_一時停止中"),
        //QR画面_プリペステータス_法人
        QR_PREPAID_STATUS_CORPORATION("QR画面_プリペステータス_法人"),
        //QR画面_プリペステータス_決済利用制限中
        QR_PREPAID_STATUS_RESTRICTED("QR画面_プリペステータス_決済利用制限中"),
        //QR画面_プリペステータス_利用中
        QR_PREPAID_STATUS_IN_USE("QR画面_プリペステータス_利用中"),
        //QR画面_クーポン選択前
        QR_COUPON_CHOICE_YET("QR画面_クーポン選択前"),
        //QR画面_クーポン選択完了
        QR_COUPON_CHOICE_COMPLETE("QR画面_クーポン選択完了"),
        //QR画面_スマプレステータス_会員
        QR_SMAPRE("QR画面_スマプレステータス_会員"),
        //QR画面_スマプレステータス_非会員
        QR_NOT_SMAPRE("QR画面_スマプレステータス_非会員"),
        //QR画面_ダイヤログ_クーポン利用条件確認
        QR_COUPON_DIALOG_CONDITION_CHECK("QR画面_ダイヤログ_クーポン利用条件確認"),
        //QR画面_ダイヤログ_クーポン利用上限枚数超過
        QR_COUPON_DIALOG_UPPER_LIMIT_OVER("QR画面_ダイヤログ_クーポン利用上限枚数超過"),
        //QR画面_ダイヤログ_クーポン利用期限超過
        QR_COUPON_DIALOG_EXPIRED("QR画面_ダイヤログ_クーポン利用期限超過"),
        //QR画面_ダイヤログ_該当クーポン利用済み
        QR_COUPON_DIALOG_ALREADY_USED("QR画面_ダイヤログ_該当クーポン利用済み"),
        //QR画面_ダイヤログ_スマパス会員エラー
        QR_COUPON_DIALOG_SMAPASS_ERROR("QR画面_ダイヤログ_スマパス会員エラー"),
        //QR画面_ダイヤログ_スマプレ会員エラー
        QR_COUPON_DIALOG_SMAPRE_ERROR("QR画面_ダイヤログ_スマプレ会員エラー"),
        //QR画面_ダイヤログ_スマパス・スマプレ会員エラー
        QR_COUPON_DIALOG_SMAPASS_SMAPRE_ERROR("QR画面_ダイヤログ_スマパス・スマプレ会員エラー"),
        //QR画面_ダイヤログ_クーポン取得エラー、スマプレ会員取得エラー
        QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR("QR画面_ダイヤログ_クーポン取得エラー、スマプレ会員取得エラー"),
        //QR画面_キャンペーン
        QR_CAMPAIGN("QR画面_キャンペーン"),
        //QR画面_共通エラー時
        QR_COMMON_ERROR("QR画面_共通エラー時"),
        //QR画面_コード読み込み時、ダミー時
        QR_READING_CODE_OR_SHOW_DUMMY("QR画面_コード読み込み時、ダミー時"),
        //QR画面_QR規約非同意時
        QR_NOT_AGREEMENT_ERROR("QR画面_QR規約非同意時"),
        //QR画面_セキュリティロックキャンセル時
        QR_SECURITY_LOCKED_ERROR("QR画面_セキュリティロックキャンセル時"),
        //QR画面_バーコード期限切れ
        QR_BARCODE_EXPIRED_ERROR("QR画面_バーコード期限切れ"),
        //QR画面_AWTエラー時
        QR_AWT_ERROR("QR画面_AWTエラー時"),
        //QR画面_QR規約エラー時
        QR_AGREEMENT_ERROR("QR画面_QR規約エラー時"),
        //QR画面_コード支払いタブ表示
        QR_CODE_PAY_TAB("QR画面_コード支払いタブ表示"),
        //QR画面_スキャン支払いタブ表示
        QR_READ_TAB("QR画面_スキャン支払いタブ表示"),
        //QR画面_カメラ起動許可ポップアップ
        QR_CAMERA_PERMISSION_DIALOG("QR画面_カメラ起動許可ポップアップ"),
        //QR画面_URL読み取り時
        QR_URL_READ("QR画面_URL読み取り時"),
        //QR画面_無効なQR読み取り時
        QR_INVALID_READ("QR画面_無効なQR読み取り時"),
        //QR確認画面_クーポンあり
        QR_READ_CONFIRM_COPUON_SET("QR確認画面_クーポンあり"),
        //QR確認画面_クーポンなし
        QR_READ_CONFIRM_COPUON_NOT_SET("QR確認画面_クーポンなし"),
        //QR入力画面
        QR_READ_INPUT("QR入力画面"),
        //QR決済完了画面_ポイントエリア_アコーディオン閉じ時
        QR_COMPLETE_ACCORDION_CLOSED("QR決済完了画面_ポイントエリア_アコーディオン閉じ時"),
        //QR決済完了画面_ポイントエリア_アコーディオン開き時
        QR_COMPLETE_ACCORDION_OPEN("QR決済完了画面_ポイントエリア_アコーディオン開き時"),
        //QR決済完了画面_エリアトルツメ（ポイント、ガチャ）
        QR_COMPLETE_POINT_GACHA_TORUTSUME("QR決済完了画面_エリアトルツメ（ポイント、ガチャ）"),
        //QR決済完了画面_エリアトルツメ（ポイント）
        QR_COMPLETE_POINT_TORUTSUME("QR決済完了画面_エリアトルツメ（ポイント）"),
        //QR決済完了画面_エリアトルツメ（ガチャ）
        QR_COMPLETE_GACHA_TORUTSUME("QR決済完了画面_エリアトルツメ（ガチャ）"),
        //QR決済完了画面_エリアトルツメ（一部）
        QR_COMPLETE_PORTION_TORUTSUME("QR決済完了画面_エリアトルツメ（一部）"),
        //QR決済完了画面_クーポンエラー
        QR_COMPLETE_COUPON_ERROR("QR決済完了画面_クーポンエラー"),
        //QR決済完了画面_決済エラー
        QR_COMPLETE_PAYMENT_ERROR("QR決済完了画面_決済エラー"),
        //QR決済完了画面_スマプレ非会員
        QR_COMPLETE_NOT_SMAPRE("QR決済完了画面_スマプレ非会員"),
        //QR決済完了画面_三太郎訴求スマプレ会員
        QR_COMPLETE_SMAPRE_SANTAROU("QR決済完了画面_三太郎訴求スマプレ会員"),
        //QR決済完了画面_三太郎訴求スマプレ非会員
        QR_COMPLETE_NOT_SMAPRE_SANTAROU("QR決済完了画面_三太郎訴求スマプレ非会員"),
        //QR決済完了画面
        QR_COMPLETE("QR決済完了画面"),
        //送金用画面
        PREPAID_PAYOUT("送金用画面"),
        //送金用画面_100円未満ポップアップ
        DIALOG_100YEN_LESS("送金用画面_100円未満ポップアップ"),
        //履歴から送金画面
        PREPAID_PAYOUT_HISTORY("履歴から送金画面"),
        //QRコードから送金画面
        PREPAID_PAYOUT_QR("QRコードから送金画面"),
        //QRコードから送金画面_カメラ起動許可ポップアップ
        PREPAID_PAYOUT_DIALOG_QR_CAMERA("QRコードから送金画面_カメラ起動許可ポップアップ"),
        //QRコードから送金画面_無効なQR読み取り時
        PREPAID_PAYOUT_QR_ERROR("QRコードから送金画面_無効なQR読み取り時"),
        //ホーム画面_ポップアップ_送金依頼選択
        REMIT_REQUEST_DIALOG_SELECT("ホーム画面_ポップアップ_送金依頼選択"),
        //QRコード送金入力画面
        REMIT_REQUEST_QR_INPUT("QRコード送金入力画面"),
        //URL送金入力画面
        REMIT_REQUEST_URL_INPUT("URL送金入力画面"),
        //QRコード送金確認画面
        REMIT_REQUEST_QR("QRコード送金確認画面"),
        //URL送金確認画面
        REMIT_REQUEST_URL("URL送金確認画面"),
        //QRコード送金確認画面_ダイアログ_有効期限切れ
        REMIT_REQUEST_DIALOG_URL("QRコード送金確認画面_ダイアログ_有効期限切れ"),
        //送金依頼要求画面
        REQUEST_REMITTANCE("送金依頼要求画面"),
        //ZOYI規約同意画面
        ZOYI_AGREEMENT("ZOYI規約同意画面"),
        //ZOYI規約同意画面_位置情報未許可ポップアップ
        ZOYI_AGREEMENT_DIALOG_LOCATION_INFORMATION("ZOYI規約同意画面_位置情報未許可ポップアップ"),
        //au PAY登録導線_規約画面
        AUPAY_REGISTER_AGREEMENT("au PAY登録導線_規約画面"),
        //au PAY登録導線_電番入力画面
        AUPAY_REGISTER_SMS_TEL("au PAY登録導線_電番入力画面"),
        //au PAY登録導線_SMS認証画面
        AUPAY_REGISTER_SMS_CODE("au PAY登録導線_SMS認証画面"),
        //au PAY登録導線_SMS認証画面(完了)
        AUPAY_REGISTER_SMS_END("au PAY登録導線_SMS認証画面(完了)"),
        //au PAY登録導線_お客様情報入力画面
        AUPAY_REGISTER_REGISTRATION("au PAY登録導線_お客様情報入力画面"),
        //au PAY登録導線_登録確認画面
        AUPAY_REGISTER_CONFIRMATION("au PAY登録導線_登録確認画面"),
        //au PAY登録導線_登録完了画面
        AUPAY_REGISTER_COMPLETED("au PAY登録導線_登録完了画面"),

    }

    /**
     * Every categoryName begins with the full-width-bracketed prefix 【click】, and every constant
     * name ends in _CLICK. After the prefix, many labels repeat a Screen label:
     * QR_READ_INPUT_CLICK, for example, is 【click】 followed by QR入力画面, the text of
     * Screen.QR_READ_INPUT. Others, such as チャージ画面, 送金・払出画面 and ポイント画面, match no Screen entry. No
     * label here has a placeholder, so each is used exactly as written, and the prefix is part of
     * the stored string itself rather than added anywhere in code.
     */
    enum class Category(val categoryName: String) {
        //【click】ログイン前画面
        BEFORE_LOGIN_CLICK("【click】ログイン前画面"),
        //【click】ログイン後ホーム
        HOME_CLICK("【click】ログイン後ホーム"),
        //【click】チャージ画面
        CHARGE_CLICK("【click】チャージ画面"),
        //【click】チャージ画面(じぶん連携前）
        CHARGE_JBANK_BEFORE_CLICK("【click】チャージ画面(じ銀連携前）"),
        //【click】チャージ画面(じぶん連携後）
        CHARGE_JBANK_AFTER_CLICK("【click】チャージ画面(じ銀連携後）"),
        //【click】送金・払出画面
        REMITTANCE_PAYOUT_CLICK("【click】送金・払出画面"),
        //【click】QR画面
        QR_CLICK("【click】QR画面"),
        //【click】QR入力画面
        QR_READ_INPUT_CLICK("【click】QR入力画面"),
        //【click】QR確認画面
        QR_READ_CONFIRM_CLICK("【click】QR確認画面"),
        //【click】QR決済完了画面
        QR_COMPLETE_CLICK("【click】QR決済完了画面"),
        //【click】特典ガチャ画面
        GACHA_CLICK("【click】特典ガチャ画面"),
        //【click】各種設定画面
        SETTING_CLICK("【click】各種設定画面"),
        //【click】ポイント画面
        POINT_CLICK("【click】ポイント画面"),
        //【click】サイドメニュー
        SIDE_MENU_CLICK("【click】サイドメニュー"),
        //【click】送金用画面
        PREPAID_PAYOUT_CLICK("【click】送金用画面"),
        //【click】QRコードから送金画面
        PREPAID_PAYOUT_QR_CLICK("【click】QRコードから送金画面"),
        //【click】URL送金入力画面
        REMIT_REQUEST_URL_INPUT_CLICK("【click】URL送金入力画面"),
        //【click】QRコード送金入力画面
        REMIT_REQUEST_QR_INPUT_CLICK("【click】QRコード送金入力画面"),
        //【click】URL送金確認画面
        REMIT_REQUEST_URL_CLICK("【click】URL送金確認画面"),
        //【click】QRコード送金確認画面
        REMIT_REQUEST_QR_CLICK("【click】QRコード送金確認画面"),
        //【click】ZOYI規約同意画面
        ZOYI_AGREEMENT_CLICK("【click】ZOYI規約同意画面"),
        //【click】au PAY登録導線_規約画面
        AUPAY_REGISTER_AGREEMENT_CLICK("【click】au PAY登録導線_規約画面"),
        //【click】au PAY登録導線_電番入力画面
        AUPAY_REGISTER_SMS_TEL_CLICK("【click】au PAY登録導線_電番入力画面"),
        //【click】au PAY登録導線_SMS認証画面
        AUPAY_REGISTER_SMS_CODE_CLICK("【click】au PAY登録導線_SMS認証画面"),
        //【click】au PAY登録導線_SMS認証画面(完了)
        AUPAY_REGISTER_SMS_END_CLICK("【click】au PAY登録導線_SMS認証画面(完了)"),
        //【click】au PAY登録導線_お客様情報入力画面
        AUPAY_REGISTER_REGISTRATION_CLICK("【click】au PAY登録導線_お客様情報入力画面"),
        //【click】au PAY登録導線_登録確認画面
        AUPAY_REGISTER_CONFIRMATION_CLICK("【click】au PAY登録導線_登録確認画面"),
        //【click】au PAY登録導線_登録完了画面
        AUPAY_REGISTER_COMPLETED_CLICK("【click】au PAY登録導線_登録完了画面"),
    }


    /**
     * Most action labels follow the pattern of a screen or area, an underscore, then the control
     * text, as in QR入力画面_OK. Some are bare words such as ログイン or チャージする, so the text alone does
     * not always name the screen. Six entries are %s templates: TEXT_AD_SOKYUU_TEXT, the four
     * TOP_*_SOKYUU_TEXT entries shared word for word with Screen, and QR_CAMPAIGN_BANNER_CLICK. In
     * that last one the # signs are literal text, so formatting バナー_#%s# with "7" gives バナー_#7#.
     * CONVENIENT's label also equals Screen.CONVENIENT's. The blank lines between groups do not
     * affect ordinals.
     */
    enum class Action(val actionName: String) {
        //au WALLETについて
        BEFORE_LOGIN_WHAT_IS("au WALLETについて"),
        //ログイン
        BEFORE_LOGIN_LOGIN("ログイン"),
        //チュートリアル4_「au PAY」の利用をONにする
        TUTORIAL_QR_ON("チュートリアル4_「au PAY」の利用をONにする"),
        //チュートリアル4_利用をONにしない
        TUTORIAL_QR_OFF("チュートリアル4_利用をONにしない"),
        //au WALLETタブ
        TAB_PREPAID("au WALLETタブ"),
        //au WALLETクレジットタブ
        TAB_CREDIT("au WALLETクレジットタブ"),
        //auかんたん決済タブ
        TAB_EASY_PAYMENT("auかんたん決済タブ"),
        //じぶん銀行タブ
        TAB_JBANK("じぶん銀行タブ"),
        //キャンペーン
        CAMPAIGN("キャンペーン"),
        //お得なキャンペーン_すべて
        CAMPAIGN_ALL("お得なキャンペーン_すべて"),
        //お得なキャンペーン_ポイント
        CAMPAIGN_POINT("お得なキャンペーン_ポイント"),
        //お得なキャンペーン_クーポン
        CAMPAIGN_COUPON("お得なキャンペーン_クーポン"),
        //お得なキャンペーン_その他
        CAMPAIGN_OTHER("お得なキャンペーン_その他"),
        //フッター_ホーム
        FOOTER_HOME("フッター_ホーム"),
        //フッター_ポイント
        FOOTER_POINT("フッター_ポイント"),
        //フッター_au PAY
        FOOTER_AU_PAY("フッター_au PAY"),
        //フッター_履歴
        FOOTER_HISTORY("フッター_履歴"),
        //フッター_使えるお店
        FOOTER_SHOP("フッター_使えるお店"),
        //ポイント
        POINT_FOOTER("ポイント"),
        //ポイントガチャアイコン
        POINT_FOOTER_GACHA_ICON("ポイントガチャアイコン"),
        //ポイント画面_ポイントでお買い物をする
        POINT_WOWMA_SHOPPING("ポイント画面_ポイントでお買い物をする"),
        //共通訴求枠
        TEXT_AD_SOKYUU_TEXT("共通訴求枠_%s"),
        //プリペイドカード面_top訴求
        TOP_PREPAID_SOKYUU_TEXT("プリペイドカード面_top訴求_%s"),
        //クレジットカード面_top訴求
        TOP_CREDIT_SOKYUU_TEXT("クレジットカード面_top訴求_%s"),
        //かんたん決済面_top訴求
        TOP_EASY_PAY_SOKYUU_TEXT("かんたん決済面_top訴求_%s"),
        //じぶん銀行面_top訴求
        TOP_JBANK_SOKYUU_TEXT("じぶん銀行面_top訴求_%s"),
        //毎日ポイント
        FINANCE_EVERY_DAY_POINT("毎日ポイント"),
        //ポイント運用
        FINANCE_POINT_INVESTMENT("ポイント運用"),
        //家計サポート
        FINANCE_FAMILY_SUPPORT("家計サポート"),
        //毎日ポイント_ポイントガチャ
        DAILY_MODAL_DIALOG_ITEM_GACHA("毎日ポイント_ポイントガチャ"),
        //毎日ポイント_チラシ
        DAILY_MODAL_DIALOG_ITEM_FLYER("毎日ポイント_チラシ"),
        //毎日ポイント_動画ボーナス
        DAILY_MODAL_DIALOG_ITEM_MOVIE("毎日ポイント_動画ボーナス"),
        //毎日ポイント_もっと貯める
        DAILY_MODAL_DIALOG_ITEM_MORE_POINT("毎日ポイント_もっと貯める"),
        //バナー広告
        HOME_BANNER("バナー広告"),
        //お得・便利なサービス
        CONVENIENT("お得・便利なサービス"),
        //×閉じ
        GACHA_CLOSE("×閉じ"),
        //支払い画面の表示時のロック（Android_ON→OFF）
        SETTING_LOCK_OFF("支払い画面の表示時のロック（Android_ON→OFF）"),
        //支払い画面の表示時のロック（Android_OFF→ON）
        SETTING_LOCK_ON("支払い画面の表示時のロック（Android_OFF→ON）"),
        //ダイヤログ_セキュリティ設定について_設定する（Android）
        SETTING_SECURITY_SET("ダイヤログ_セキュリティ設定について_設定する（Android）"),
        //ダイヤログ_セキュリティ設定について_設定しない（Android）
        SETTING_SECURITY_NOT_SET("ダイヤログ_セキュリティ設定について_設定しない（Android）"),
        //各種設定画面_位置情報の取得・利用同意
        SETTING_LOCATION_INFO("各種設定画面_位置情報の取得・利用同意"),
        //かんたん決済面_ご利用可能額
        EASY_PAY_AVAILABLE_AMOUNT("かんたん決済面_ご利用可能額"),
        //かんたん決済面_ご利用金額
        EASY_PAY_TOTAL_AMOUNT("かんたん決済面_ご利用金額"),
        //かんたん決済面_au WALLET 残高へチャージ
        EASY_PAY_PREPAID_CHARGE("かんたん決済面_au WALLET 残高へチャージ"),
        //かんたん決済面_詳細はこちら
        EASY_PAY_DETAIL("かんたん決済面_詳細はこちら"),
        //かんたん決済面_プリペイドカードのお申込み
        EASY_PAY_APPLY("かんたん決済面_プリペイドカードのお申込み"),

        //じぶん銀行面_申し込み
        JBANK_APPLY("じぶん銀行面_申し込み"),
        //じぶん銀行面_申し込み状況確認
        JBANK_CONFIRM_APPLYING("じぶん銀行面_申し込み状況確認"),
        //じぶん銀行面_入出金履歴を確認する
        JBANK_CONFIRM_HISTORY("じぶん銀行面_入出金履歴を確認する"),
        //じぶん銀行面_au WALLET 残高へチャージ
        JBANK_PREPAID_CHARGE("じぶん銀行面_au WALLET 残高へチャージ"),
        //じぶん銀行面_カードローン
        JBANK_CARD_LOAN("じぶん銀行面_カードローン"),
        //じぶん銀行面_外貨預金
        JBANK_FOREIGN_CURRENCY_DEPOSIT("じぶん銀行面_外貨預金"),
        //じぶん銀行面_預かり資産残高合計
        JBANK_TOTAL_AVAILABLE_BALANCE_LCY("じぶん銀行面_預かり資産残高合計"),
        //預かり資産合計内訳画面_じぶん銀行アプリを開く
        JBANK_DETAIL_OPEN_APP("預かり資産合計内訳画面_じぶん銀行アプリを開く"),

        //プリペ面_チャージ
        PREPAID_CHARGE("プリペ面_チャージ"),
        //プリペ面_ポイント入金
        PREPAID_POINT_CHARGE("プリペ面_ポイント入金"),
        //プリペ面_カード申込み
        PREPAID_CARD_SIGN_UP("プリペ面_カード申込み"),
        //プリペ面_コード支払い
        PREPAID_PAYMENT("プリペ面_コード支払い"),
        //プリペ面_送る
        PREPAID_TRANSFER("プリペ面_送る"),
        //プリペ面_受け取る
        PREPAID_TRANSFER_REQUEST("プリペ面_受け取る"),
        //プリペ面_履歴
        PREPAID_HISTORY("プリペ面_履歴"),
        //プリペ面_ご利用開始のお手続き
        PREPAID_START_USING("プリペ面_ご利用開始のお手続き"),
        //プリペ面_プリペイドカードを申し込む
        PREPAID_ENTRY_PREPAID("プリペ面_プリペイドカードを申し込む"),
        //プリペ面_一時停止を解除する
        PREPAID_CANCEL_LOCK("プリペ面_一時停止を解除する"),
        //プリぺ面_au WALLET スマートローン
        PREPAID_SMART_LOAN("プリぺ面_au WALLET スマートローン"),
        //チャージ画面_じぶん銀行連携前_au WALLET スマートローン
        PREPAID_CHARGE_DETAIL_JBANK_BEFORE_SMART_LOAN("じ銀連携前_au WALLET スマートローン"),
        //チャージ画面_じぶん銀行連携後_au WALLET スマートローン
        PREPAID_CHARGE_DETAIL_JBANK_AFTER_SMART_LOAN("じ銀連携後_au WALLET スマートローン"),
        //チャージ画面_セブン銀行ATM
        PREPAID_CHARGE_SEVEN("チャージ画面_セブン銀行ATM"),
        //チャージ画面_ローソンチャージ
        PREPAID_CHARGE_LAWSON("チャージ画面_ローソンチャージ"),
        //チャージ画面_auショップ
        PREPAID_CHARGE_STORE("チャージ画面_auショップ"),

        //クレカ面_請求額確認
        CREDIT_CONFIRM("クレカ面_請求額確認"),
        //クレカ面_リボ・分割変更
        CREDIT_SPLIT("クレカ面_リボ・分割変更"),
        //クレカ面_利用可能額確認
        CREDIT_LIMIT("クレカ面_利用可能額確認"),
        //クレカ面_審査結果・発送状況の確認はこちらから
        CREDIT_APPLYING("クレカ面_審査結果・発送状況の確認はこちらから"),
        //クレカ面_詳細はこちら
        CREDIT_DETAIL("クレカ面_詳細はこちら"),
        //クレカ面_会員さま専用サイトを確認する
        CREDIT_MEMBER_SITE("クレカ面_会員さま専用サイトを確認する"),
        //クレカ面_お問い合わせ
        CREDIT_INQUIRY("クレカ面_お問い合わせ"),
        //クレカ面_ポイントがもらえる入会＆利用特典を確認する
        CREDIT_MEMBERSHIP_BENEFIT("クレカ面_ポイントがもらえる入会＆利用特典を確認する"),

        //共通_ログインボタン
        SIDE_MENU_COMMON_LOGIN("共通_ログインボタン"),
        //共通_お知らせ
        SIDE_MENU_COMMON_NOTICE("共通_お知らせ"),
        //共通_設定
        SIDE_MENU_COMMON_SETTING("共通_設定"),
        //プリペイドカード_はじめての方へ
        SIDE_MENU_PREPAID_WHAT_IS("プリペイドカード_はじめての方へ"),
        //プリペイドカード_カードの使い方
        SIDE_MENU_PREPAID_HOW_TO_USE("プリペイドカード_カードの使い方"),
        //プリペイドカード_カード申込
        SIDE_MENU_PREPAID_REGISTRATION("プリペイドカード_カード申込"),
        //プリペイドカード_磁気カードを申し込む
        SIDE_MENU_PREPAID_MAGNETIC_CARD("プリペイドカード_磁気カードを申し込む"),
        //プリペイドカード_プリペイドカード_チャージ(入金)
        SIDE_MENU_PREPAID_CHARGE("プリペイドカード_プリペイドカード_チャージ(入金)"),
        //プリペイドカード_チャージ履歴を確認する
        SIDE_MENU_PREPAID_CONFIRM_CHARGE_HISTORY("プリペイドカード_チャージ履歴を確認する"),
        //プリペイドカード_送る
        SIDE_MENU_PREPAID_REMIT("プリペイドカード_送る"),
        //プリペイドカード_払出する
        SIDE_MENU_PREPAID_PAYOUT("プリペイドカード_払出する"),
        //プリペイドカード_オートチャージ設定状況の確認
        SIDE_MENU_PREPAID_CONFIRM_AUTO_CHARGE("プリペイドカード_オートチャージ設定状況の確認"),
        //プリペイドカード_本人確認用コード
        SIDE_MENU_PREPAID_CHECK_IN("プリペイドカード_本人確認用コード"),
        //プリペイドカード_カード一時停止/解除
        SIDE_MENU_PREPAID_PAUSE("プリペイドカード_カード一時停止/解除"),
        //プリペイドカード_au WALLET 情報照会/設定
        SIDE_MENU_PREPAID_INQUIRY("プリペイドカード_au WALLET 情報照会/設定"),
        //プリペイドカード_カード暗証番号設定
        SIDE_MENU_PREPAID_PIN("プリペイドカード_カード暗証番号設定"),
        //プリペイドカード_ご利用メール通知設定/解除
        SIDE_MENU_PREPAID_NOTIFICATION("プリペイドカード_ご利用メール通知設定/解除"),
        //プリペイドカード_auメルマガ設定/解除
        SIDE_MENU_PREPAID_MAIL_MAGAZINE("プリペイドカード_auメルマガ設定/解除"),
        //プリペイドカード_各種メニュー
        SIDE_MENU_PREPAID_MENU("プリペイドカード_各種メニュー"),
        //プリペイドカード_キャッシュバック受取手続き
        SIDE_MENU_PREPAID_CASHBACK("プリペイドカード_キャッシュバック受取手続き"),
        //プリペイドカード_ご利用ガイド
        SIDE_MENU_PREPAID_GUIDE("プリペイドカード_ご利用ガイド"),
        //プリペイドカード_よくある質問
        SIDE_MENU_PREPAID_FAQ("プリペイドカード_よくある質問"),
        //プリペイドカード_紛失・盗難
        SIDE_MENU_PREPAID_LOST_THEFT("プリペイドカード_紛失・盗難"),
        //プリペイドカード_お問い合わせ
        SIDE_MENU_PREPAID_INFO_INQUIRY("プリペイドカード_お問い合わせ"),
        //au PAY_au PAYの使い方
        SIDE_MENU_AU_PAY_HOW_TO("au PAY_au PAYの使い方"),
        //au PAY_au PAYの使えるお店
        SIDE_MENU_AU_PAY_SHOP("au PAY_au PAYの使えるお店"),
        //au PAY_ショートカットを作成する
        SIDE_MENU_AU_PAY_SHORT_CUT("au PAY_ショートカットを作成する"),
        //au PAY_加盟店に登録する
        SIDE_MENU_AU_PAY_REGISTER_CP_SHOP("au PAY_加盟店に登録する"),
        //クレジットカード_はじめての方へ
        SIDE_MENU_CREDIT_WHAT_IS("クレジットカード_はじめての方へ"),
        //クレジットカード_お支払方法を変更する
        SIDE_MENU_CREDIT_CHANGE_PAYMENT_METHOD("クレジットカード_お支払方法を変更する"),
        //クレジットカード_ゴールドカード特典を確認する
        SIDE_MENU_CREDIT_GOLD_CARD_PRIVILEGE("クレジットカード_ゴールドカード特典を確認する"),
        //クレジットカード_ゴールドカードにランクアップ
        SIDE_MENU_CREDIT_GOLD_CARD_RANK_UP("クレジットカード_ゴールドカードにランクアップ"),
        //クレジットカード_家族カードに申込む
        SIDE_MENU_CREDIT_FAMILY_APPLY("クレジットカード_家族カードに申込む"),
        //クレジットカード_ETCカードに申込む
        SIDE_MENU_CREDIT_ETC_APPLY("クレジットカード_ETCカードに申込む"),
        //クレジットカード_お客さま情報を変更する
        SIDE_MENU_CREDIT_MODIFY("クレジットカード_お客さま情報を変更する"),
        //クレジットカード_各種メニュー（会員サイトTOP）
        SIDE_MENU_CREDIT_MENU("クレジットカード_各種メニュー（会員サイトTOP）"),
        //クレジットカード_お問い合わせ
        SIDE_MENU_CREDIT_INQUIRY("クレジットカード_お問い合わせ"),
        //WALLETポイント_WALLET ポイントとは？
        SIDE_MENU_WHAT_AU_POINT("WALLETポイント_WALLET ポイントとは？"),
        //WALLETポイント_ポイントを使う
        SIDE_MENU_USE_POINT("WALLETポイント_ポイントを使う"),
        //WALLETポイント_ポイントを貯める
        SIDE_MENU_EARN_POINT("WALLETポイント_ポイントを貯める"),
        //WALLETポイント_ポイントガチャ
        SIDE_MENU_POINT_GACHA("WALLETポイント_ポイントガチャ"),
        //WALLETポイント_ポイントアップ店
        SIDE_MENU_POINT_UP_SHOP_LIST("WALLETポイント_ポイントアップ店"),
        //Wowma!限定_WALLET ポイント（Wowma!限定）とは？
        SIDE_MENU_WHAT_WOW_ONLY_POINT("Wowma!限定_WALLET ポイント（Wowma!限定）とは？"),
        //Wowma!限定_明細を確認する
        SIDE_MENU_WHAT_WOW_ONLY_CHECK_ITEM("Wowma!限定_明細を確認する"),
        //Wowma!限定_ショッピングで使う
        SIDE_MENU_WHAT_WOW_ONLY_USE_SHOPPING("Wowma!限定_ショッピングで使う"),
        //その他_au ID設定
        SIDE_MENU_OTHER_AU_ID_SETTING("その他_au ID設定"),
        //その他_ログアウト
        SIDE_MENU_OTHER_LOGOUT("その他_ログアウト"),
        //その他_キャンペーンエントリー履歴確認
        SIDE_MENU_OTHER_CAMPAIGN_ENTRY_HISTORY("その他_キャンペーンエントリー履歴確認"),
        //その他_連絡先メールアドレス変更
        SIDE_MENU_OTHER_MAIL_ADDRESS("その他_連絡先メールアドレス変更"),
        //その他_よくある質問（ヘルプ）
        SIDE_MENU_OTHER_FAQ("その他_よくある質問（ヘルプ）"),
        //その他_利用規約
        SIDE_MENU_OTHER_TERMS_OF_SERVICE("その他_利用規約"),
        //その他_プライバシーポリシー
        SIDE_MENU_OTHER_PRIVACY_POLICY("その他_プライバシーポリシー"),
        //その他_アプリ最新版はこちら
        SIDE_MENU_OTHER_LATEST_VERSION("その他_アプリ最新版はこちら"),
        //au PAY利用規約_規約の内容に同意する
        QR_AGREEMENT_AGREE("au PAY利用規約_規約の内容に同意する"),
        //au PAY利用規約_同意して次へ
        QR_AGREEMENT_AGREE_NEXT("au PAY利用規約_同意して次へ"),
        //au PAY利用規約_×閉じ
        QR_AGREEMENT_CLOSE("au PAY利用規約_×閉じ"),
        //ダイヤログ_セキュリティ設定について（Android）_設定する
        QR_DIALOG_SECURITY_CONFIG("ダイヤログ_セキュリティ設定について（Android）_設定する"),
        //ダイヤログ_セキュリティ設定について（Android）_設定しない
        QR_DIALOG_SECURITY_NOT_CONFIG("ダイヤログ_セキュリティ設定について（Android）_設定しない"),
        //チュートリアル2_閉じる
        QR_TUTORIAL_2_CLOSED("チュートリアル2_閉じる"),
        //チュートリアル3_新機能「au PAY」の紹介を見る
        QR_TUTORIAL_3_INTRO_AU_PAY("チュートリアル3_新機能「au PAY」の紹介を見る"),
        //チュートリアル3_新機能「au PAY」の利用をONにする
        QR_TUTORIAL_3_USE_AU_PAY("チュートリアル3_新機能「au PAY」の利用をONにする"),
        //チャージする
        QR_CHARGE("チャージする"),
        //スマプレステータス_会員_タップ
        QR_SMAPRE_CLICK("スマプレステータス_会員_タップ"),
        //スマプレステータス_非会員_タップ
        QR_NOT_SMAPRE_CLICK("スマプレステータス_非会員_タップ"),
        //使えるクーポンを探す
        QR_COUPON_SEARCH("使えるクーポンを探す"),
        //クーポン名タップ_クーポンセット後
        QR_COUPON_SELECT("クーポン名タップ_クーポンセット後"),
        //クーポン×閉じ
        QR_COUPON_CLOSE("クーポン×閉じ"),
        //他のクーポンを探す
        QR_COUPON_OTHER_SELECT("他のクーポンを探す"),
        //使えるお店を探す
        QR_SHOP_SEARCH("使えるお店を探す"),
        //バナー_#%s#
        QR_CAMPAIGN_BANNER_CLICK("バナー_#%s#"),
        //QR画面_プリペイドカードを申込む
        QR_NO_HOLD_PREPAID("QR画面_プリペイドカードを申込む"),
        //QR画面_ロックを解除する_申込中、初回ロック
        QR_APPLY_OR_FIRST_LOCK_PREPAID("QR画面_ロックを解除する_申込中、初回ロック"),
        //QR画面_ロックを解除する_一時停止
        QR_LOCK_PREPAID("QR画面_ロックを解除する_一時停止"),
        //QR画面_利用規約を表示する_規約未同意
        QR_NOT_AGREEMENT("QR画面_利用規約を表示する_規約未同意"),
        //QR画面_ロック解除_セキュリティロックキャンセル
        QR_CANCEL_SECURITY_LOCK("QR画面_ロック解除_セキュリティロックキャンセル"),
        //QR画面_利用規約を表示する_規約エラー
        QR_ERROR_AGREEMENT("QR画面_利用規約を表示する_規約エラー"),
        //QR画面_更新する
        QR_CODE_UPDATE("QR画面_更新する"),
        //ページ更新
        QR_PAGE_UPDATE("ページ更新"),
        //QR画面_ダイヤログ_クーポン利用条件確認_OK
        QR_DIALOG_COUPON_CONDITION_CHECK_OK("QR画面_ダイヤログ_クーポン利用条件確認_OK"),
        //QR決済完了画面_特典ガチャを引く
        QR_COMPLETE_QR_PAYMENT_GACHA("QR決済完了画面_特典ガチャを引く"),
        //QR決済完了画面_×閉じ
        QR_COMPLETE_CLOSE("QR決済完了画面_×閉じ"),
        //QR画面_コード支払いタブ
        QR_CODE_PAY_TAB("QR画面_コード支払いタブ"),
        //QR画面_スキャン支払いタブ
        QR_READ_TAB("QR画面_スキャン支払いタブ"),
        //QR画面_カメラ起動未許可時_許可する
        QR_CAMERA_PERMISSION_GIVE("QR画面_カメラ起動未許可時_許可する"),
        //QR画面_URL読み取り時_開く
        QR_READ_URL_OPEN("QR画面_URL読み取り時_開く"),
        //QR画面_URL読み取り時_キャンセル
        QR_READ_URL_CANCEL("QR画面_URL読み取り時_キャンセル"),
        //QR入力画面_OK
        QR_READ_INPUT_OK("QR入力画面_OK"),
        //QR入力画面_×閉じ
        QR_READ_INPUT_CLOSE("QR入力画面_×閉じ"),
        //QR確認画面_支払いを確定_クーポンあり
        QR_READ_CONFIRM_PAY_COPUON_SET("QR確認画面_支払いを確定_クーポンあり"),
        //QR確認画面_支払いを確定_クーポンなし
        QR_READ_CONFIRM_PAY_COPUON_NOT_SET("QR確認画面_支払いを確定_クーポンなし"),
        //QR確認画面_×閉じ
        QR_READ_CONFIRM_CLOSE("QR確認画面_×閉じ"),
        //送金用画面_詳しく見る
        PREPAID_PAYOUT_SEE_DETAILS("送金用画面_詳しく見る"),
        //送金用画面_チャージ
        PREPAID_PAYOUT_CHARGE("送金用画面_チャージ"),
        //送金用画面_次へ_アドレス帳から送金
        PREPAID_PAYOUT_NEXT_ADDRESS("送金用画面_次へ_アドレス帳から送金"),
        //送金用画面_次へ_履歴から送金
        PREPAID_PAYOUT_NEXT_HISTORY("送金用画面_次へ_履歴から送金"),
        //送金用画面_次へ_QRコードを読み取って送金
        PREPAID_PAYOUT_NEXT_QR("送金用画面_次へ_QRコードを読み取って送金"),
        //送金用画面_次へ_直接入力して送金
        PREPAID_PAYOUT_NEXT_DIRECT_INPUT("送金用画面_次へ_直接入力して送金"),
        //100円未満ポップアップ_チャージする_じぶん銀行
        POPUP_JBANK("100円未満ポップアップ_チャージする_じぶん銀行"),
        //100円未満ポップアップ_チャージする_ポイント
        POPUP_POINT("100円未満ポップアップ_チャージする_ポイント"),
        //100円未満ポップアップ_チャージする_セブン銀行
        POPUP_SEVEN("100円未満ポップアップ_チャージする_セブン銀行"),
        //100円未満ポップアップ_チャージする_ローソン
        POPUP_LAWSON("100円未満ポップアップ_チャージする_ローソン"),
        //100円未満ポップアップ_チャージする_auショップ
        POPUP_STORE("100円未満ポップアップ_チャージする_auショップ"),
        //100円未満ポップアップ_チャージする_スマートローン
        POPUP_SMART_LOAN("100円未満ポップアップ_チャージする_スマートローン"),
        //100円未満ポップアップ_×閉じ
        POPUP_CLOSE("100円未満ポップアップ_×閉じ"),
        //QRコードから送金画面_×閉じ
        PREPAID_PAYOUT_QR_CLOSE("QRコードから送金画面_×閉じ"),
        //QRコードから送金画面_カメラ起動未許可時_許可する
        PREPAID_PAYOUT_QR_CAMERA_PERMISSION("QRコードから送金画面_カメラ起動未許可時_許可する"),
        //URL送金入力画面_×閉じ
        REMIT_REQUEST_URL_INPUT_CLOSE("URL送金入力画面_×閉じ"),
        //URL送金入力画面_OK
        REMIT_REQUEST_URL_INPUT_OK("URL送金入力画面_OK"),
        //URL送金入力画面_戻る
        REMIT_REQUEST_URL_INPUT_BACK("URL送金入力画面_戻る"),
        //QRコード送金入力画面_×閉じ
        REMIT_REQUEST_QR_INPUT_CLOSE("QRコード送金入力画面_×閉じ"),
        //QRコード送金入力画面_OK
        REMIT_REQUEST_QR_INPUT_OK("QRコード送金入力画面_OK"),
        //QRコード送金入力画面_戻る
        REMIT_REQUEST_QR_INPUT_BACK("QRコード送金入力画面_戻る"),
        //URL送金確認画面_×閉じ
        REMIT_REQUEST_URL_CLOSE("URL送金確認画面_×閉じ"),
        //URL送金確認画面_ライン
        REMIT_REQUEST_URL_LINE("URL送金確認画面_ライン"),
        //URL送金確認画面_メール
        REMIT_REQUEST_URL_MAIL("URL送金確認画面_メール"),
        //URL送金確認画面_その他
        REMIT_REQUEST_URL_OTHER("URL送金確認画面_その他"),
        //URL送金確認画面_URLコピー
        REMIT_REQUEST_URL_COPY("URL送金確認画面_URLコピー"),
        //URL送金確認画面_戻る
        REMIT_REQUEST_URL_BACK("URL送金確認画面_戻る"),
        //QRコード送金確認画面_×閉じ
        REMIT_REQUEST_QR_CLOSE("QRコード送金確認画面_×閉じ"),
        //QRコード送金確認画面_戻る
        REMIT_REQUEST_QR_BACK("QRコード送金確認画面_戻る"),
        //有効期限ダイアログ_OK
        DIALOG_EXPIRATION_DATE_OK("有効期限ダイアログ_OK"),
        //ZOYI規約同意画面_×閉じ
        ZOYI_CLOSE("ZOYI規約同意画面_×閉じ"),
        //ZOYI規約同意画面_同意する
        ZOYI_AGREE("ZOYI規約同意画面_同意する"),
        //ZOYI規約同意画面_同意しない
        ZOYI_DISAGREE("ZOYI規約同意画面_同意しない"),
        //ZOYI規約同意画面_利用情報の取得と目的リンク
        ZOYI_USAGE_INFO("ZOYI規約同意画面_利用情報の取得と目的リンク"),
        //ZOYI規約同意画面_Bluetoothリンク
        ZOYI_BLUETOOTH("ZOYI規約同意画面_Bluetoothリンク"),
        //ZOYI規約同意画面_位置情報未許可時_許可する
        ZOYI_LOCATION_INFO_ALLOW("ZOYI規約同意画面_位置情報未許可時_許可する"),
        //au PAY登録導線_規約画面_次へ
        AUPAY_REGISTER_AGREEMENT_NEXT("au PAY登録導線_規約画面_次へ"),
        //au PAY登録導線_規約画面_×閉じ
        AUPAY_REGISTER_AGREEMENT_CLOSE("au PAY登録導線_規約画面_×閉じ"),
        //au PAY登録導線_電番入力画面_戻る
        AUPAY_REGISTER_SMS_TEL_BACK("au PAY登録導線_電番入力画面_戻る"),
        //au PAY登録導線_電番入力画面_次へ
        AUPAY_REGISTER_SMS_TEL_NEXT("au PAY登録導線_電番入力画面_次へ"),
        //au PAY登録導線_電番入力画面_×閉じ
        AUPAY_REGISTER_SMS_TEL_CLOSE("au PAY登録導線_電番入力画面_×閉じ"),
        //au PAY登録導線_SMS認証画面_戻る
        AUPAY_REGISTER_SMS_CODE_BACK("au PAY登録導線_SMS認証画面_戻る"),
        //au PAY登録導線_SMS認証画面_次へ
        AUPAY_REGISTER_SMS_CODE_NEXT("au PAY登録導線_SMS認証画面_次へ"),
        //au PAY登録導線_SMS認証画面_コードを再送する場合はこちら
        AUPAY_REGISTER_SMS_CODE_RESEND("au PAY登録導線_SMS認証画面_コードを再送する場合はこちら"),
        //au PAY登録導線_SMS認証画面_×閉じ
        AUPAY_REGISTER_SMS_CODE_CLOSE("au PAY登録導線_SMS認証画面_×閉じ"),
        //au PAY登録導線_SMS認証画面(完了)_次へ
        AUPAY_REGISTER_SMS_END_NEXT("au PAY登録導線_SMS認証画面(完了)_次へ"),
        //au PAY登録導線_SMS認証画面(完了)_×閉じ
        AUPAY_REGISTER_SMS_END_CLOSE("au PAY登録導線_SMS認証画面(完了)_×閉じ"),
        //au PAY登録導線_お客様情報入力画面_戻る
        AUPAY_REGISTER_REGISTRATION_BACK("au PAY登録導線_お客様情報入力画面_戻る"),
        //au PAY登録導線_お客様情報入力画面_次へ
        AUPAY_REGISTER_REGISTRATION_NEXT("au PAY登録導線_お客様情報入力画面_次へ"),
        //au PAY登録導線_お客様情報入力画面_×閉じ
        AUPAY_REGISTER_REGISTRATION_CLOSE("au PAY登録導線_お客様情報入力画面_×閉じ"),
        //au PAY登録導線_登録確認画面_戻る
        AUPAY_REGISTER_CONFIRMATION_BACK("au PAY登録導線_登録確認画面_戻る"),
        //au PAY登録導線_登録確認画面_次へ
        AUPAY_REGISTER_CONFIRMATION_NEXT("au PAY登録導線_登録確認画面_次へ"),
        //au PAY登録導線_登録確認画面_×閉じ
        AUPAY_REGISTER_CONFIRMATION_CLOSE("au PAY登録導線_登録確認画面_×閉じ"),
        //au PAY登録導線_登録完了画面_au PAYを使う
        AUPAY_REGISTER_COMPLETED_USE_AUPAY("au PAY登録導線_登録完了画面_au PAYを使う"),
        //au PAY登録導線_登録完了画面_×閉じ
        AUPAY_REGISTER_COMPLETED_CLOSE("au PAY登録導線_登録完了画面_×閉じ"),
    }

}
