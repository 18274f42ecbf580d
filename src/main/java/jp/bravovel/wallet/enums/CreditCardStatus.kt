/*
 * Credit card holding states keyed by numeric code, from 0 to 5 and then 60, 70, 80 and 90.
 */
package jp.bravovel.wallet.enums

enum class CreditCardStatus(val status: Int) {
    /**
     * 0:未保有
     */
    NO_HOLD(0),
    /**
     * 1:未保有（ネガティブ）
     */
    NO_HOLD_NEGATIVE(1),
    /**
     * 2:申込
     */
    APPLY(2),
    /**
     * 3:利用中
     */
    IN_USE(3),
    /**
     * 4:CS問合せ中
     */
    CS_INQUIRY(4),
    /**
     * 5:au ID解約済
     */
    AU_ID_CANCELLATION(5),
    /**
     * 60:未申込
     */
    NOT_APPLY(60),
    /**
     * 70:レスポンス制限
     */
    RESPONSE_LIMIT(70),
    /**
     * 80:法人ユーザー
     */
    CORPORATE_USER(80),
    /**
     * 90:エラー
     */
    ERROR(90);

    companion object {
        fun valueOf(status: Int): CreditCardStatus {
            // Exact code match; an unlisted value such as 6 or 61 falls back to ERROR (90).
            return values().firstOrNull {
                it.status == status
            } ?: ERROR
        }
    }
}
