package jp.bravovel.wallet.qr.enums

/**
 * 0：通常成功（有効）
 * 1：限度額超過
 * 2：利用有効期間外
 * 3：使用済み等
 * 4：使用可能期間前
 *
 */
enum class QrCouponStatus(val state: Int) {
    /**
     * Codes are explicit, so reordering constants changes the ordinal but never state.
     */
    ENABLE(0), LIMIT_EXCEEDED(1), USAGE_EXPIRED(2), USED(3), NOT_YET_AVAILABLE(4)
}
