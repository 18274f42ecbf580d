/*
 * Models a response whose result fields come from snake_case JSON keys, and checks its HTTP status
 * and result code.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Json

import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class Sendqrinfoif(
    val httpResCd: Int,
    @field:Json(name = "result_code") val resultCode: String = "",
    @field:Json(name = "result_code_detail") val resultCodeDetail: String = ""
) {
    fun isHttpResponseOk() = httpResCd == HttpStatusCode.OK.code

    /**
     * resultCodeDetail plays no part in deciding success.
     */
    fun isResultCodeSuccess() = resultCode == AWTResultCode.SUCCESS.code
}
