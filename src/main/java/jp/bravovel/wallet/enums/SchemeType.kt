/*
 * Resolves an incoming deep-link URL to one of a fixed set of scheme entries, and answers a few
 * yes-or-no questions about those entries. getScheme reads the login state through WalletUtil.
 * When logged in it uses getLoginScheme, which passes the URL through StrUtil.removeParamStr and
 * then walks the entries in declaration order, prefix-matching five of them and exact-matching the
 * rest. When logged out it uses getNotLoginScheme, which narrows that same result. The walk
 * returns the first hit, so declaration order decides which entry wins when two entries share a
 * URL.
 */
package jp.bravovel.wallet.enums

import jp.bravovel.wallet.util.StrUtil
import jp.bravovel.wallet.util.WalletUtil

/**
 * *
 * スキーム一覧
 */
enum class SchemeType(val schemeUrl: String) {

    // デフォルト(トップ画面へ遷移する※ログインチェックなし)
    DEFAULT("auwallet://"),

    // デフォルト(トップ画面へ遷移する※ログインチェックなし)
    AUWALLETTOP("auwallettop://"),

    // トップ画面へ遷移するためのスキーム
    TOP("auwallet://top"),

    // デイリーポイントへ遷移するためのスキーム
    DAILY_POINT("auwallet://daily-point"),

    // au Walletお得へ遷移するためのスキーム
    OTOKU("auwallet://otoku"),

    // チャージへ遷移するためのスキーム
    CHARGE("auwallet://charge"),

    // キャンペーンへ遷移するためのスキーム
    CAMPAIGN("auwallet://campaign"),

    // プリペイドへ遷移するためのスキーム
    PREPAID("auwallet://prepaid"),

    // プリペイド残高へ遷移するためのスキーム
    PREPAID_ZANDAKA("auwallet://prepaid-zandaka"),

    // クレジットへ遷移するためのスキーム
    CREDIT("auwallet://credit"),

    // お買いものかんたんプランへ遷移するためのスキーム
    KANTAN("auwallet://kantan"),

    // クレカご利用履歴画面へ遷移するためのスキーム
    CARD_MEISAI("auwallet://card-meisai"),

    // ポイント利用明細画面へ遷移するためのスキーム
    POINT_MEISAI("auwallet://point-meisai"),

    // auポイント映画券チケット一覧画面へ遷移するためのスキーム
    POINT_MOVIE("auwallet://point-movie"),

    // au Walletお得からの遷移
    DETAIL("auwallet://detail"),

    //自分宛のチラシへ遷移するスキーム
    FLYER_MY_AREA("auwallet://point-chirashi"),

    // QR支払いへ遷移するためのスキーム
    QR_PAY("auwallet://qr-pay"),

    // MPM支払いへ遷移するためのスキーム
    QR_READ("auwallet://mpm-pay"),

    // QRクーポン
    QR_COUPON("auwallet://setcoupon"),

    // 決済サービスミニアプリ
    PAYMENT_SERVICE_MINI("auwallet://aupay"),

    // WebViewで開くスキーム
    HTTP("auwallet://http://"),
    HTTPS("auwallet://https://"),

    // 利用できる店舗画面へ遷移する
    SHOP("auwallet://available-shop"),

    // セブン銀行でチャージ
    SEVEN_CHARGE("auwallet://seven-charge"),

    // ローソンでチャージ
    LAWSON_CHARGE("auwallet://lawson-charge"),

    // ローソン銀行からチャージ
    LAWSON_BANK_CHARGE("auwallet://lawsonbank-charge"),

    // PFM画面
    PFM("auwallet://kakeibo"),

    // au PAY へ送金・請求連絡を行う
    TRANSFER("auwallet://transfer"),

    // 内部Scheme
    WEB_BACK("auwallet-web://back"),
    /**
     * WEB_NEXT, TWO_STEP_AUTH_NEXT and COKE_ON_NEXT share this exact URL. The first-match walk in
     * getLoginScheme therefore always returns WEB_NEXT for it.
     */
    WEB_NEXT("auwallet-web://next"),
    WEB_SEND("auwallet-web://send"),
    WEB_RETRY("auwallet-web://retry"),
    WEB_ERROR_MESSAGE("auwallet-web://error-message"),

    // au WALLET2.0用のスキーム
    TOP2("auwallet2://top"),
    PAY_COUPON2("auwallet2://pay-coupon"),
    REMIT_REQUEST("auwallet2://soukin"),
    REMIT_REQUEST_GO_FORWARD_INPUT_URL("auwallet-web://transfer-confirm"),
    REMIT_REQUEST_URL_COPY("auwallet-web://transfer_url?url="),
    REMIT_REQUEST_URL_LINE("auwallet-web://open_app?name=line"),
    REMIT_REQUEST_URL_LINE_SCHEME("line://msg/text/?"),
    REMIT_REQUEST_URL_MAIL("auwallet-web://open_app?name=mail"),
    REMIT_REQUEST_URL_OTHERS("auwallet-web://open_app?name=share"),
    REMIT_REQUEST_GO_FORWARD_INPUT_QR("auwallet-web://transfer_qr"),

