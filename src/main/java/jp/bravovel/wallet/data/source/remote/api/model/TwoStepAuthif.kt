/*
 * Holds an HTTP status and a result code, each checked separately against its success constant;
 * the result code defaults to empty.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class TwoStepAuthif(
    val httpResCd: Int,
    val resultCd: String = ""
) {
    fun isHttpResponseOk() = httpResCd == HttpStatusCode.OK.code

    fun isResultCodeSuccess() = resultCd == COCOAResultCode.SUCCESS.code
}
