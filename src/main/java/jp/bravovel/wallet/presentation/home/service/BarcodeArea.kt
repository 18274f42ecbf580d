/*
 * Names the six areas that a barcode section can show: loading, the barcode itself, a timeout
 * error, a not-agreed state, a coupon error and a general error.
 */
package jp.bravovel.wallet.presentation.home.service

enum class BarcodeArea {
    LOADING_LAYOUT,          // バーコードローディング
    BARCODE_LAYOUT,          // バーコード表示エリア
    TIMEOUT_LAYOUT,          // タイムアウトエラー表示エリア
    NOT_AGREED_LAYOUT,       // 未同意エリア
    COUPON_ERROR_LAYOUT,     // クーポンエラー表示エリア
    ERROR_LAYOUT             // エラー時の表示エリア
}
