/*
 * Turns a response's string fields into typed checks for two-step authentication and mail-address
 * availability, and since every field defaults to empty text, a missing value makes each check
 * false.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.core.extension.responseParameterToBoolean

data class AppResponseif(
    val userContractAu: String = "",
    val targetStatus: String = "",
    val tfaEmailFlg: String = "",
    val ezMailAddress: String = "",
    val mailAddress1: String = "",
    val mailAddress2: String = ""
) {
    val isTwoStepAuthTargetUser: Boolean
        get() {
            // Empty or non-numeric text yields null, which never matches the contract type.
            val userContractAuAsInt = userContractAu.toIntOrNull()
            return userContractAuAsInt == UserContractAuType.AU_NOT_CONTRACTED_OR_SINGLE_CONTRACTED.type
        }

    val isTwoStepAuthTarget: Boolean
        get() = targetStatus.toIntOrNull()?.responseParameterToBoolean() ?: false

    val isEnabledEMailSetting: Boolean
        get() = tfaEmailFlg.toIntOrNull()?.responseParameterToBoolean() ?: false

    fun hasMailAddress(): Boolean =
        ezMailAddress.isNotEmpty() || mailAddress1.isNotEmpty() || mailAddress2.isNotEmpty()

    /**
     * Unlike hasMailAddress, ezMailAddress is not counted here.
     */
    fun hasSendMailAddress(): Boolean =
        mailAddress1.isNotEmpty() || mailAddress2.isNotEmpty()
}
