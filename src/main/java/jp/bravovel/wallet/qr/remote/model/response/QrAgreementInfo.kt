/*
 * Holds an agreement response whose nested fields map snake_case JSON keys, and exposes the first
 * agreement's text. createErrorInfo builds an empty instance that carries only a result code.
 */
package jp.bravovel.wallet.qr.remote.model.response

import com.squareup.moshi.Json
import jp.bravovel.wallet.model.BaseParameter

data class QrAgreementInfo(
    val createDate: String = "",
    val agreementif: Agreementif? = null
) : BaseParameter() {
    data class Agreementif(
        @field:Json(name = "results_returned") val resultsReturned: Int,
        val agreement: List<Agreement>
    )

    data class Agreement(
        @field:Json(name = "agreement_id") val agreementId: String,
        @field:Json(name = "agreement_text") val agreementText: String,
        @field:Json(name = "open_date") val openDate: String,
        @field:Json(name = "close_date") val closeDate: String
    )

    fun getAgreementText(): String? {
        /**
         * Returns null when there is no agreement block or the count is zero. Otherwise it returns
         * the first entry's text, so a count of 2 still reads agreement[0].
         */
        if (agreementif != null && agreementif.resultsReturned > 0) {
            return agreementif.agreement[0].agreementText
        }
        return null
    }

    companion object {
        fun createErrorInfo(resultCode: Int): QrAgreementInfo = QrAgreementInfo().apply {
            setResultCode(resultCode)
        }
    }
}
