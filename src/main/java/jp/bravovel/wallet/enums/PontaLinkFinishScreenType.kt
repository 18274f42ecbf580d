/*
 * Pairs each completion screen after linking with a short string key.
 */
package jp.bravovel.wallet.enums

/**
 * Ponta連携時 完了画面
 */
enum class PontaLinkFinishScreenType (val type: String) {
    HOME("top"),
    POINT("point"),
    PAY("qr"),
}
