package jp.bravovel.wallet.db.entity

import androidx.annotation.Keep

/**
 * The checks are independent: a 200 response can still carry "70" or another code. A null resultCd
 * makes both string checks false.
 */
@Keep
data class GimeEntity(val httpResCd: Int, val resultCd: String?) {

    /**
     * Http response code 200
     * @return true if response code 200
     */
    val isHttpResCd: Boolean
        get() = httpResCd == 200

    /**
     * Result code "00000"
     * @return true if result code "00000"
     */
    val isResultCd: Boolean
        get() = resultCd == "00000"

    /**
     * Flow limit reached "70"
     * @return true if result code "70"
     */
    val isFlowLimit: Boolean
        get() = resultCd == "70"
}
