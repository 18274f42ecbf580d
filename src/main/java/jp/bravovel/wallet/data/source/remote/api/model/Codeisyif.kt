/*
 * Reduces raw HTTP and result codes to the coarse statuses that callers compare.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode
import jp.bravovel.wallet.data.source.remote.api.enum_.MagiResultCode

data class Codeisyif(
    val httpResCd: Int,
    val resultCd: String?
) {
    /**
     * A code matching neither enum entry maps to 400 when its decimal text starts with 4, such as
     * 404, and otherwise to 999.
     */
    fun getHttpStatus(): Int = when (httpResCd) {
        HttpStatusCode.OK.code -> 0
        HttpStatusCode.TIMEOUT.code -> 200
        else -> if (httpResCd.toString().startsWith("4")) 400 else 999
    }

    /**
     * Only the exact text of SUCCESS's code gives SUCCESS; null or any other string gives
     * SYSTEM_ERROR.
     */
    fun getMagiStatus(): MagiResultCode = when (resultCd) {
        MagiResultCode.SUCCESS.code.toString() -> MagiResultCode.SUCCESS
        else -> MagiResultCode.SYSTEM_ERROR
    }
}
