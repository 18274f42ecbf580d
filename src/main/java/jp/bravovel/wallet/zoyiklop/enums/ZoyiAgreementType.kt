/*
 * Pairs each agreement choice with a one-digit status string, "0" to "2".
 */
package jp.bravovel.wallet.zoyiklop.enums

enum class ZoyiAgreementType(val status: String) {
    REFUSED("0"),
    ACCEPTED("1"),
    UNSELECTED("2")
}
