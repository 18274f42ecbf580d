/*
 * Holds an HTTP status and result code; checkHttpResCd maps the status to 0, 200 or 999, and
 * getErrorInfo looks up an error entry from resultCd.
 */
package jp.bravovel.wallet.qr.remote.model

import jp.bravovel.wallet.common.ErrorConfig
import jp.bravovel.wallet.model.ErrorInfo

data class Codeisyif(val httpResCd: Int, val resultCd: String?) {
    fun checkHttpResCd(): Int {
        // Example: status 200 gives 0, status 0 gives 200, and any other status such as 404 gives
        // 999.
        if (this.httpResCd == 200) {
            return 0
        } else if (this.httpResCd == "0".toInt()) {
            return 200
        } else {
            return 999
        }
    }

    fun getErrorInfo(): ErrorInfo {
        // error type 3: ticket error
        return ErrorConfig.getErrorByType(3, resultCd)
    }

}
