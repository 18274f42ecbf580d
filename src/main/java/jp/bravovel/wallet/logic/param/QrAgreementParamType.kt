/*
 * Maps each QR agreement user kind to its string agreementType code.
 */
package jp.bravovel.wallet.logic.param

enum class QrAgreementParamType(val agreementType: String) {
    AU_USER("1"),
    OPEN_USER("2")
}
