/*
 * Holds the third-stage result of applying two-step auth, whose HTTP-status and result-code checks
 * TwoStepAuthApply combines with a non-empty redirectUrl.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.HONEYResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class TwoStepAuthResultif(
    val httpResCd: Int,
    val resultCd: String = "",
    val redirectUrl: String = ""
) {
    val isHttpResponseOk: Boolean
        get() = httpResCd == HttpStatusCode.OK.code

    val isResultCodeSuccess: Boolean
        get() = resultCd == HONEYResultCode.SUCCESS.code
}
