/*
 * Contract states keyed by numeric status; the codes are not contiguous (0, 2, 3, 4, 9, 90, 99).
 */
package jp.bravovel.wallet.enums

enum class CreditCardContractStatus(val status: Int) {
    /**
     * 0:入会受付
     */
    ENTRY_ACCEPT(0),
    /**
     * 2:申込
     */
    APPLY(2),
    /**
     * 4:有効
     */
    VALID(4),
    /**
     * 3:入会撤回
     */
    ENTRY_CANCEL(3),
    /**
     * 9:解約
     */
    CANCEL(9),
    /**
     * 90:エラー
     */
    ERROR(90),
    /**
     * 99:その他
     */
    OTHER(99);

    companion object {
        fun valueOf(status: Int): CreditCardContractStatus {
            // An unknown number such as 1 maps to ERROR, not to OTHER.
            return values().firstOrNull {
                it.status == status
            } ?: ERROR
        }
    }
}
