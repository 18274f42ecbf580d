/*
 * Maps the integer card-issue codes 0 to 2 to enum constants.
 */
package jp.bravovel.wallet.model

enum class CardIssueType(val type: Int) {
    /**
     * 発行要求なし。
     */
    DEFAULT(0),

    /**
     * カード未発行。
     */
    NONE(1),

    /**
     * カード発行済み。
     */
    EXIST(2);

    companion object {
        /**
         * Scans values() in order. An unknown code, for example 3, returns null instead of
         * throwing.
         */
        fun valueOf(type: Int): CardIssueType? {
            return values().firstOrNull { it.type == type }
        }
    }
}
