/*
 * Card grades keyed by two-digit string codes.
 */
package jp.bravovel.wallet.enums

enum class CreditCardType(val type: String) {
    /**
     * 通常カード(01)
     */
    REGULAR_CARD("01"),
    /**
     * シルバーカード(02)
     */
    SILVER_CARD("02"),
    /**
     * ゴールドカード(03)
     */
    GOLD_CARD("03");

    companion object {
        fun valueOfType(type: String?): CreditCardType {
            // The match is exact, so null or "1" without the leading zero yields REGULAR_CARD.
            return values().firstOrNull {
                it.type == type
            } ?: REGULAR_CARD
        }
    }
}
