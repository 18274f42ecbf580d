package jp.bravovel.wallet.qr.enums

/**
 * カサ文字列とスマパス状態ステートメント
 */
enum class QrAgreementProcessStatement(val state: Int) {
    /** カサ文字列取得: 許諾画面 */
    OK_AGREEMENT_STRING(0),

    /** カサ文字列取得: 未許諾画面 */
    NON_AGREEMENT_STRING(1),

    /** スマパス状態取得: 許諾済み状態 */
    OK_AGREEMENT_STATE(2),

    /** スマパス状態取得: 未許諾状態 */
    NG_AGREEMENT_STATE(3),

    /** スマパス許諾: 成功 */
    OK_AGREED(4),

    /** スマパス許諾: 失敗 */
    NG_AGREED(5),

    /** スマパス許諾済み */
    AGREED(6)
}
