/*
 * Models a QR payment response: a creation date and two optional nested parts. Quicheif carries
 * the payment result fields and decides from them whether the payment succeeded. createErrorInfo
 * builds an error instance with both parts null.
 */
package jp.bravovel.wallet.qr.remote.model.response

import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.Codeisyif

data class QrPayInfo(
    val createDate: String,
    val codeisyif: Codeisyif?,
    val quicheif: Quicheif?
) : BaseParameter() {

    data class Quicheif(
        val httpResCd: Int,
        val resultCd: String?,
        val tranId: String?,
        val voucherNo: String?,
        val payErrMsg: String?,
        val payDtime: String?,
        val merchantId: String?,
        val merchantName: String?,
        val storeId: String?,
        val storeName: String?,
        val payAmt: String?,
        val dscntAmt: String?,
        val cpnId: String?,
        val cpnErrCd: String?,
        val cpnApplyErrMsg: String?,
        val paymntAmt: String?,
        val inqTo: String?,
        val isInvoicePay: String?,
        val billingDate: String?,
        val barCode: String?
    ) {
        /**
         * Only status 200 counts as true; any other code, including other 2xx values, gives false.
         */
        val isHttpResCd: Boolean get() = httpResCd == 200

        /**
         * Success needs either the QCH10000 result code, or the "10" result code together with the
         * invoice-pay flag. A null resultCd always gives false.
         */
        val isResultCd: Boolean get() = resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_QCH10000 || (resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_10 && isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE)

        fun isFlowLimit(): Boolean = resultCd == QrCodeDefinitionConstants.RESULT_FLOW_LIMIT
    }

    companion object {
        fun createErrorInfo(resultCode: Int): QrPayInfo {
            return QrPayInfo("", null, null).apply {
                // resultCode is not a constructor parameter, so it is assigned inside apply after
                // construction.
                this.resultCode = resultCode
            }
        }
    }
}
