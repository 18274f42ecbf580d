/*
 * Holds the HTTP status and result code of a response. Its two independent checks leave it to
 * callers to combine them.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class EditUserResultif(
    val httpResCd: Int,
    val resultCd: String = ""
) {
    fun isHttpResponseOk(): Boolean {
        return httpResCd == HttpStatusCode.OK.code
    }

    /**
     * Checks only the result code. A response with a non-OK HTTP status can still pass this test.
     */
    fun isResultCodeSuccess(): Boolean {
        return resultCd == COCOAResultCode.SUCCESS.code
    }
}
