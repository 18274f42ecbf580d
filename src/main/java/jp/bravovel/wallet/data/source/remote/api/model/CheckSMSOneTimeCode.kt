/*
 * Models the SMS one-time-code check response. Success is judged only from oneTimeCdCheckif, which
 * must exist with an OK HTTP flag and a success result code.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class CheckSMSOneTimeCode(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val oneTimeCdCheckif: OneTimeCdCheckif? = null,
) {
    /**
     * Also needs a non-empty onetmId, so a success without an ID returns false.
     */
    fun isGetOnetmIdSuccess(): Boolean {
        return isResultsSuccess() && oneTimeCdCheckif?.onetmId?.isNotEmpty() == true
    }

    fun isResultsSuccess(): Boolean = isOneTimeCdCheckifSuccess(oneTimeCdCheckif)

    private fun isOneTimeCdCheckifSuccess(
        oneTimeCdCheckif: OneTimeCdCheckif?,
    ): Boolean = oneTimeCdCheckif != null && oneTimeCdCheckif.isHttpResponseOk && oneTimeCdCheckif.isResultCodeSuccess

}