    // 二段階認証設定用
    TWO_STEP_AUTH_NEXT("auwallet-web://next"),
    TWO_STEP_AUTH_SETTING("auwallet-web://setting"),
    TWO_STEP_AUTH_CONFIRM("auwallet-web://confirm"),

    // コークオン
    COKE_ON_NEXT("auwallet-web://next"),
    COKE_ON_ENABLE("auwallet-web://cokeon_enable"),

    // キャンペーン履歴の詳細画面
    CAMPAIGN_HISTORY_DETAIL("auwallet://pay-campaign"),

    //+P 開通成功後の完了画面へ戻すスキーム
    SIGN_UP_OPEN_USER_COMPLETED("auwallet-web://finish"),

    //マイナポイント登録
    MYNA_POINT_REGISTRATION("auwallet://apply-mkpf"),

    // ミニアプリへ遷移
    MINI_APP("aupay://miniapp/open"),

    // マイローソンへ遷移するためのスキーム
    MY_LAWSON("auwallet://mylawson"),

    //もともとスキームなし
    NOT_SCHEME("");


    /**
     * WebViewが開くスキームか否か
     * @return true/false
     */
    val isWebViewScheme: Boolean
        get() = when (this) {
            // Only the two prefix-matched web entries count, so a URL that resolved to HTTP or
            // HTTPS carries a full web address after the scheme prefix.
            HTTP, HTTPS -> true
            else -> false
        }

    val isTopTabScheme: Boolean
        /**
         * スキームがTopのタブ遷移の遷移か否か
         * @return true/false
         */
        get() = when (this) {
            // Only these three entries report true, and all three are exact-matched in
            // getLoginScheme.
            PREPAID, KANTAN, CREDIT -> true
            else -> false
        }

    companion object {

        const val IN_APP_START_SCHEME = "IN_APP_START_SCHEME"


        /**
         * ログイン訪問用のスキームの一致判定
         * @param url 判定するURL
         * @return スキームタイプ
         */
        @JvmStatic
        fun getLoginScheme(url: String?): SchemeType {
            // nullの場合
            if (url == null) {
                return NOT_SCHEME
            }

            // The stripped result may be null or empty, so it is checked before any matching.
            val currentSchemeUrl = StrUtil.removeParamStr(url)

            // スキーマがない場合
            if (currentSchemeUrl.isNullOrEmpty()) {
                return NOT_SCHEME
            }

            // スキームのループ
            values().forEach { scheme ->
                when (scheme) {
                    HTTP, HTTPS, CAMPAIGN, PFM, PAYMENT_SERVICE_MINI -> {
                        // 前方一致
                        if (isForwardMatch(currentSchemeUrl, scheme)) {
                            return scheme
                        }
                    }
                    else -> {
                        // 完全一致
                        if (isCompleteMatch(currentSchemeUrl, scheme)) {
                            return scheme
                        }
                    }
                }
            }

            return NOT_SCHEME
        }

        /**
         * スキームの前方一致判定
         * @param currentSchemeUrl 現在のスキーム
         * @param scheme 判定したいタイプ
         */
        private fun isForwardMatch(currentSchemeUrl: String, scheme: SchemeType): Boolean {
            return currentSchemeUrl.startsWith(scheme.schemeUrl)
        }

        /**
         * スキームの完全一致判定
         * @param currentSchemeUrl 現在のスキーム
         * @param scheme 判定したいタイプ
         */
        private fun isCompleteMatch(currentSchemeUrl: String, scheme: SchemeType): Boolean {
            return currentSchemeUrl == scheme.schemeUrl
        }

        /**
         * 未ログイン訪問用のスキームの一致判定
         * @param url 判定するURL
         * @return スキームタイプ
         */
        @JvmStatic
        fun getNotLoginScheme(url: String?): SchemeType {
            val schemeType = getLoginScheme(url)
            return when (schemeType) {
                HTTP, HTTPS, DETAIL, NOT_SCHEME -> schemeType
                else -> DEFAULT
            }
        }


        /**
         * ログイン状態に応じたスキームの取得
         * @param url 判定するURL
         * @return スキームタイプ
         */
        @JvmStatic
        fun getScheme(url: String?): SchemeType {
            // The login check runs on every call, so the same URL can resolve differently before
            // and after login.
            return if (WalletUtil.isLogin()) {
                getLoginScheme(url)
            } else {
                getNotLoginScheme(url)
            }
        }

        /**
         * 前方一致可能なスキームを含むか
         * @param schemeUrl 判定するスキーマ
         * @return 結果
         */
        fun containsForwardMatchSchemeUrl(schemeUrl: String?): Boolean {
            var b: Boolean
            val it = values().iterator()
            while (it.hasNext()) {
                val type = it.next()
                b = false
                // The empty URL of NOT_SCHEME is skipped, because an empty prefix would match
                // every string.
                if (type.schemeUrl.isNotEmpty() && schemeUrl != null && schemeUrl.startsWith(type.schemeUrl)) {
                    b = true
                }
                if (b) {
                    return true
                }
            }
            return false
        }

    }
}
