/*
 * Holds fixed text labels for event tracking in three nested enums. Category names the kind of
 * event and the screen or area it happened on. Screen names a screen, or one state of a screen.
 * Action names the control that was used. Each constant stores one String in its constructor
 * property, and the enums hold no other state and no methods, so no call order applies. Some
 * labels contain %s placeholders, which stay literal unless the caller formats the label with
 * enough arguments.
 */
package jp.bravovel.wallet.constants

/**
 * A plain class used as a namespace. The three enums are nested rather than inner classes, so they
 * are reached as GaFbConstants.Category, GaFbConstants.Screen and GaFbConstants.Action without
 * creating an instance.
 */
class GaFbConstants {
    /**
     * パラメータ：Category
     */
    enum class Category(val categoryName: String) {

        /**
         * Every Category label starts with a bracketed tag, 【click】 or 【other】, followed by the
         * screen or area text; only QR_OTHER and ACHIEVE_CAMPAIGN_CONDITIONS use 【other】. Kotlin's
         * valueOf finds constants by identifier, such as BEFORE_LOGIN_CLICK, and never by this
         * label. Renaming a constant therefore breaks name-based lookups while leaving the stored
         * text unchanged.
         */
        BEFORE_LOGIN_CLICK("【click】ログイン前画面"),
        BEFORE_LOGIN_UNEXPECTED_CLICK("【click】予期せぬログイン前画面"),
        HOME_CLICK("【click】ログイン後ホーム"),
        CHARGE_CLICK("【click】チャージ画面"),
        /**
         * This entry and the next one split the charge screen by bank-link state, before and after
         * linking, while CHARGE_CLICK above carries no state. Screen has the matching trio
         * CHARGE_BEFORE, CHARGE_AFTER and CHARGE.
         */
        CHARGE_JBANK_BEFORE_CLICK("【click】チャージ画面(じ銀連携前）"),
        CHARGE_JBANK_AFTER_CLICK("【click】チャージ画面(じ銀連携後）"),
        REMITTANCE_PAYOUT_CLICK("【click】送金・払出画面"),
        QR_CLICK("【click】QR画面"),
        /**
         * The label is QR_CLICK's text followed by _クーポンバナー, so the two share a prefix but are
         * separate categories.
         */
        QR_CLICK_COUPON_BANNER("【click】QR画面_クーポンバナー"),
        /**
         * Uses the same screen text as QR_CLICK, so the two labels differ only in the bracketed
         * tag.
         */
        QR_OTHER("【other】QR画面"),
        QR_READ_INPUT_CLICK("【click】QR入力画面"),
        QR_READ_CONFIRM_CLICK("【click】QR確認画面"),
        QR_COMPLETE_CLICK("【click】QR決済完了画面"),
        GACHA_CLICK("【click】特典ガチャ画面"),
        SETTING_CLICK("【click】各種設定画面"),
        POINT_CLICK("【click】ポイント画面"),
        SIDE_MENU_CLICK("【click】サイドメニュー"),
        PREPAID_PAYOUT_CLICK("【click】送金用画面"),
        PREPAID_PAYOUT_QR_CLICK("【click】QRコードから送金画面"),
        REMIT_PAY_SELECT_PORTAL_CLICK("【click】送る・受け取る画面"),
        REMIT_REQUEST_URL_INPUT_CLICK("【click】URL送金入力画面"),
        REMIT_REQUEST_QR_INPUT_CLICK("【click】QRコード送金入力画面"),
        REMIT_REQUEST_URL_CLICK("【click】URL送金確認画面"),
        REMIT_REQUEST_QR_CLICK("【click】QRコード送金確認画面"),
        ZOYI_AGREEMENT_CLICK("【click】ZOYI規約同意画面"),
        AUPAY_REGISTER_AGREEMENT_CLICK("【click】au PAY登録導線_規約画面"),
        /**
         * This label is character-for-character identical to the label of the SMS_CODE_CLICK entry
         * further down. Anything that groups events by label text alone will merge them; only the
         * enum constant tells them apart.
         */
        AUPAY_REGISTER_SMS_CLICK("【click】au PAY登録導線_SMS認証画面"),
        AUPAY_REGISTER_REGISTRATION_CLICK("【click】au PAY登録導線_お客様情報入力画面"),
        AUPAY_REGISTER_CONFIRM_CLICK("【click】au PAY登録導線_登録確認画面"),
        /**
         * Starts a second set of registration steps: phone-number entry, code entry, code
         * completion and final completion. Screen declares only the four AGREEMENT, SMS,
         * REGISTRATION and CONFIRM registration screens, so these four have no Screen counterpart.
         */
        AUPAY_REGISTER_SMS_TEL_CLICK("【click】au PAY登録導線_電番入力画面"),
        AUPAY_REGISTER_SMS_CODE_CLICK("【click】au PAY登録導線_SMS認証画面"),
        AUPAY_REGISTER_SMS_END_CLICK("【click】au PAY登録導線_SMS認証画面(完了)"),
        AUPAY_REGISTER_COMPLETED_CLICK("【click】au PAY登録導線_登録完了画面"),
        FLYER_AD_CLICK("【click】チラシ画面"),
        MOVIE_AD_CLICK("【click】動画リワード画面"),
        PFM_CLICK("【click】お金の管理画面"),
        INVOICE_PAY_PORTAL_CLICK("【click】請求書支払いポータル画面"),
        INVOICE_PAY_READ_CONFIRM_CLICK("【click】請求書支払い_決済情報確認画面"),
        INVOICE_PAY_COMPLETE_CLICK("【click】請求書支払い_決済完了画面"),
        CAMPAIGN_DETAIL_CLICK("【click】キャンペーン詳細画面"),
        PONTA_VIRTUAL_CARD_CLICK("【click】Pontaバーチャルカード画面"),
        POINT_MANAGEMENT_CLICK("【click】ポイントつかうためる画面"),
        POINT_HISTORY_CLICK("【click】ポイント履歴画面"),
        JBANK_CLICK("【click】じぶん銀行画面"),
        PERMISSION_DIALOG_CLICK("【click】パーミッションダイアログ"),
        TWO_STEP_AUTH_ACTIVATE_CLICK("【click】二段階認証有効化画面"),
        TWO_STEP_AUTH_CLICK("【click】二段階認証設定画面"),
        TWO_STEP_AUTH_EMAIL_CLICK("【click】二段階認証メール設定画面"),
        REAL_TIME_CHARGE_CLICK("【click】au PAYリアルタイムチャージ画面"),
        MINI_APP_CLICK("【click】ミニアプリ"),
        TUTORIAL_AFTER_LOGIN_CLICK("【click】ログイン後チュートリアル"),
        /**
         * Unlike its neighbours, this name has no _CLICK suffix, and its label uses the 【other】
         * tag. The label names the meeting of a campaign condition rather than a tap.
         */
        ACHIEVE_CAMPAIGN_CONDITIONS("【other】キャンペーン条件達成"),
        SEVEN_CHARGE_QR_READ_EXPLANATION_CLICK("【click】セブン銀行ATMチャージQR読取画面"),
        /**
         * Kotlin accepts the comma after this last entry. If functions or other members are ever
         * added to this enum body, a semicolon must close the entry list first.
         */
        LAWSON_CHARGE_QR_READ_EXPLANATION_CLICK("【click】ローソン銀行ATMチャージQR読取画面"),
    }

    /**
     * イベントラベル：Screen
     */
    enum class Screen(val screenName: String) {
        EMPTY(""),
        /**
         * Screen labels carry no bracketed tag. Many match a Category label with the tag removed:
         * HOME gives ログイン後ホーム, which is exactly HOME_CLICK's text after 【click】.
         */
        BEFORE_LOGIN("ログイン前画面"),
        BEFORE_LOGIN_UNEXPECTED("予期せぬログイン画面"),
        WEB_VIEW("ウェブビュー"),
        HOME("ログイン後ホーム"),
        /**
         * This pair differs only in the link-state word, 未統合 (not integrated) versus 統合後 (after
         * integration). QR_NOT_LINKED_PONTA_CARD and QR_LINKED_PONTA_CARD further down follow the
         * same split.
         */
        HOME_NOT_LINKED_PONTA_CARD("HOME画面_未統合_Pontaカードボタン"),
        HOME_LINKED_PONTA_CARD("HOME画面_統合後_Pontaカードボタン"),
        /**
         * Four numbered tutorial pages; the digits in each constant name match the digits in its
         * label.
         */
        TUTORIAL_1_1("チュートリアル1-1"),
        TUTORIAL_1_2("チュートリアル1-2"),
        TUTORIAL_1_3("チュートリアル1-3"),
        TUTORIAL_1_4("チュートリアル1-4"),


        //画面遷移系指標
        ///プリペイドカード面
        PREPAID("プリペイドカード面"),
        /**
         * Each constant from here through PREPAID_ERROR is the PREPAID text followed by a state
         * suffix. The four REISSUE_ constants repeat the IN_USE, RESTRICTED, FIRST_LOCK and LOCKED
         * states with an extra after-reissue segment placed before the state.
         */
        PREPAID_RESTRICTED("プリペイドカード面_決済利用制限中_ApplePay非対象"),
        PREPAID_FIRST_LOCK("プリペイドカード面_初回ロック中・申込中"),
        PREPAID_NO_HOLD("プリペイドカード面_未保有"),
        PREPAID_LOCKED("プリペイドカード面_一時停止中"),
        PREPAID_CORPORATE_USER("プリペイドカード面_法人契約"),
        PREPAID_UNCONFIRMED("プリペイドカード面_利用中_じぶん銀行連携前_ApplePay非対象"),
        PREPAID_APPLYING("プリペイドカード面_利用中_じぶん銀行申込み中_ApplePay非対象"),
        PREPAID_IN_USE("プリペイドカード面_利用中_じぶん銀行申込み後_ApplePay非対象"),
        PREPAID_IMPOSSIBLE("プリペイドカード面_利用中_口振不可"),
        PREPAID_REISSUE_IN_USE("プリペイドカード面_更新再発行申込後_利用中"),
        PREPAID_REISSUE_RESTRICTED("プリペイドカード面_更新再発行申込後_決済利用制限中"),
        PREPAID_REISSUE_FIRST_LOCK("プリペイドカード面_更新再発行申込後_初回ロック中"),
        PREPAID_REISSUE_LOCKED("プリペイドカード面_更新再発行申込後_一時停止中"),
        PREPAID_ERROR("プリペイドカード面_通信エラー"),

