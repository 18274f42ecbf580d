/*
 * Maps the integer codes 0 to 2 to enum constants that combine verification state with whether a
 * card issue was requested.
 */
package jp.bravovel.wallet.model

enum class IdentificationType(val type: Int) {
    /**
     * 本人確認済み。
     */
    VERIFIED(0),

    /**
     * 本人確認未実施、カード発行要求なし。
     */
    NO_REQUEST_FOR_CARD_ISSUANCE(1),

    /**
     * 本人確認未実施、カード発行要求あり。
     */
    WITH_CARD_ISSUANCE_REQUEST(2);

    companion object {
        /**
         * An unknown code, such as 3 or -1, returns null rather than throwing.
         */
        fun valueOf(type: Int): IdentificationType? {
            return values().firstOrNull { it.type == type }
        }
    }
}
