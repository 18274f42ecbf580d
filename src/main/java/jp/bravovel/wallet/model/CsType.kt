/*
 * Maps string customer-type codes to enum constants, with "99" marking an error.
 */
package jp.bravovel.wallet.model

enum class CsType(val type: String) {
    /** 個人 */
    PERSON("1"),

    /** 法人 */
    CORPORATE("2"),

    /** 事業者 */
    FOR_BUISINESS("3"),

    /** Owner */
    OWNER("4"),

    /** エラー */
    ERROR("99"),
    ;

    companion object {
        /**
         * Only an exact string match is found, so "01", " 1" or any unknown code gives null.
         */
        fun valueOfType(type: String): CsType? {
            return CsType.values().find { it.type == type }
        }
    }
}
