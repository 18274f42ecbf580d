/*
 * Maps numeric user status codes to entries.
 */
package jp.bravovel.wallet.enums

enum class UserStatus(val status: Int) {
    // 正常
    NORMAL(0),
    // 取得失敗
    ERROR(90);

    companion object {
        /**
         * Any code other than 0, for example 5, maps to ERROR.
         */
        fun valueOf(status: Int): UserStatus =
            values().firstOrNull { it.status == status } ?: ERROR
    }
}
