/*
 * Carries an HTTP status, a result code and two onetmId values, with separate checks for the
 * status and the code.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class SendMailReserveif(
    val httpResCd: Int,
    val resultCd: String = "",
    val onetmId1: String = "",
    val onetmId2: String = ""
) {
    fun isHttpResponseOk() = httpResCd == HttpStatusCode.OK.code

    /**
     * Success needs an exact match with COCOAResultCode.SUCCESS, and the HTTP check is separate,
     * so callers test both.
     */
    fun isResultCodeSuccess() = resultCd == COCOAResultCode.SUCCESS.code
}
