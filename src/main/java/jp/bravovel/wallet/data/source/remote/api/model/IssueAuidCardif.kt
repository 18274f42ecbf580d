/*
 * Result block with two separate checks: the HTTP code is compared with OK, and the result code
 * with the COCOA success code.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class IssueAuidCardif(val httpResCd: Int, val resultCd: String = "") {
    fun isHttpResponseOk(): Boolean {
        return httpResCd == HttpStatusCode.OK.code
    }

    fun isResultCodeSuccess(): Boolean {
        return resultCd == COCOAResultCode.SUCCESS.code
    }
}
