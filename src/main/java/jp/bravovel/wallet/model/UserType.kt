/*
 * Maps the integer codes 0 to 2 to user types; valueOf(Int) returns null for any other code.
 */
package jp.bravovel.wallet.model

enum class UserType(val type: Int) {
    OPEN_USER(0),
    AU_USER(1),
    UQ_USER(2);

    companion object {
        fun valueOf(type: Int): UserType? = values().find { it.type == type }
    }
}
