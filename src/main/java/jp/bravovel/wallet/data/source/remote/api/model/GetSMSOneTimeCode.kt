/*
 * Wraps the SMS one-time code response; success needs a non-null oneTimeCdif whose HTTP status and
 * result code both pass.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class GetSMSOneTimeCode(

    val createDate: String = "",

    val codeisyif: Codeisyif = Codeisyif(-1, null),

    val oneTimeCdif: OneTimeCdif? = null

) {

        fun isResultsSuccess() = oneTimeCdif.isOneTimeCdifSuccess()

        private fun OneTimeCdif?.isOneTimeCdifSuccess() =
            this != null && this.isHttpResponseOk && this.isResultCodeSuccess
}
