/*
 * Names a login flag; valueOf(true) gives LOGGED_IN and valueOf(false) gives NO_LOGIN.
 */
package jp.bravovel.wallet.enums

enum class LoginStatus constructor(val isLogin: Boolean) {
    NO_LOGIN(false),
    LOGGED_IN(true);

    companion object {
        fun valueOf(isLogin: Boolean): LoginStatus {
            return values().firstOrNull { it.isLogin == isLogin } ?: NO_LOGIN
        }
    }
}
