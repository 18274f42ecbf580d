/*
 * Maps integer member-type codes 1 to 3 to entries; valueOf(Int) returns
 * BOOK_MEMBER_NOT_EXIST_FAMILY for any other code, such as 0.
 */
package jp.bravovel.wallet.enums

enum class CreditMemberType(val type: Int) {
    BOOK_MEMBER_NOT_EXIST_FAMILY(1),
    BOOK_MEMBER_EXIST_FAMILY(2),
    FAMILY_MEMBER(3);
    companion object {
        fun valueOf(type: Int): CreditMemberType {
            return values().firstOrNull { it.type == type } ?: BOOK_MEMBER_NOT_EXIST_FAMILY
        }
    }
}
