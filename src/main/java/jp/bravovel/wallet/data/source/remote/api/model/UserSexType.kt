/*
 * Lists the sex choices, each paired with the string code it carries.
 */
package jp.bravovel.wallet.data.source.remote.api.model

enum class UserSexType(val code: String) {
    BLANK(""),
    MAIL("1"),
    FEMAIL("2")
}
