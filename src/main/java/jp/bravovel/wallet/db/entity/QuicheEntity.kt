/*
 * Holds a one-time barcode and QR code response and checks its HTTP and result codes.
 */
package jp.bravovel.wallet.db.entity

import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo

data class QuicheEntity(
    val httpResCd: Int,
    val resultCd: String?,
    val onetmBarCd: String?,
    val onetmQrCd: String?,
    val paySerNo: String?
) {

    /**
     * True only for HTTP 200.
     */
    fun isHttpResCd() = httpResCd == 200
    fun isResultCd() = resultCd == "QCH10000"
    fun isFlowLimit() = resultCd == "70"
    /**
     * Passes all five fields, in order, to QrScreenInquiryInfo.OneTimeCodeif.
     */
    fun toOneTimeCodeif() = QrScreenInquiryInfo.OneTimeCodeif(httpResCd, resultCd, onetmBarCd, onetmQrCd, paySerNo)
}
