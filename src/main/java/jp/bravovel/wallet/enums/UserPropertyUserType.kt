/*
 * User type values; note that "UQ" is uppercase while the others are lowercase.
 */
package jp.bravovel.wallet.enums

/**
 * usertype(ユーザータイプ)
 *
 * @param value usertype各値
 */
enum class UserPropertyUserType(val value: String) {

    USER_AU("au"),
    USER_OPEN("open"),
    USER_UQ("UQ"),
    USER_UNKNOWN("unknown");
}
