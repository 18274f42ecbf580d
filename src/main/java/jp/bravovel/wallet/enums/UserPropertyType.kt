/*
 * Names of the user property keys, one entry for each status kind that the other enums describe.
 */
package jp.bravovel.wallet.enums

/**
 * ユーザープロパティ項目名ENUM
 */
enum class UserPropertyType(val value: String) {

    USER_TYPE("usertype"),
    SMARTPASS_PREMIUM_MEMBER("smartpass_premium_member"),
    PREPAID_STATUS("prepaidcard_status"),
    CREDIT_STATUS("creditcard_status"),
    JBANK_STATUS("jibunbank_status");
}
