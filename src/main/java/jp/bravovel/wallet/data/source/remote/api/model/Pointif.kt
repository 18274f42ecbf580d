/*
 * Holds an HTTP code, a result code read from the JSON key resultCd, and an optional yen amount.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Json

import jp.bravovel.wallet.data.source.remote.api.enum_.PuddingResultCode

data class Pointif(
    val httpResCd: Int,
    @field:Json(name = "resultCd")
    val resultCode: String = "",
    val convertedYenAmount: Long? = null
) {
    /**
     * Returns false when the amount is null, even if the result code matches SUCCESS.
     */
    fun isResultCodeSuccess() = resultCode == PuddingResultCode.SUCCESS.code && convertedYenAmount != null
}