        /**
         * The barcode screens come in five blocks of six: plain, NOT_AGREEMENT, TIME_OUT,
         * COUPON_ERROR and ERROR. Every block lists its states in the same order: RESTRICTED,
         * UNCONFIRMED, APPLYING, IN_USE, IMPOSSIBLE, ERROR. A label is the state's text, then
         * _決済コード, then the block's suffix. For example, PREPAID_IN_USE_BARCODE_TIME_OUT is
         * PREPAID_IN_USE's text followed by _決済コード_有効期限切れ.
         */
        PREPAID_RESTRICTED_BARCODE("プリペイドカード面_決済利用制限中_ApplePay非対象_決済コード"),
        PREPAID_UNCONFIRMED_BARCODE("プリペイドカード面_利用中_じぶん銀行連携前_ApplePay非対象_決済コード"),
        PREPAID_APPLYING_BARCODE("プリペイドカード面_利用中_じぶん銀行申込み中_ApplePay非対象_決済コード"),
        PREPAID_IN_USE_BARCODE("プリペイドカード面_利用中_じぶん銀行申込み後_ApplePay非対象_決済コード"),
        PREPAID_IMPOSSIBLE_BARCODE("プリペイドカード面_利用中_口振不可_決済コード"),
        /**
         * In the ERROR state, the barcode labels insert _AWTエラー after the communication-error
         * text, so they are not just PREPAID_ERROR's text plus a suffix. FIRST_LOCK, NO_HOLD,
         * LOCKED, CORPORATE_USER and the REISSUE_ states have no barcode variants at all.
         */
        PREPAID_ERROR_BARCODE("プリペイドカード面_通信エラー_AWTエラー_決済コード"),

        /**
         * All five blocks hold the same six states. A state added to one block has no counterpart
         * in the other four unless it is added there as well. This block's suffix is _未同意 (not
         * agreed).
         */
        PREPAID_RESTRICTED_BARCODE_NOT_AGREEMENT("プリペイドカード面_決済利用制限中_ApplePay非対象_決済コード_未同意"),
        PREPAID_UNCONFIRMED_BARCODE_NOT_AGREEMENT("プリペイドカード面_利用中_じぶん銀行連携前_ApplePay非対象_決済コード_未同意"),
        PREPAID_APPLYING_BARCODE_NOT_AGREEMENT("プリペイドカード面_利用中_じぶん銀行申込み中_ApplePay非対象_決済コード_未同意"),
        PREPAID_IN_USE_BARCODE_NOT_AGREEMENT("プリペイドカード面_利用中_じぶん銀行申込み後_ApplePay非対象_決済コード_未同意"),
        PREPAID_IMPOSSIBLE_BARCODE_NOT_AGREEMENT("プリペイドカード面_利用中_口振不可_決済コード_未同意"),
        PREPAID_ERROR_BARCODE_NOT_AGREEMENT("プリペイドカード面_通信エラー_AWTエラー_決済コード_未同意"),

        PREPAID_RESTRICTED_BARCODE_TIME_OUT("プリペイドカード面_決済利用制限中_ApplePay非対象_決済コード_有効期限切れ"),
        PREPAID_UNCONFIRMED_BARCODE_TIME_OUT("プリペイドカード面_利用中_じぶん銀行連携前_ApplePay非対象_決済コード_有効期限切れ"),
        PREPAID_APPLYING_BARCODE_TIME_OUT("プリペイドカード面_利用中_じぶん銀行申込み中_ApplePay非対象_決済コード_有効期限切れ"),
        PREPAID_IN_USE_BARCODE_TIME_OUT("プリペイドカード面_利用中_じぶん銀行申込み後_ApplePay非対象_決済コード_有効期限切れ"),
        PREPAID_IMPOSSIBLE_BARCODE_TIME_OUT("プリペイドカード面_利用中_口振不可_決済コード_有効期限切れ"),
        PREPAID_ERROR_BARCODE_TIME_OUT("プリペイドカード面_通信エラー_AWTエラー_決済コード_有効期限切れ"),

        /**
         * The suffix here is _クーポンエラー. The final block below uses the bare _エラー, so matching on
         * the text エラー alone catches both blocks.
         */
        PREPAID_RESTRICTED_BARCODE_COUPON_ERROR("プリペイドカード面_決済利用制限中_ApplePay非対象_決済コード_クーポンエラー"),
        PREPAID_UNCONFIRMED_BARCODE_COUPON_ERROR("プリペイドカード面_利用中_じぶん銀行連携前_ApplePay非対象_決済コード_クーポンエラー"),
        PREPAID_APPLYING_BARCODE_COUPON_ERROR("プリペイドカード面_利用中_じぶん銀行申込み中_ApplePay非対象_決済コード_クーポンエラー"),
        PREPAID_IN_USE_BARCODE_COUPON_ERROR("プリペイドカード面_利用中_じぶん銀行申込み後_ApplePay非対象_決済コード_クーポンエラー"),
        PREPAID_IMPOSSIBLE_BARCODE_COUPON_ERROR("プリペイドカード面_利用中_口振不可_決済コード_クーポンエラー"),
        PREPAID_ERROR_BARCODE_COUPON_ERROR("プリペイドカード面_通信エラー_AWTエラー_決済コード_クーポンエラー"),

        PREPAID_RESTRICTED_BARCODE_ERROR("プリペイドカード面_決済利用制限中_ApplePay非対象_決済コード_エラー"),
        PREPAID_UNCONFIRMED_BARCODE_ERROR("プリペイドカード面_利用中_じぶん銀行連携前_ApplePay非対象_決済コード_エラー"),
        PREPAID_APPLYING_BARCODE_ERROR("プリペイドカード面_利用中_じぶん銀行申込み中_ApplePay非対象_決済コード_エラー"),
        PREPAID_IN_USE_BARCODE_ERROR("プリペイドカード面_利用中_じぶん銀行申込み後_ApplePay非対象_決済コード_エラー"),
        PREPAID_IMPOSSIBLE_BARCODE_ERROR("プリペイドカード面_利用中_口振不可_決済コード_エラー"),
        PREPAID_ERROR_BARCODE_ERROR("プリペイドカード面_通信エラー_AWTエラー_決済コード_エラー"),

        PREPAID_PONTA_ID_LINKED("プリペイドカード面_PontaID連携画面"),

        /**
         * Credit-card states follow the prepaid pattern, the CREDIT text plus a state suffix, but
         * have no barcode blocks. The Action entries for this panel use the shorter prefix クレカ面
         * rather than クレジットカード面.
         */
        CREDIT("クレジットカード面"),
        CREDIT_APPLYING("クレジットカード面_申込中"),
        CREDIT_CS_INQUIRY("クレジットカード面_CS問い合わせ"),
        CREDIT_AUID_CANCEL("クレジットカード面_auID解除"),
        CREDIT_NO_HOLD("クレジットカード面_未保有"),
        /**
         * The in-use and family-member states are each split by card grade, gold or regular. This
         * gives four combinations, and each one is a separate constant.
         */
        CREDIT_IN_USING_GOLD_CARD("クレジットカード面_利用中_ゴールド_ApplePay非対象"),
        CREDIT_IN_USING_REGULAR_CARD("クレジットカード面_利用中_レギュラー_ApplePay非対象"),
        CREDIT_FAMILY_GOLD_CARD("クレジットカード面_家族会員-ゴールド"),
        CREDIT_FAMILY_REGULAR_CARD("クレジットカード面_家族会員-レギュラー"),
        CREDIT_CORPORATE_USER("クレジットカード面_法人契約"),
        CREDIT_ERROR("クレジットカード面_エラー"),
        CREDIT_NOT_APPLY("クレジットカード面_申込不可"),


        /// かんたん決済
        EASY_PAYMENT("かんたん決済面"),
        /**
         * Each EASY_PAYMENT state is the EASY_PAYMENT text followed by one condition: normal,
         * corporate contract, terms not accepted, no prepaid card, charging not possible, or
         * error.
         */
        EASY_PAYMENT_SUCCESS("かんたん決済面_正常時"),
        EASY_PAYMENT_CORPORATE_USER("かんたん決済面_法人契約"),
        EASY_PAYMENT_NO_AGREE("かんたん決済面_auかんたん決済利用規約未許諾時"),
        EASY_PAYMENT_NO_PREPAID("かんたん決済面_プリペイドカード未所有時"),
        EASY_PAYMENT_CANNOT_CHARGE("かんたん決済面_チャージ不可時"),
        EASY_PAYMENT_ERROR("かんたん決済面_エラー"),
        ///じぶん銀行面
        JBANK("じぶん銀行面"),
        JBANK_UNCONFIRMED("じぶん銀行面_連携前"),
        JBANK_APPLYING("じぶん銀行面_連携中"),
        JBANK_INUSE("じぶん銀行面_連携後"),
        JBANK_CORPORATE_USER("じぶん銀行面_法人"),
        JBANK_ERROR("じぶん銀行面_エラー"),
        JBANK_DETAIL("預かり資産残高合計内訳画面"),


