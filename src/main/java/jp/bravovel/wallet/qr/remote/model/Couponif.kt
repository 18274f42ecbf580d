/*
 * Holds a coupon response's status, result code and coupons, and derives success from them.
 */
package jp.bravovel.wallet.qr.remote.model

import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants

data class Couponif(
    val httpResCd: Int,
    val resultCd: String,
    val coupons: Coupons?
) {
    val isHttpResCd get()= httpResCd == 200
    val isResultCd get()= resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_ZERO5

    /**
     * All three must hold, so a 200 response with null coupons still fails.
     */
    val isResultSuccess get() = isHttpResCd && isResultCd && coupons != null
}
