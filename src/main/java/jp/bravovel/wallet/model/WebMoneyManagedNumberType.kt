/*
 * Maps an integer code to a managed-number state, either new or issued.
 */
package jp.bravovel.wallet.model

enum class WebMoneyManagedNumberType(val type: Int) {
    // 新規発行
    NONE(0),
    // 発行済
    EXIST(1);

    companion object {
        /**
         * Returns null for an unmatched code, for example 2.
         */
        fun valueOf(type: Int): WebMoneyManagedNumberType? {
            return WebMoneyManagedNumberType.values().find { it.type == type }
        }
    }
}