        ///共通訴求枠
        TEXT_AD_SOKYUU_TEXT("共通訴求枠_%s"),
        TOP_PREPAID_SOKYUU_TEXT("プリペイドカード面_top訴求_%s"),
        TOP_CREDIT_SOKYUU_TEXT("クレジットカード面_top訴求_%s"),
        TOP_EASY_PAY_SOKYUU_TEXT("かんたん決済面_top訴求_%s"),
        CONVENIENT("おすすめサービス"),
        /**
         * Two placeholders. With String.format, passing only one argument throws
         * MissingFormatArgumentException, and arguments beyond the second are ignored.
         * Action.RECOMMEND holds the identical text.
         */
        RECOMMEND("1to1レコメンド_%s_%s"),
        /**
         * One placeholder followed by the fixed _エラー, so formatting with "x" yields
         * 1to1レコメンド_x_エラー.
         */
        RECOMMEND_ERROR("1to1レコメンド_%s_エラー"),
        GACHA("特典ガチャ画面"),
        SETTING("各種設定画面"),
        SETTING_DIALOG("各種設定画面_ダイヤログ_セキュリティ設定について"),
        SIDE_MENU("サイドメニュー"),
        /**
         * The only Screen label written in capital Latin letters; it has no screen prefix, unlike
         * the Japanese labels around it.
         */
        ERROR("ERROR"),
        COUPON_LIST("クーポン一覧"),
        COUPON_MORE_DETAIL("クーポン一覧詳細"),
        /**
         * Two parallel four-step sets, one for each ATM charge route. Each set runs DETAIL,
         * EXPLANATION, CAMERA and COMPLETE in the same order. The Category entries
         * SEVEN_CHARGE_QR_READ_EXPLANATION_CLICK and LAWSON_CHARGE_QR_READ_EXPLANATION_CLICK name
         * the matching click events.
         */
        SEVEN_CHARGE_DETAIL("セブンチャージ_説明"),
        SEVEN_CHARGE_EXPLANATION("セブンATMチャージ_確認用_説明"),
        SEVEN_CHARGE_CAMERA("セブンチャージ_カメラ"),
        SEVEN_CHARGE_COMPLETE("セブンチャージ_完了"),
        LAWSON_CHARGE_DETAIL("ローソンATMチャージ_説明"),
        LAWSON_CHARGE_EXPLANATION("ローソンATMチャージ_確認用_説明"),
        LAWSON_CHARGE_CAMERA("ローソンATMチャージ_カメラ"),
        LAWSON_CHARGE_COMPLETE("ローソンATMチャージ_完了"),

        //QR
        QR("QR画面"),
        QR_AU_PAY_AGREEMENT("QR画面_au PAY利用規約"),
        QR_TUTORIAL_2("QR画面_チュートリアル2"),
        QR_TUTORIAL_2_SECURITY_CONFIG("QR画面_チュートリアル2_セキュリティ設定について_集約"),
        QR_TUTORIAL_3("QR画面_チュートリアル3"),
        /**
         * These six status screens mirror the card states above. The APPLYING label covers both
         * applying and first-lock, which the prepaid card panel splits into separate constants.
         */
        QR_PREPAID_STATUS_NOT_HAVE("QR画面_プリペステータス_未保有"),
        QR_PREPAID_STATUS_APPLYING("QR画面_プリペステータス_申込中・初回ロック中"),
        QR_PREPAID_STATUS_PAUSE("QR画面_プリペステータス_一時停止中"),
        QR_PREPAID_STATUS_CORPORATION("QR画面_プリペステータス_法人"),
        QR_PREPAID_STATUS_RESTRICTED("QR画面_プリペステータス_決済利用制限中"),
        QR_PREPAID_STATUS_IN_USE("QR画面_プリペステータス_利用中"),
        QR_COUPON_CHOICE_YET("QR画面_クーポン選択前"),
        QR_COUPON_CHOICE_COMPLETE("QR画面_クーポン選択完了"),
        QR_SMAPRE("QR画面_スマプレステータス_会員"),
        QR_NOT_SMAPRE("QR画面_スマプレステータス_非会員"),
        QR_COUPON_DIALOG_CONDITION_CHECK("QR画面_ダイヤログ_クーポン利用条件確認"),
        QR_COUPON_DIALOG_UPPER_LIMIT_OVER("QR画面_ダイヤログ_クーポン利用上限枚数超過"),
        QR_COUPON_DIALOG_EXPIRED("QR画面_ダイヤログ_クーポン利用期限超過"),
        QR_COUPON_DIALOG_ALREADY_USED("QR画面_ダイヤログ_該当クーポン利用済み"),
        QR_COUPON_DIALOG_SMAPASS_ERROR("QR画面_ダイヤログ_スマパス会員エラー"),
        QR_COUPON_DIALOG_SMAPRE_ERROR("QR画面_ダイヤログ_スマプレ会員エラー"),
        QR_COUPON_DIALOG_SMAPASS_SMAPRE_ERROR("QR画面_ダイヤログ_スマパス・スマプレ会員エラー"),
        QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR("QR画面_ダイヤログ_クーポン取得エラー、スマプレ会員取得エラー"),
        /**
         * The _ID variant below puts its one placeholder in parentheses, so formatting with "X1"
         * yields QR画面_ダイアログ_キャンペーンクーポン(X1). These two use ダイアログ, while the coupon dialogs above
         * use ダイヤログ, so the labels in this group do not share one prefix.
         */
        QR_COUPON_DIALOG_CAMPAIGN_COUPON("QR画面_ダイアログ_キャンペーンクーポン付与"),
        QR_COUPON_DIALOG_CAMPAIGN_COUPON_ID("QR画面_ダイアログ_キャンペーンクーポン(%s)"),
        QR_CAMPAIGN("QR画面_キャンペーン"),
        QR_COMMON_ERROR("QR画面_共通エラー時"),
        QR_READING_CODE_OR_SHOW_DUMMY("QR画面_コード読み込み時、ダミー時"),
        QR_NOT_AGREEMENT_ERROR("QR画面_QR規約非同意時"),
        QR_SECURITY_LOCKED_ERROR("QR画面_セキュリティロックキャンセル時"),
        QR_BARCODE_EXPIRED_ERROR("QR画面_バーコード期限切れ"),
        QR_AWT_ERROR("QR画面_AWTエラー時"),
        QR_AGREEMENT_ERROR("QR画面_QR規約エラー時"),
        /**
         * Action declares QR_CODE_PAY_TAB and QR_READ_TAB with the same names, but their labels
         * drop the trailing 表示. Screen.QR_CODE_PAY_TAB and Action.QR_CODE_PAY_TAB therefore share
         * a name but not a text.
         */
        QR_CODE_PAY_TAB("QR画面_コード支払いタブ表示"),
        QR_READ_TAB("QR画面_スキャン支払いタブ表示"),
        QR_CAMERA_PERMISSION_DIALOG("QR画面_カメラ起動許可ポップアップ"),
        QR_NOT_LINKED_PONTA_CARD("QR画面_未統合_Pontaカードボタン"),
        QR_LINKED_PONTA_CARD("QR画面_統合後_Pontaカードボタン"),
        QR_PONTA_ID_LINKED("QR画面_PontaID連携画面"),
        QR_INVALID_READ("QR画面_無効なQR読み取り時"),

        //QR確認画面
        QR_READ_CONFIRM_COPUON_SET("QR確認画面_クーポンあり"),
        QR_READ_CONFIRM_COPUON_NOT_SET("QR確認画面_クーポンなし"),
        /**
         * The confirm-screen coupon dialogs repeat the QR-screen dialog error kinds under the
         * prefix QR確認画面_クーポンエラーダイアログ. NOT_YET_AVAILABLE exists only in this group, and
         * CONDITION_CHECK and the campaign dialogs exist only in the QR-screen group.
         */
        QR_READ_COUPON_DIALOG_UPPER_LIMIT_OVER("QR確認画面_クーポンエラーダイアログ_利用上限枚数超過"),
        QR_READ_COUPON_DIALOG_EXPIRED("QR確認画面_クーポンエラーダイアログ_利用期限超過"),
        QR_READ_COUPON_DIALOG_ALREADY_USED("QR確認画面_クーポンエラーダイアログ_利用済み"),
        QR_READ_COUPON_DIALOG_NOT_YET_AVAILABLE("QR確認画面_クーポンエラーダイアログ_利用可能期間開始前"),
        QR_READ_COUPON_DIALOG_SMAPASS_ERROR("QR確認画面_クーポンエラーダイアログ_スマパス会員エラー"),
        QR_READ_COUPON_DIALOG_SMAPRE_ERROR("QR確認画面_クーポンエラーダイアログ_スマプレ会員エラー"),
        QR_READ_COUPON_DIALOG_SMAPASS_SMAPRE_ERROR("QR確認画面_クーポンエラーダイアログ_スマパス・スマプレ会員エラー"),
        QR_READ_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR("QR確認画面_クーポンエラーダイアログ_クーポン取得エラー、スマプレ会員取得エラー"),

        //QR入力画面
        QR_READ_INPUT("QR入力画面"),

