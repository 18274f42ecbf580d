/*
 * Pairs an HTTP status with a result code and checks each one for success.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class Quicheif(
    val httpResCd: Int,
    val resultCd: String = ""
) {

    fun isHttpResponseOk() = httpResCd == HttpStatusCode.OK.code

    /**
     * Either of two fixed codes passes, and the empty default matches neither of them.
     */
    fun isResultCodeSuccess() =
        resultCd == "QCH10000" || resultCd == "QCH11000"
}
