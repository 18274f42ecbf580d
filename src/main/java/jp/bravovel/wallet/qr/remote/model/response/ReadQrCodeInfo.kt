/*
 * Holds what a QR code read returns: a creation timestamp, one optional block per payment or
 * coupon service, and optional URLs. The nested Rakutenif and Quicheif types derive yes/no checks
 * from their HTTP status, result code and amount fields. createErrorInfo builds an instance with
 * an empty createDate and no payload, carrying only a result code on the inherited BaseParameter
 * field.
 */
package jp.bravovel.wallet.qr.remote.model.response

import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.Aumarketif
import jp.bravovel.wallet.qr.remote.model.Codeisyif
import jp.bravovel.wallet.qr.remote.model.Couponif

/**
 * QRコード業務での読み取り後に返却されるデータ
 */
data class ReadQrCodeInfo(

    /**
     * 作成日時
     */
    val createDate: String,

    /**
     * コード決済情報
     */
    val codeisyif: Codeisyif?,

    /**
     * 楽天情報
     */
    val rakutenif: Rakutenif?,

    /**
     * クイチェ情報
     */
    val quicheif: Quicheif?,

    /**
     * クーポン情報
     */
    val gimeif: Couponif?,

    /**
     * au market情報
     */
    val aumarketif: Aumarketif?,

    /**
     * URL
     */
    val url: String?,

    /**
     * コールバックURL
     */
    val callBackUrl: String?
) : BaseParameter() {

    /**
     * 楽天情報
     */
    data class Rakutenif(

        /**
         * HTTPレスポンスコード
         */
        val httpResCd: Int,

        /**
         * 結果コード
         */
        val resultCd: String?,

        /**
         * 合計金額
         */
        val totalAmount: Int?,

        /**
         * メッセージ
         */
        val errorMessage: String?

    ) {

        /**
         * Only exactly 200 counts; any other status, including other 2xx codes, gives false.
         */
        val isHttpResCd: Boolean get() {
            return httpResCd == 200
        }

        /**
         * Kotlin == is null-safe, so a null resultCd is compared without throwing.
         */
        val isResultCd: Boolean get() {
            return resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_10
        }

        /**
         * 金額が未設定または0の場合は入力が必要
         */
        val isInputAmount: Boolean get() {
            // Null and zero both mean the amount must be entered: totalAmount 500 gives false,
            // while 0 or null gives true.
            return totalAmount == null || totalAmount == 0
        }
    }

    /**
     * クイチェ情報
     */
    data class Quicheif(

        /**
         * HTTPレスポンスコード
         */
        val httpResCd: Int,

        /**
         * 結果コード
         */
        val resultCd: String?,

        /**
         * 加盟店会社ID
         */
        val merchantId: String?,

        /**
         * 加盟店会社名
         */
        val merchantName: String?,

        /**
         * 加盟店店舗ID
         */
        val storeId: String?,

        /**
         * 加盟店店舗名
         */
        val storeName: String?,

        /**
         * 支払金額
         */
        val payAmt: Int?,

        /**
         * ワンタイムQRコード
         */
        val onetmQrCd: String?,

        /**
         * 処理番号
         */
        val procNo: String?,

        /**
         * 請求書払いフラグ
         */
        val isInvoicePay: String?,

        /**
         * 手数料
         */
        val handlingCharge: Int?,

        /**
         * 請求日
         */
        val billingDate: String?

    ) {

        val isHttpResCd: Boolean get() {
            return httpResCd == 200
        }

        val isResultCd: Boolean get() {
            // Accepts either of two success constants, whereas Rakutenif accepts only
            // RESULT_SUCCESS_10.
            return resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_QCH10000 || resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_10
        }

        /**
         * 金額が未設定または0の場合は入力が必要
         */
        val isInputAmount: Boolean get() {
            // Same rule as Rakutenif, applied to payAmt: null or 0 gives true.
            return payAmt == null || payAmt == 0
        }

        fun isInvoicePayEnabled(): Boolean {
            // The flag arrives as a String, so only an exact match to the constant enables invoice
            // payment; null or any other text gives false.
            return isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE
        }

    }

    companion object {

        /**
         * Every service block and URL is null, so callers must rely on resultCode rather than on
         * payload fields.
         */
        fun createErrorInfo(resultCode: Int): ReadQrCodeInfo {
            val info = ReadQrCodeInfo(
                createDate = "",
                codeisyif = null,
                rakutenif = null,
                quicheif = null,
                gimeif = null,
                aumarketif = null,
                url = null,
                callBackUrl = null
            )
            // resultCode is a mutable property inherited from BaseParameter, so it is assigned
            // after construction.
            info.resultCode = resultCode
            return info
        }
    }

}
