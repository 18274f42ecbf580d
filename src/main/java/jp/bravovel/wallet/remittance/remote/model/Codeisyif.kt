/*
 * Carries a remote response's HTTP status and result code, turning the status into an internal
 * code and the result code into error info.
 */
package jp.bravovel.wallet.remittance.remote.model

import jp.bravovel.wallet.common.ErrorConfig
import jp.bravovel.wallet.model.ErrorInfo
import java.net.HttpURLConnection

data class Codeisyif(
        val httpResCd: Int,
        val resultCd: String?
) {
    /**
     * Has no backing field, so the lookup reruns on each read.
     */
    val errorInfo: ErrorInfo
        get() = ErrorConfig.getErrorByType(3, resultCd)

    // 200 -> 0, status 0 -> 200, anything else -> 999
    fun checkHttpResCd(): Int {
        return if (this.httpResCd == HttpURLConnection.HTTP_OK) {
            0
        } else if (this.httpResCd != 0) {
            999
        } else {
            HttpURLConnection.HTTP_OK
        }
    }
}
