/*
 * Scheme URLs for charge routes and user-condition setup, with a prefix check against all of them.
 */
package jp.bravovel.wallet.enums

enum class ChargeSchemeType(val schemeUrl: String) {
    /**
     * au PAY カードチャージ
     */
    AU_PAY_CARD("auwallet://charge_aupaycard"),

    /**
     * スマートローン
     */
    SMART_LOAN("auwallet://charge_smartloan"),

    /**
     * セブン銀行チャージ
     */
    SEVEN_BANK("auwallet://charge_sevenbank"),

    /**
     * ローソン銀行チャージ
     */
    LAWSON_BANK("auwallet://charge_lawsonbank"),

    /**
     * POSAチャージ
     */
    POSA("auwallet://charge_posa"),

    /**
     * au Walletアプリ内WebView
     */
    WEB_VIEW("auwallet://charge_webview"),

    /**
     * au Walletアプリ外ブラウザ
     */
    BROWSER("auwallet://charge_browser"),

    /**
     * ユーザー条件設定
     */
    SET_USER_CONDITION("auwallet://setusercondition");

    /**
     * いずれかのスキームでURLが前方一致するかを判定する。
     */
    fun containsForwardMatchSchemeUrl(schemeUrl: String?): Boolean {
        return values().any {
            it.schemeUrl.isNotEmpty() && schemeUrl?.startsWith(it.schemeUrl) ?: false
        }
    }
}
