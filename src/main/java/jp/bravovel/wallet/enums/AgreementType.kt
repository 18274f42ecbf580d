/*
 * Maps agreement choices to the string status codes "0", "1" and "2".
 */
package jp.bravovel.wallet.enums

enum class AgreementType(val status: String) {
    /** 同意しない */
    REFUSED("0"),
    /** 同意する */
    ACCEPTED("1"),
    /** 未選択 */
    UNSELECTED("2")
}
