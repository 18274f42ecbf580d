/*
 * Membership states, stored as status text.
 */
package jp.bravovel.wallet.enums

/**
 * スマプレ
 */
enum class UserPropertySmaPreType(val value: String) {

    SMAPRE_MEMBER("会員"),
    SMAPRE_NOT_MEMBER("非会員"),
    SMAPRE_UNKNOWN("unknown");
}