        //QR決済完了画面
        QR_COMPLETE_ACCORDION_CLOSED("QR決済完了画面_ポイントエリア_アコーディオン閉じ時"),
        /**
         * The closed and open accordion states of the point area are separate screens. The
         * TORUTSUME entries below list in parentheses which areas the label names: point and
         * gacha, point only, gacha only, or 一部 (part).
         */
        QR_COMPLETE_ACCORDION_OPEN("QR決済完了画面_ポイントエリア_アコーディオン開き時"),
        QR_COMPLETE_POINT_GACHA_TORUTSUME("QR決済完了画面_エリアトルツメ（ポイント、ガチャ）"),
        QR_COMPLETE_POINT_TORUTSUME("QR決済完了画面_エリアトルツメ（ポイント）"),
        QR_COMPLETE_GACHA_TORUTSUME("QR決済完了画面_エリアトルツメ（ガチャ）"),
        QR_COMPLETE_PORTION_TORUTSUME("QR決済完了画面_エリアトルツメ（一部）"),
        QR_COMPLETE_COUPON_ERROR("QR決済完了画面_クーポンエラー"),
        QR_COMPLETE_PAYMENT_ERROR("QR決済完了画面_決済エラー"),
        QR_COMPLETE_NOT_SMAPRE("QR決済完了画面_スマプレ非会員"),
        QR_COMPLETE_SMAPRE_SANTAROU("QR決済完了画面_三太郎訴求スマプレ会員"),
        QR_COMPLETE_NOT_SMAPRE_SANTAROU("QR決済完了画面_三太郎訴求スマプレ非会員"),
        QR_COMPLETE("QR決済完了画面"),

        //送金用画面
        PREPAID_PAYOUT("送金用画面"),
        /**
         * The Action POPUP_* labels begin with this text minus its 送金用画面_ prefix. Six of them add
         * _チャージする_ and a charge option, and POPUP_CLOSE adds _×閉じ.
         */
        DIALOG_100YEN_LESS("送金用画面_100円未満ポップアップ"),

        PREPAID_PAYOUT_HISTORY("履歴から送金画面"),
        PREPAID_PAYOUT_QR("QRコードから送金画面"),
        PREPAID_PAYOUT_DIALOG_QR_CAMERA("QRコードから送金画面_カメラ起動許可ポップアップ"),
        PREPAID_PAYOUT_QR_ERROR("QRコードから送金画面_無効なQR読み取り時"),

        /**
         * The same portal text appears in Category.REMIT_PAY_SELECT_PORTAL_CLICK and in the four
         * Action entries named EMIT_PAY_SELECT_PORTAL_*.
         */
        REMIT_PAY_SELECT_PORTAL("送る・受け取る画面"),
        REMIT_PAY_SELECT_PORTAL_USE_RESTRICTION("送る・受け取る画面_決済利用制限中"),
        /**
         * The input and confirm screens come in QR and URL pairs. The two DIALOG entries after
         * them use the word ダイアログ only in the first label; the second ends with ダイアログ but has no
         * screen prefix.
         */
        REMIT_REQUEST_QR_INPUT("QRコード送金入力画面"),
        REMIT_REQUEST_URL_INPUT("URL送金入力画面"),
        REMIT_REQUEST_QR("QRコード送金確認画面"),
        REMIT_REQUEST_URL("URL送金確認画面"),
        REMIT_REQUEST_DIALOG_URL("QRコード送金確認画面_ダイアログ_有効期限切れ"),
        REMIT_REQUEST_DIALOG_SELECT("送金リクエストQR・URL選択ダイアログ"),
        REQUEST_REMITTANCE("送金依頼要求画面"),
        ZOYI_AGREEMENT("ZOYI規約同意画面"),
        ZOYI_AGREEMENT_DIALOG_LOCATION_INFORMATION("ZOYI規約同意画面_位置情報未許可ポップアップ"),
        /**
         * Only four registration screens are declared here, while Category has eight registration
         * click entries. SMS_TEL, SMS_CODE, SMS_END and COMPLETED have no Screen constant.
         */
        AUPAY_REGISTER_AGREEMENT("au PAY登録導線_規約画面"),
        AUPAY_REGISTER_SMS("au PAY登録導線_SMS認証画面"),
        AUPAY_REGISTER_REGISTRATION("au PAY登録導線_お客様情報入力画面"),
        AUPAY_REGISTER_CONFIRM("au PAY登録導線_登録確認画面"),

        /**
         * One placeholder. The Action entries POINT_PROGRAM_BANNER_TAP_WITH_NOTICE and
         * POINT_PROGRAM_BANNER_TAP_WITHOUT_NOTICE use the same banner text with a fixed suffix
         * instead.
         */
        POINT_PROGRAM_BANNER("ポイントプログラムバナー_%s"),

        //ダイアログ
        POPUP_ZANDAKA("残高減少ポップアップ"),
        POPUP_RECOMMEND_VERUP("推奨バージョンポップアップ"),
        POPUP_FORCE_VERUP("強制バージョンポップアップ"),


        INFORMATION_LIST("お知らせ一覧画面"),

        //id連携licence
        ID_SYNC_LICENSE("IDSyncLicense"),

        //動画
        DOUGA_PLAYBUTTON_VALID("動画_閲覧可能"),
        DOUGA_PLAYBUTTON_INVALID("動画_閲覧不可"),
        DOUGA_GETPOINT("動画_ポイント獲得"),

        DEALS_USAGE("旧買い物履歴画面"),
        DEALS_POINT("ポイント面"),

        //チラシ
        CHIRASHI_BONUS("チラシボーナス"),

        //チャージ方法選択画面
        CHARGE_BEFORE("チャージ方法選択画面_じぶん銀行連携前"),
        CHARGE_AFTER("チャージ方法選択画面_じぶん銀行連携後"),
        CHARGE("チャージ方法選択画面"),

        //請求書支払い
        INVOICE_PAY_PORTAL("請求書支払い_請求書支払いポータル画面"),
        INVOICE_PAY_PORTAL_USAGE_GUIDE("請求書支払い_使い方ガイド画面"),
        INVOICE_PAY_PORTAL_AVAILABLE_PAYEES("請求書支払い_利用可能先画面"),
        INVOICE_PAY_READ_CONFIRM("請求書支払い_決済情報確認画面"),
        INVOICE_PAY_COMPLETE("請求書支払い_決済完了画面"),

        //キャンペーン
        CAMPAIGN_HISTORY_LIST("キャンペーン一覧画面"),
        CAMPAIGN_DETAIL("キャンペーン詳細画面"),
        CAMPAIGN_DETAIL_ERROR("キャンペーン詳細_エラー"),

        //Pontaバーチャルカード
        PONTA_VIRTUAL_CARD("Pontaバーチャルカード画面"),
        /**
         * One placeholder at the end, after _エラー画面_.
         */
        PONTA_VIRTUAL_CARD_ERROR("Pontaバーチャルカード画面_エラー画面_%s"),

        //ポイントつかうためる画面
        POINT_MANAGEMENT("ポイントつかうためる画面_%s"),
        POINT_MANAGEMENT_ERROR("ポイントつかうためる画面_エラー_%s"),
        POINT_MANAGEMENT_MAINTENANCE("ポイントつかうためる画面_メンテナンス_%s"),
        POINT_MANAGEMENT_FOR_FIREBASE("ポイントつかうためる画面"),

        //ポイント履歴画面
        POINT_HISTORY("ポイント履歴画面_%s"),
        POINT_HISTORY_ERROR("ポイント履歴画面_エラー_%s"),
        POINT_HISTORY_MAINTENANCE("ポイント履歴画面_メンテナンス_%s"),
        POINT_HISTORY_DETAILS("ポイント履歴画面_注釈_%s"),
        POINT_HISTORY_EMPTY("ポイント履歴画面_履歴なし_%s"),
        POINT_HISTORY_FOR_FIREBASE("ポイント履歴画面"),

        //マイナポイント
        MYNA_POINT_ENTERED("マイナポイント_申込済ページ"),
        MYNA_POINT_SUBSTITUTE("マイナポイント_案内ページ"),
        MYNA_POINT_ENTRY_FROM_LP("マイナポイント_申込ページ_LP"),
        MYNA_POINT_ENTRY_FROM_APP("マイナポイント_申込ページ_アプリ"),

        // PUSH通知
        PUSH_NOTIFICATION_DIALOG("PUSH通知許諾ダイアログ"),

        // パーミッションダイアログ
        PERMISSION_DIALOG("パーミッションダイアログ"),

        // 二段階認証
        TWO_STEP_AUTH_ACTIVATE("二段階認証有効化画面"),
        TWO_STEP_AUTH_SETTING("二段階認証設定画面"),
        TWO_STEP_AUTH_EMAIL("二段階認証メール設定画面"),

        //アプリ
        REAL_TIME_CHARGE_PRE_CERTIFICATION_REGISTRATION_LEAD("au PAYリアルタイムチャージ登録導線_認証ページ前画面"), //au PAYリアルタイムチャージ登録導線_認証ページ前画面
        REAL_TIME_CHARGE_CERTIFICATION_REGISTRATION_LEAD("au PAYリアルタイムチャージ登録導線_認証ページ画面"), //au PAYリアルタイムチャージ登録導線_認証ページ画面
        REAL_TIME_CHARGE_COMPLETE_CERTIFICATION_REGISTRATION_LEAD("au PAYリアルタイムチャージ登録導線_認証ページ完了画面"), //au PAYリアルタイムチャージ登録導線_認証ページ完了画面
        REAL_TIME_CHARGE_CORRESPONDENCE_ERROR_DIALOG("au PAYリアルタイムチャージ登録導線_ダイアログ_通信失敗エラー"), //au PAYリアルタイムチャージ登録導線_ダイアログ_通信失敗エラー
        REAL_TIME_CHARGE_CERTIFICATION_ERROR_DIALOG("au PAYリアルタイムチャージ登録導線_ダイアログ_認証エラー"), //au PAYリアルタイムチャージ登録導線_ダイアログ_認証エラー


