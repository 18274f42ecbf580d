/*
 * Maps the integer link-change codes 0 to 3 to enum constants, with 0 as the default.
 */
package jp.bravovel.wallet.model

enum class JbankCooperationType(val type: Int) {
    /** 未保有(デフォルト) */
    NO_HOLD(0),

    /** 紐づけ変更前 */
    BEFORE(1),

    /** 紐づけ変更下 */
    UNDER(2),

    /** 紐づけ変更後 */
    AFTER(3),
    ;

    companion object {
        fun valueOf(type: Int): JbankCooperationType? {
            // Codes are unique, so at most one constant matches. An unknown code such as 4 gives
            // null.
            return values().find { it.type == type }
        }
    }
}
