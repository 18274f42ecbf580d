/*
 * Reports a mail-reserve response as successful based only on its optional sendMailReserveif
 * block.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class TwoStepSendMailReserve(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val sendMailReserveif: SendMailReserveif? = null
) {
    fun isResultsSuccess() = isSendMailReserveifSuccess()

    /**
     * A null block makes let yield null, which fails the == true test.
     */
    private fun isSendMailReserveifSuccess() = sendMailReserveif?.let { result ->
        result.isHttpResponseOk() && result.isResultCodeSuccess()
    } == true
    }
