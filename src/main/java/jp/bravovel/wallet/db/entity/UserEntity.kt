/*
 * Immutable holder of a user's status, contract, card and identifier values; each field falls back
 * to a default when not supplied.
 */
package jp.bravovel.wallet.db.entity

/**
 * Most fields are nullable and most Int fields default to -1, so callers must handle both null and
 * -1; only userStatus, httpResCd and creditCardContractStatus are non-null.
 */
data class UserEntity(
    val userStatus: Int = -1,
    val httpResCd: Int = -1,
    val resultCd: String? = "",
    val userContractAu: Int? = -1,
    val userContractBBC: Int? = -1,
    val userContractElct: Int? = -1,
    val userContractMVNO: Int? = -1,
    val mvnoType: Int? = 0,
    val userConfirmStatus: String? = "",
    val aliasAuId: String? = "",
    val prepaidCardStatus: Int? = -1,
    val creditCardStatus: Int? = -1,
    val creditCardContractStatus: Int = -1,
    val wmMgNumber: String? = "",
    val wmMgPin: String? = "",
    val wmMg3Pin: String? = "",
    val creditAissId: String? = "",
)
