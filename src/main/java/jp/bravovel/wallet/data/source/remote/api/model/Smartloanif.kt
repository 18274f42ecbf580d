/*
 * Status block of a smart loan response; SmartLoan counts it as successful only when both checks
 * here pass.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.BiscuitResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class Smartloanif(
    val httpResCd: Int,
    val resultCd: String = "",
    val smartloanCntrctStatCd: String = ""
) {
    /** スマートローンリクエストのHTTPレスポンス成功判定 */
    fun isHttpResponseOk(): Boolean {
        // Exact equality with OK's code; any other status returns false.
        return HttpStatusCode.OK.code == this.httpResCd
    }

    /** スマートローンリクエストの結果コード判定 */
    fun isResultCodeSuccess(): Boolean {
        return BiscuitResultCode.SUCCESS.code == this.resultCd
    }
}
