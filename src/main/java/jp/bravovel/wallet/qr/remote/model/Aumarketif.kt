/*
 * Moshi-mapped response that counts as successful only when the HTTP status is 200 and the result
 * code equals QrCodeDefinitionConstants.RESULT_SUCCESS_ZERO; the bu_contract key maps to
 * buContract.
 */
package jp.bravovel.wallet.qr.remote.model

import com.squareup.moshi.Json
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants

data class Aumarketif(
    val httpResCd: Int,
    val resultCd: String?,
    @field:Json(name = "bu_contract")
    val buContract: BuContract
) {
    fun isHttpResCd(): Boolean = httpResCd == 200
    fun isResultCd(): Boolean = resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_ZERO
    fun isResultSuccess(): Boolean = isHttpResCd() && isResultCd()
}