        //ログイン後チュートリアル
        TUTORIAL_AFTER_LOGIN_au("ログイン後チュートリアル_auユーザ"), //auユーザ
        TUTORIAL_AFTER_LOGIN_other("ログイン後チュートリアル_auユーザ以外"), //auユーザ以外

        /**
         * Takes one placeholder, while Action.HOME_BANNER holds the same text with no placeholder.
         * The two enums' same-named entries therefore read differently.
         */
        HOME_BANNER("ホーム_共通バナー_%s"),

        POINT_BANNER("ポイントつかうためる画面_共通バナー_%s"),

    }

    /**
     * Most Action labels are a screen or area prefix, an underscore and the control text. Some,
     * such as PERMISSION_AGREE, TWO_STEP_AUTH_OK and DISPLAY_ATM_CHARGE_EXPLANATION, carry only
     * the control text. The same words can therefore stand for controls on different screens.
     */
    enum class Action(val actionName: String) {
        BEFORE_LOGIN_WHAT_IS("au WALLETについて"),
        BEFORE_LOGIN_LOGIN("ログイン"),
        TAB_PREPAID("au WALLETタブ"),
        TAB_CREDIT("au WALLETクレジットタブ"),
        TAB_EASY_PAYMENT("auかんたん決済タブ"),
        TAB_JBANK("じぶん銀行タブ"),

        CAMPAIGN("キャンペーン"),
        CAMPAIGN_ADGENE("キャンペーン広告"),
        CAMPAIGN_ADGENE_DEFAULT("キャンペーン広告_デフォルト"),
        /**
         * Four entries that differ only in the last word after お得なキャンペーン_: all, point, coupon,
         * other.
         */
        CAMPAIGN_ALL("お得なキャンペーン_すべて"),
        CAMPAIGN_POINT("お得なキャンペーン_ポイント"),
        CAMPAIGN_COUPON("お得なキャンペーン_クーポン"),
        CAMPAIGN_OTHER("お得なキャンペーン_その他"),
        /**
         * Two placeholders, identical to Screen.RECOMMEND. RECOMMEND_RELOAD has one placeholder
         * followed by the fixed _再取得, so formatting it with "x" yields 1to1レコメンド_x_再取得.
         */
        RECOMMEND("1to1レコメンド_%s_%s"),
        RECOMMEND_RELOAD("1to1レコメンド_%s_再取得"),
        /**
         * There are five footer entries. FOOTER_HISTORY's label reads お金の管理, the same words as
         * Category.PFM_CLICK's screen text, rather than a word for history.
         */
        FOOTER_HOME("フッター_ホーム"),
        FOOTER_POINT("フッター_ポイント"),
        FOOTER_AU_PAY("フッター_au PAY"),
        FOOTER_HISTORY("フッター_お金の管理"),
        FOOTER_SHOP("フッター_使えるお店"),
        POINT_FOOTER("ポイント"),
        POINT_FOOTER_GACHA_ICON("ポイントガチャアイコン"),
        POINT_WOWMA_SHOPPING("ポイント画面_ポイントでお買い物をする"),
        TEXT_AD_SOKYUU_TEXT("共通訴求枠_%s"),
        /**
         * One placeholder. Unlike the four SOKYUU labels around it, this one has no Screen
         * counterpart.
         */
        TEXT_AD_CLOSE("共通訴求枠_閉じる_%s"),
        TOP_PREPAID_SOKYUU_TEXT("プリペイドカード面_top訴求_%s"),
        TOP_CREDIT_SOKYUU_TEXT("クレジットカード面_top訴求_%s"),
        TOP_EASY_PAY_SOKYUU_TEXT("かんたん決済面_top訴求_%s"),
        FINANCE_EVERY_DAY_POINT("毎日ポイント"),
        FINANCE_POINT_INVESTMENT("ポイント運用"),
        FINANCE_FAMILY_SUPPORT("家計サポート"),
        /**
         * All four labels start with 毎日ポイント, which is FINANCE_EVERY_DAY_POINT's whole label,
         * followed by the item name.
         */
        DAILY_MODAL_DIALOG_ITEM_GACHA("毎日ポイント_ポイントガチャ"),
        DAILY_MODAL_DIALOG_ITEM_FLYER("毎日ポイント_チラシ"),
        DAILY_MODAL_DIALOG_ITEM_MOVIE("毎日ポイント_動画ボーナス"),
        DAILY_MODAL_DIALOG_ITEM_MORE_POINT("毎日ポイント_もっと貯める"),
        HOME_BANNER("ホーム_共通バナー"),
        CONVENIENT("おすすめサービス"),
        GACHA_CLOSE("×閉じ"),
        /**
         * OFF is reported for the ON→OFF change and ON for OFF→ON. The constant names the state
         * reached, while the label spells out both ends.
         */
        SETTING_LOCK_OFF("支払い画面の表示時のロック（Android_ON→OFF）"),
        SETTING_LOCK_ON("支払い画面の表示時のロック（Android_OFF→ON）"),
        SETTING_SECURITY_SET("ダイヤログ_セキュリティ設定について_設定する（Android）"),
        SETTING_SECURITY_NOT_SET("ダイヤログ_セキュリティ設定について_設定しない（Android）"),
        SETTING_LOCATION_INFO("各種設定画面_位置情報の取得・利用同意"),
        SETTING_PONTA_ID_INFO("Ponta会員ID情報"),
        SETTING_MANAGEMENT_REGISTERED_BANK("チャージ登録金融機関管理"),
        FLYER_STATIC_AD("チラシ画面_静止画広告"),
        MOVIE_STATIC_AD("動画リワード画面_静止画広告"),

        EASY_PAY_AVAILABLE_AMOUNT("かんたん決済面_ご利用可能額"),
        EASY_PAY_TOTAL_AMOUNT("かんたん決済面_ご利用金額"),
        EASY_PAY_PREPAID_CHARGE("かんたん決済面_au WALLET 残高へチャージ"),
        EASY_PAY_DETAIL("かんたん決済面_詳細はこちら"),
        EASY_PAY_APPLY("かんたん決済面_プリペイドカードのお申込み"),
        JBANK_CONFIRM_APPLYING("じぶん銀行面_申し込み状況確認"),
        JBANK_OPEN_ACCOUNT("じぶん銀行面_新規口座開設の方はこちら"),
        JBANK_LINKING_ACCOUNT("じぶん銀行面_連携する"),
        JBANK_CONFIRM_HISTORY("じぶん銀行面_入出金履歴を確認する"),
        JBANK_PREPAID_CHARGE("じぶん銀行面_au WALLET 残高へチャージ"),
        JBANK_CARD_LOAN("じぶん銀行面_カードローン"),
        JBANK_FOREIGN_CURRENCY_DEPOSIT("じぶん銀行面_外貨預金"),
        JBANK_TOTAL_AVAILABLE_BALANCE_LCY("じぶん銀行面_預かり資産残高合計"),//じぶん銀行面_預かり資産残高合計
        JBANK_DETAIL_OPEN_APP("預かり資産合計内訳画面_じぶん銀行アプリを開く"),
        PREPAID_CHARGE("プリペ面_チャージ"),
        PREPAID_POINT_CHARGE("プリペ面_ポイント入金"),
        PREPAID_CARD_SIGN_UP("プリペ面_カード申込み"),
        PREPAID_PAYMENT("プリペ面_コード支払い"),
        PREPAID_TRANSFER_REQUEST("プリペ面_送る・受け取る"),
        PREPAID_HISTORY("プリペ面_履歴"),
        PREPAID_INVOICE_PAY("プリペ面_請求書支払い"),
        PREPAID_START_USING("プリペ面_ご利用開始のお手続き"),
        PREPAID_ENTRY_PREPAID("プリペ面_プリペイドカードを申し込む"),
        PREPAID_CANCEL_LOCK("プリペ面_一時停止を解除する"),
        PREPAID_SMART_LOAN("プリぺ面_au WALLET スマートローン"),
        /**
         * The barcode update and barcode payment entries, and the two FLIP_TO entries, all use the
         * プリペ面 prefix. The FLIP_TO pair separates switching to the balance view from switching to
         * the code view.
         */
        PREPAID_BARCODE_UPDATE("プリペ面_決済コード_更新"),
        PREPAID_BARCODE_PAYMENT("プリペ面_決済コード_コード支払い"),
        PREPAID_FLIP_TO_BALANCE_VIEW("プリペ面_残高表示"),
        PREPAID_FLIP_TO_BARCODE_VIEW("プリペ面_コード表示"),

        PREPAID_PONTA_NOT_LINKED_PONTA_CARD("プリペ面_Ponta未統合_Pontaカード"),
        PREPAID_PONTA_LINKED_PONTA_CARD("プリペ面_Ponta統合後_Pontaカード"),
        PREPAID_MYNA_POINT("プリペ面_マイナポイント"),

