/*
 * Result of AgreementModel.auPayAgreement; ERROR comes only from an empty stored status.
 */
package jp.bravovel.wallet.qr.remote.model

enum class AuPayAgreement {
    VALID,
    INVALID,
    ERROR
}
