package jp.bravovel.wallet.qr.enums

/**
 * プリペイドカード：カード状態
 *
 * @param status カード状態
 */
enum class QrPrepaidCardStatus(val status: Int) {
    /** 未所持 */
    NO_HOLD(0),
    /** 申込中 */
    APPLY(1),
    /** ロック */
    LOCK(2),
    /** 初回ロック */
    FIRST_LOCK(3),
    /** 使用中 */
    IN_USE(4),
    /** 利用停止 */
    USE_RESTRICTION(5)
}