        PREPAID_CHARGE_DETAIL_JBANK_BEFORE_SMART_LOAN("じ銀連携前_au WALLET スマートローン"),
        PREPAID_CHARGE_DETAIL_JBANK_AFTER_SMART_LOAN("じ銀連携後_au WALLET スマートローン"),
        CHARGE_SMART_LOAN("チャージ画面_au PAY スマートローン"),
        /**
         * These labels start with チャージ画面 rather than プリペ面, even though their names begin with
         * PREPAID_. CHARGE_SMART_LOAN above shares the チャージ画面 prefix.
         */
        PREPAID_CHARGE_SEVEN("チャージ画面_セブン銀行ATM"),
        PREPAID_CHARGE_LAWSON_ATM("チャージ画面_ローソン銀行ATM"),
        PREPAID_CHARGE_LAWSON("チャージ画面_ローソンチャージ"),
        PREPAID_CHARGE_STORE("チャージ画面_auショップ"),
        PREPAID_CHARGE_AU_PAY_CHARGE("チャージ画面_au PAY カード_クレカチャージ"),
        /**
         * The three APPLY_ entries on these lines differ only in their last word. APPLY_CLOSE, the
         * next one, ends with ふきだし_閉じる (closing a speech bubble) rather than naming an apply
         * screen.
         */
        PREPAID_CHARGE_AU_PAY_APPLY_AU("チャージ画面_au PAY カード_クレカ申込画面_au"),
        PREPAID_CHARGE_AU_PAY_APPLY_UQ("チャージ画面_au PAY カード_クレカ申込画面_UQ"),
        PREPAID_CHARGE_AU_PAY_APPLY_OPEN("チャージ画面_au PAY カード_クレカ申込画面_オープン"),
        PREPAID_CHARGE_AU_PAY_APPLY_CLOSE("チャージ画面_au PAY カード_ふきだし_閉じる"),
        PREPAID_CHARGE_AU_PAY_OTHER_CHARGE_RECOMMEND("チャージ画面_au PAY カード_他チャージ推奨LP"),
        PREPAID_CHARGE_AU_PAY_OTHER("チャージ画面_au PAY カード_その他"),
        PREPAID_CHARGE_AU_PAY_ERROR("チャージ画面_au PAY カード_エラー"),
        /**
         * Only the control text, with no charge-screen prefix. Which screen it came from is not
         * recorded in this label.
         */
        DISPLAY_ATM_CHARGE_EXPLANATION("使い方を確認する"),

        CREDIT_CONFIRM("クレカ面_請求額確認"), //クレカ面_請求額確認
        CREDIT_SPLIT("クレカ面_リボ・分割変更"), //クレカ面_リボ・分割変更
        CREDIT_LIMIT("クレカ面_利用可能額確認"), //クレカ面_利用可能額確認
        CREDIT_CHARGE_AU_PAY_CHARGE("クレカ面_au PAY カード_クレカチャージ"), //クレカ面_au PAY カード_クレカチャージ
        CREDIT_APPLYING("クレカ面_審査結果・発送状況の確認はこちらから"), //クレカ面_審査結果・発送状況の確認はこちらから
        CREDIT_DETAIL("クレカ面_詳細はこちら"), //クレカ面_詳細はこちら
        CREDIT_MEMBER_SITE("クレカ面_会員さま専用サイトを確認する"), //クレカ面_会員さま専用サイトを確認する
        CREDIT_INQUIRY("クレカ面_お問い合わせ"), //クレカ面_お問い合わせ
        CREDIT_MEMBERSHIP_BENEFIT("クレカ面_ポイントがもらえる入会＆利用特典を確認する"),
        CREDIT_MEMBERSHIP_CONDITIONS("クレカ面_au WALLET クレジットカード入会条件はこちら"),
        CREDIT_MYNA_POINT("クレカ面_マイナポイント"), //クレカ面_マイナポイント
        CREDIT_RAKU_PAY("クレカ面_支払額を一定に設定"),
        CREDIT_CASHING("クレカ面_キャッシング"),

        //サイドメニュー
        SIDE_MENU_ADG("バナー広告"),
        SIDE_MENU_ADG_DEFAULT("バナー広告_デフォルト"),

        /**
         * Each side-menu section's entries share a label prefix naming the section, then an
         * underscore and the item text. The prefixes are 共通, プリペイドカード, クレジットカード, その他 and the two
         * point-related sections.
         */
        SIDE_MENU_COMMON_LOGIN("共通_ログインボタン"),
        SIDE_MENU_COMMON_NOTICE("共通_お知らせ"),
        SIDE_MENU_COMMON_SETTING("共通_設定"),

        SIDE_MENU_PREPAID_WHAT_IS("プリペイドカード_はじめての方へ"),
        SIDE_MENU_PREPAID_HOW_TO_USE("プリペイドカード_カードの使い方"),
        SIDE_MENU_PREPAID_REGISTRATION("プリペイドカード_カード申込"),
        SIDE_MENU_PREPAID_MAGNETIC_CARD("プリペイドカード_磁気カードを申し込む"),
        SIDE_MENU_PREPAID_CHARGE("プリペイドカード_プリペイドカード_チャージ(入金)"),
        SIDE_MENU_PREPAID_CONFIRM_CHARGE_HISTORY("プリペイドカード_チャージ履歴を確認する"),
        SIDE_MENU_PREPAID_REMIT("プリペイドカード_送る"),
        SIDE_MENU_PREPAID_PAYOUT("プリペイドカード_払出す"),
        SIDE_MENU_PREPAID_CONFIRM_AUTO_CHARGE("プリペイドカード_オートチャージ設定状況の確認"),
        SIDE_MENU_PREPAID_CHECK_IN("プリペイドカード_本人確認用コード"),
        SIDE_MENU_PREPAID_PAUSE("プリペイドカード_カード一時停止/解除"),
        SIDE_MENU_PREPAID_INQUIRY("プリペイドカード_au WALLET 情報照会/設定"),
        SIDE_MENU_PREPAID_PIN("プリペイドカード_カード暗証番号設定"),
        SIDE_MENU_PREPAID_NOTIFICATION("プリペイドカード_ご利用メール通知設定/解除"),
        SIDE_MENU_PREPAID_MAIL_MAGAZINE("プリペイドカード_auメルマガ設定/解除"),
        SIDE_MENU_PREPAID_MENU("プリペイドカード_各種メニュー"),
        SIDE_MENU_PREPAID_CASHBACK("プリペイドカード_キャッシュバック受取手続き"),
        SIDE_MENU_PREPAID_GUIDE("プリペイドカード_ご利用ガイド"),
        SIDE_MENU_PREPAID_FAQ("プリペイドカード_よくある質問"),
        SIDE_MENU_PREPAID_LOST_THEFT("プリペイドカード_紛失・盗難"),
        SIDE_MENU_PREPAID_INFO_INQUIRY("プリペイドカード_お問い合わせ"),

        SIDE_MENU_AU_PAY_HOW_TO("au PAY_au PAYの使い方"),
        SIDE_MENU_AU_PAY_SHOP("au PAY_au PAYの使えるお店"),
        SIDE_MENU_AU_PAY_SHORT_CUT("au PAY_ショートカットを作成する"),
        SIDE_MENU_AU_PAY_REGISTER_CP_SHOP("au PAY_加盟店に登録する"),

        SIDE_MENU_CREDIT_WHAT_IS("クレジットカード_はじめての方へ"),
        SIDE_MENU_CREDIT_CHANGE_PAYMENT_METHOD("クレジットカード_お支払方法を変更する"),
        SIDE_MENU_CREDIT_CHARGE_AU_PAY_BALANCE("クレジットカード_au PAY 残高にチャージ"),
        SIDE_MENU_CREDIT_GOLD_CARD_PRIVILEGE("クレジットカード_ゴールドカード特典を確認する"),
        SIDE_MENU_CREDIT_GOLD_CARD_RANK_UP("クレジットカード_ゴールドカードにランクアップ"),
        SIDE_MENU_CREDIT_FAMILY_APPLY("クレジットカード_家族カードに申込む"),
        SIDE_MENU_CREDIT_ETC_APPLY("クレジットカード_ETCカードに申込む"),
        SIDE_MENU_CREDIT_MYNA_POINT_APPLY("クレジットカード_マイナポイントに申込む"),
        SIDE_MENU_CREDIT_MODIFY("クレジットカード_お客さま情報を変更する"),
        SIDE_MENU_CREDIT_MENU("クレジットカード_各種メニュー（会員サイトTOP）"),
        SIDE_MENU_CREDIT_INQUIRY("クレジットカード_お問い合わせ"),

        SIDE_MENU_WHAT_AU_POINT("Pontaポイント_Pontaポイントとは？"),
        SIDE_MENU_USE_POINT("Pontaポイント_ポイントをつかう"),
        SIDE_MENU_EARN_POINT("Pontaポイント_ポイントをためる"),
        SIDE_MENU_POINT_GACHA("Pontaポイント_ポイントガチャ"),
        SIDE_MENU_WHAT_WOW_ONLY_POINT("au PAY マーケット限定_Pontaポイント（au PAY マーケット限定）とは？"),
        SIDE_MENU_WHAT_WOW_ONLY_CHECK_ITEM("au PAY マーケット限定_明細を確認する"),
        SIDE_MENU_WHAT_WOW_ONLY_USE_SHOPPING("au PAY マーケット限定_ショッピングで使う"),

        SIDE_MENU_OTHER_AU_ID_SETTING("その他_au ID設定"),
        SIDE_MENU_OTHER_LOGOUT("その他_ログアウト"),
        SIDE_MENU_OTHER_MAIL_ADDRESS("その他_連絡先メールアドレス変更"),
        SIDE_MENU_OTHER_FAQ("その他_よくある質問（ヘルプ）"),
        SIDE_MENU_OTHER_MESSAGE("その他_メッセージで問い合わせ"),
        SIDE_MENU_OTHER_TERMS_OF_SERVICE("その他_利用規約"),
        SIDE_MENU_OTHER_PRIVACY_POLICY("その他_プライバシーポリシー"),
        SIDE_MENU_OTHER_LATEST_VERSION("その他_アプリ最新版はこちら"),
        SIDE_MENU_OTHER_COPYRIGHT_INFORMATION("その他_著作権情報"),

        //QR画面
        QR_AGREEMENT_AGREE("au PAY利用規約_規約の内容に同意する"),
        QR_AGREEMENT_AGREE_NEXT("au PAY利用規約_同意して次へ"),
        QR_AGREEMENT_CLOSE("au PAY利用規約_×閉じ"),
        QR_TUTORIAL_2_CLOSED("チュートリアル2_閉じる"),
        QR_TUTORIAL_2_SECURITY_CONFIG_CLOSED("チュートリアル2_セキュリティ設定について_集約_とじる"),
        QR_TUTORIAL_3_INTRO_AU_PAY("チュートリアル3_新機能「au PAY」の紹介を見る"),
        QR_TUTORIAL_3_USE_AU_PAY("チュートリアル3_新機能「au PAY」の利用をONにする"),
        QR_CHARGE("チャージする"),
        QR_SMAPRE_CLICK("スマプレステータス_会員_タップ"),
        QR_NOT_SMAPRE_CLICK("スマプレステータス_非会員_タップ"),
        DETAIL_MEMBER_STATUS("会員ステータス_表示"),
        QR_COUPON_SEARCH("使えるクーポンを探す"),
        QR_COUPON_SELECT("クーポン名タップ_クーポンセット後"),
        QR_COUPON_CLOSE("クーポン×閉じ"),
        QR_COUPON_OTHER_SELECT("他のクーポンを探す"),
        QR_SHOP_SEARCH("使えるお店を探す"),
        QR_PONTA_NOT_LINKED_PONTA_CARD("QR面_Ponta未統合_Pontaカード"),
        QR_PONTA_LINKED_PONTA_CARD("QR面_Ponta統合後_Pontaカード"),
        /**
         * The placeholder sits between # signs, so formatting with "B7" yields バナー_#B7#.
         */
        QR_CAMPAIGN_BANNER_CLICK("バナー_#%s#"),
        QR_NO_HOLD_PREPAID("QR画面_プリペイドカードを申込む"),
        /**
         * These two entries share the button text ロックを解除する and differ only in the state suffix.
         * The next pair likewise shares 利用規約を表示する and differs by not-agreed versus terms error.
         */
        QR_APPLY_OR_FIRST_LOCK_PREPAID("QR画面_ロックを解除する_申込中、初回ロック"),
        QR_LOCK_PREPAID("QR画面_ロックを解除する_一時停止"),
        QR_NOT_AGREEMENT("QR画面_利用規約を表示する_規約未同意"),
        QR_ERROR_AGREEMENT("QR画面_利用規約を表示する_規約エラー"),
        QR_CODE_UPDATE("QR画面_更新する"),
        QR_PAGE_UPDATE("ページ更新"),
        QR_DIALOG_COUPON_CONDITION_CHECK_OK("QR画面_ダイヤログ_クーポン利用条件確認_OK"),
        /**
         * Each of these two has one placeholder in parentheses, matching
         * Screen.QR_COUPON_DIALOG_CAMPAIGN_COUPON_ID. Formatting with "X1" yields
         * ...キャンペーンクーポン(X1)_閉じる for the close entry.
         */
        QR_DIALOG_CAMPAIGN_COUPON_CLOSE("QR画面_ダイアログ_キャンペーンクーポン(%s)_閉じる"),
        QR_DIALOG_CAMPAIGN_COUPON_DETAIL("QR画面_ダイアログ_キャンペーンクーポン(%s)_詳細を見る"),
        QR_DIALOG_CAMPAIGN_COUPON_BANNER("QR画面_キャンペーンクーポンバナー"),


        //QR決済完了画面
        QR_COMPLETE_QR_PAYMENT_GACHA("QR決済完了画面_特典ガチャを引く"),
        QR_COMPLETE_CLOSE("QR決済完了画面_×閉じ"),

        QR_CODE_PAY_TAB("QR画面_コード支払いタブ"),
        QR_READ_TAB("QR画面_スキャン支払いタブ"),

        QR_CAMERA_PERMISSION_GIVE("QR画面_カメラ起動未許可時_許可する"),

        /**
         * One placeholder, appended after QR画面_URL読み取り_.
         */
        QR_READ_URL_LOAD("QR画面_URL読み取り_%s"),
        //QR入力画面
        QR_READ_INPUT_OK("QR入力画面_OK"),
        QR_READ_INPUT_CLOSE("QR入力画面_×閉じ"),

        //QR確認画面
        QR_READ_CONFIRM_PAY_COPUON_SET("QR確認画面_支払いを確定_クーポンあり"),
        QR_READ_CONFIRM_PAY_COPUON_NOT_SET("QR確認画面_支払いを確定_クーポンなし"),
        QR_READ_CONFIRM_CLOSE("QR確認画面_×閉じ"),

        QR_READ_COUPON_ERROR_DIALOG_OK("QR確認画面_クーポンエラーダイアログ_OK"),

        QR_BALANCE_MASK_VALID("残高マスク設定_表示設定有効"),
        QR_BALANCE_MASK_INVALID("残高マスク設定_表示設定無効"),

        //クーポン選択時リンク遷移後
        QR_SEND_MY_COUPON_BANNER("クーポンバナー_マイクーポン"),
        QR_SEND_COUPON_LIST("クーポンバナー_クーポンはこちら"),
        QR_SEND_COUPON_BANNER("クーポン詳細への遷移"),

        //送金用画面
        PREPAID_PAYOUT_SEE_DETAILS("送金用画面_詳しく見る"),
        PREPAID_PAYOUT_CHARGE("送金用画面_チャージ"),
        PREPAID_PAYOUT_NEXT_ADDRESS("送金用画面_次へ_アドレス帳から送金"),
        PREPAID_PAYOUT_NEXT_HISTORY("送金用画面_次へ_履歴から送金"),
        PREPAID_PAYOUT_NEXT_QR("送金用画面_次へ_QRコードを読み取って送金"),
        PREPAID_PAYOUT_NEXT_DIRECT_INPUT("送金用画面_次へ_直接入力して送金"),

        POPUP_JBANK("100円未満ポップアップ_チャージする_じぶん銀行"),
        POPUP_POINT("100円未満ポップアップ_チャージする_ポイント"),
        POPUP_SEVEN("100円未満ポップアップ_チャージする_セブン銀行"),
        POPUP_LAWSON("100円未満ポップアップ_チャージする_ローソン"),
        POPUP_STORE("100円未満ポップアップ_チャージする_auショップ"),
        POPUP_SMART_LOAN("100円未満ポップアップ_チャージする_スマートローン"),
        POPUP_LAWSON_ATM("100円未満ポップアップ_チャージする_ローソン銀行ATM "),
        POPUP_CLOSE("100円未満ポップアップ_×閉じ"),

        PREPAID_PAYOUT_QR_CLOSE("QRコードから送金画面_×閉じ"),
        PREPAID_PAYOUT_QR_CAMERA_PERMISSION("QRコードから送金画面_カメラ起動未許可時_許可する"),

        //送る・受け取る画面
        EMIT_PAY_SELECT_PORTAL_URL("送る・受け取る_URLを作成"),
        EMIT_PAY_SELECT_PORTAL_QR("送る・受け取る_QRコードを表示"),
        EMIT_PAY_SELECT_PORTAL_SEND("送る・受け取る_送金をする"),
        EMIT_PAY_SELECT_PORTAL_CLOSE("送る・受け取る_×とじ"),
        //送金入力画面・送金確認画面
        REMIT_REQUEST_URL_INPUT_CLOSE("URL送金入力画面_×閉じ"),
        REMIT_REQUEST_URL_INPUT_OK("URL送金入力画面_OK"),
        REMIT_REQUEST_URL_INPUT_BACK("URL送金入力画面_戻る"),
        REMIT_REQUEST_QR_INPUT_CLOSE("QRコード送金入力画面_×閉じ"),
        REMIT_REQUEST_QR_INPUT_OK("QRコード送金入力画面_OK"),
        REMIT_REQUEST_QR_INPUT_BACK("QRコード送金入力画面_戻る"),

        REMIT_REQUEST_URL_CLOSE("URL送金確認画面_×閉じ"),
        REMIT_REQUEST_URL_LINE("URL送金確認画面_ライン"),
        REMIT_REQUEST_URL_MAIL("URL送金確認画面_メール"),
        REMIT_REQUEST_URL_OTHER("URL送金確認画面_その他"),
        REMIT_REQUEST_URL_COPY("URL送金確認画面_URLコピー"),
        REMIT_REQUEST_URL_BACK("URL送金確認画面_戻る"),
        REMIT_REQUEST_QR_CLOSE("QRコード送金確認画面_×閉じ"),
        REMIT_REQUEST_QR_BACK("QRコード送金確認画面_戻る"),

        DIALOG_EXPIRATION_DATE_OK("有効期限ダイアログ_OK"),

        ZOYI_CLOSE("ZOYI規約同意画面_×閉じ"),
        ZOYI_AGREE("ZOYI規約同意画面_同意する"),
        ZOYI_DISAGREE("ZOYI規約同意画面_同意しない"),
        ZOYI_USAGE_INFO("ZOYI規約同意画面_利用情報の取得と目的リンク"),
        ZOYI_BLUETOOTH("ZOYI規約同意画面_Bluetoothリンク"),
        ZOYI_LOCATION_INFO_ALLOW("ZOYI規約同意画面_位置情報未許可時_許可する"),

        AUPAY_REGISTER_AGREEMENT_NEXT("au PAY登録導線_規約画面_次へ"),
        AUPAY_REGISTER_AGREEMENT_CLOSE("au PAY登録導線_規約画面_×閉じ"),
        /**
         * This entry's label is identical to that of AUPAY_REGISTER_SMS_CODE_BACK below. Only the
         * constant distinguishes the two back taps.
         */
        AUPAY_REGISTER_SMS_BACK("au PAY登録導線_SMS認証画面_戻る"),
        AUPAY_REGISTER_SMS_NEXT("au PAY登録導線_SMS認証画面_認証"),
        AUPAY_REGISTER_SMS_SEND("au PAY登録導線_SMS認証画面_認証番号を送信"),
        AUPAY_REGISTER_SMS_CLOSE("au PAY登録導線_SMS認証画面_×閉じ"),
        AUPAY_REGISTER_SMS_RESEND("au PAY登録導線_SMS認証画面_認証番号を再送信する"),
        AUPAY_REGISTER_REGISTRATION_BACK("au PAY登録導線_お客様情報入力画面_戻る"),
        AUPAY_REGISTER_REGISTRATION_NEXT("au PAY登録導線_お客様情報入力画面_次へ"),
        AUPAY_REGISTER_REGISTRATION_CLOSE("au PAY登録導線_お客様情報入力画面_×閉じ"),
        AUPAY_REGISTER_CONFIRM_BACK("au PAY登録導線_登録確認画面_戻る"),
        AUPAY_REGISTER_CONFIRM_NEXT("au PAY登録導線_登録確認画面_次へ"),
        AUPAY_REGISTER_CONFIRM_CLOSE("au PAY登録導線_登録確認画面_×閉じ"),
        AUPAY_REGISTER_CONFIRM_USE_AUPAY("au PAY登録導線_登録確認画面_au PAYを使う"),
        AUPAY_REGISTER_SMS_TEL_BACK("au PAY登録導線_電番入力画面_戻る"),
        AUPAY_REGISTER_SMS_TEL_NEXT("au PAY登録導線_電番入力画面_次へ"),
        AUPAY_REGISTER_SMS_CODE_BACK("au PAY登録導線_SMS認証画面_戻る"),
        AUPAY_REGISTER_SMS_CODE_NEXT("au PAY登録導線_SMS認証画面_次へ"),
        AUPAY_REGISTER_SMS_CODE_RESEND("au PAY登録導線_SMS認証画面_コードを再送する場合はこちら"),
        AUPAY_REGISTER_SMS_END_NEXT("au PAY登録導線_SMS認証画面(完了)_次へ"),
        AUPAY_REGISTER_COMPLETED_USE_AUPAY("au PAY登録導線_登録完了画面_au PAYを使う"),

        //お金の管理
        PFM_DIALOG_SECURITY_CONFIG("ダイヤログ_セキュリティ設定について（Android）_設定する"),
        PFM_DIALOG_SECURITY_NOT_CONFIG("ダイヤログ_セキュリティ設定について（Android）_設定しない"),
        PFM_CANCEL_SECURITY_LOCK("履歴/お金の管理_ロック解除_セキュリティロックキャンセル"),

        POINT_PROGRAM_BANNER_TAP_WITH_NOTICE("ポイントプログラムバナー_お知らせあり"),
        POINT_PROGRAM_BANNER_TAP_WITHOUT_NOTICE("ポイントプログラムバナー_お知らせなし"),
        POINT_EXCHANGE("ポイント画面_ポイントを交換する"),

        INVOICE_PAY_PORTAL_READ_BARCODE("請求書支払いポータル画面_バーコードを読み取る"),
        INVOICE_PAY_PORTAL_USAGE_GUIDE("請求書支払いポータル画面_使い方ガイド"),
        INVOICE_PAY_PORTAL_AVAILABLE_PAYEES("請求書支払いポータル画面_利用可能な支払先"),
        INVOICE_PAY_PORTAL_HISTORY("請求書支払いポータル画面_履歴"),
        INVOICE_PAY_PORTAL_CLOSE("請求書支払いポータル画面_×閉じ"),

        INVOICE_PAY_READ_CONFIRM_PAYMENT_CONFIRM("請求書支払い_決済情報確認画面_支払いを確定"),
        INVOICE_PAY_READ_CONFIRM_CLOSE("請求書支払い_決済情報確認画面_×閉じ"),

        INVOICE_PAY_COMPLETE_CLOSE("請求書支払い_決済完了画面_×閉じ"),

        CAMPAIGN_DETAIL_CLOSE("キャンペーン詳細画面_×閉じ"),
        CAMPAIGN_DETAIL_LINK("キャンペーン詳細画面_キャンペーン詳細はこちら"),
        CAMPAIGN_DETAIL_MORE("キャンペーン詳細画面_もっと見る"),
        CAMPAIGN_DETAIL_CLICK_ERROR("キャンペーン詳細画面_エラー画面押下"),

        PONTA_VIRTUAL_CARD_WARNING("Pontaバーチャルカード画面_不正利用の注意喚起"),
        PONTA_VIRTUAL_CARD_AD("Pontaバーチャルカード画面_静止画広告"),
        PONTA_VIRTUAL_CARD_CLOSE("Pontaバーチャルカード画面_カードを閉じる"),

        /**
         * Each POINT_MANAGEMENT_ action from here takes one placeholder at the end, except
         * USE_POINT and ACCUMULATE_POINT, which take three.
         */
        POINT_MANAGEMENT_HISTORY_LINK("ポイントつかうためる画面_履歴_%s"),
        POINT_MANAGEMENT_DETAILS_OPEN("ポイントつかうためる画面_ポイント内訳開く_%s"),
        POINT_MANAGEMENT_DETAILS_CLOSE("ポイントつかうためる画面_ポイント内訳閉じる_%s"),
        POINT_MANAGEMENT_NEW_CARD_ISSUE_LINK("ポイントつかうためる画面_連携新規カード発行_%s"),
        POINT_MANAGEMENT_READ_MORE_LINK("ポイントつかうためる画面_詳しく見る_%s"),
        POINT_MANAGEMENT_EXPIRATION_ALL_POINTS_LINK("ポイントつかうためる画面_全ての有効期限はこちら_%s"),
        POINT_MANAGEMENT_POINT_TYPE_LINK("ポイントつかうためる画面_ポイント種別について_%s"),
        /**
         * Three placeholders. String.format with "a", "b", "c" yields ポイントつかうためる画面_ポイントをつかう_a_b_c,
         * and passing fewer than three arguments throws MissingFormatArgumentException.
         */
        POINT_MANAGEMENT_USE_POINT("ポイントつかうためる画面_ポイントをつかう_%s_%s_%s"),
        POINT_MANAGEMENT_ACCUMULATE_POINT("ポイントつかうためる画面_ポイントをためる_%s_%s_%s"),

        POINT_HISTORY_EARN_TAB("ポイント履歴画面_獲得タブ_%s"),
        POINT_HISTORY_USE_TAB("ポイント履歴画面_利用タブ_%s"),
        POINT_HISTORY_EXPECTED_EARN_TAB("ポイント履歴画面_獲得予定タブ_%s"),
        POINT_HISTORY_EXPIRATION_ALL_POINTS_LINK("ポイント履歴画面_全ての有効期限はこちら_%s"),
        POINT_HISTORY_DETAILS_LINK("ポイント履歴画面_注釈_詳細はこちら_%s"),


        /**
         * From here through TWO_STEP_AUTH_EMAIL_SETTING, labels are bare control text with no
         * screen prefix.
         */
        JBANK_ADG("バナー広告"),
        PERMISSION_AGREE("同意する"),
        PERMISSION_DISAGREE("同意しない"),
        TWO_STEP_AUTH_OK("OK"),
        TWO_STEP_AUTH_SEND("送信する"),
        TWO_STEP_AUTH_EMAIL_SETTING("連絡先メールアドレスを設定する"),
        //アプリ
        REAL_TIME_CHARGE_RE_TRY("au PAYリアルタイムチャージ画面_リトライ"), //au PAYリアルタイムチャージ画面_リトライ
        REAL_TIME_CHARGE_LOGOUT("au PAYリアルタイムチャージ画面_ログアウト"), //au PAYリアルタイムチャージ画面_ログアウト

        /**
         * MINI_APP_LAUNCHED takes one placeholder and MINI_APP_API_LAUNCHED takes two, so they
         * need different argument counts when formatted.
         */
        MINI_APP_LAUNCHED("ミニアプリ起動_%s"),
        MINI_APP_API_LAUNCHED("ミニアプリ_%s_%s"), //ミニアプリ_%s_%s

        SIGN_UP_CAMPAIGN_202010("202010_利用開始1000円チャージキャンペーン"),//202010_利用開始1000円チャージキャンペーン

        /**
         * Two placeholders. It differs from POINT_EXCHANGE, which is fixed text with a screen
         * prefix.
         */
        POINT_EXCHANGE_TAP("ポイント交換_%s_%s"),

        //ログイン後チュートリアル画面
        TUTORIAL_AFTER_LOGIN_SKIP("ログイン後チュートリアル画面_スキップ"),
        TUTORIAL_AFTER_LOGIN_CHARGE("ログイン後チュートリアル画面_チャージ"),
        TUTORIAL_AFTER_LOGIN_URL("ログイン後チュートリアル画面_%s"),
        //チュートリアル QR設定(ON / 設定しない)
        TUTORIAL_QR_ON("チュートリアル_QR_ON"),
        TUTORIAL_QR_OFF("チュートリアル_QR_設定しない"),

        //レコメンド
        AU_PAY_MARKET_PRODUCT("au PAYマーケット商品"),

        //共通バナー
        COMMON_BANNER("共通バナー"),

        //ポイントページレコメンド
        USEABLE_PAYMA_POINT("ショッピング利用可能ポイントを確認する_%s"),
        // 自動チャージ
        BALANCE_AUTO_CHARGE_SETTINGS("オートチャージ_残高"),
        /**
         * This last entry has no trailing comma. An entry added after it needs a comma first, and
         * any function added to the enum body needs a semicolon after the entry list.
         */
        BARCODE_AUTO_CHARGE_SETTINGS("オートチャージ_バーコード")
    }
}
