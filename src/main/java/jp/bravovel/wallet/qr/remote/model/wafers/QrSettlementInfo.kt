/*
 * Holds the outcome of a QR payment as an immutable, Serializable record whose fields are all
 * strings, most of them nullable. Fields without a default value must be supplied by every caller.
 * Several fields default to an empty string instead. A companion factory builds a result that
 * carries only an error message.
 */
package jp.bravovel.wallet.qr.remote.model.wafers

import java.io.Serializable

/**
 * QR決済の決済結果
 */
data class QrSettlementInfo(
        /**
         * au ID
         */
        val auId: String = "",
        /**
         * 決済ID
         */
        val payId: String = "",
        /**
         * 支払識別番号
         */
        val paySerNo: String? = "",
        /**
         * 決済エラーメッセージ
         */
        val payErrMsg: String?,
        /**
         * 処理日時
         */
        val procDtime: String?,
        /**
         * 処理区分
         */
        val procType: String? = "",
        /**
         * 処理区分名
         */
        val procTypeName: String? = "",
        /**
         * 支払い方法
         */
        val payWay: String? = "",
        /**
         * バウチャー番号
         */
        val voucherNo: String?,
        /**
         * 加盟店コード
         */
        val merchantId: String?,
        /**
         * 加盟店名称
         */
        val merchantName: String?,
        /**
         * 店舗コード
         */
        val storeId: String?,
        /**
         * 店舗名称
         */
        val storeName: String?,
        /**
         * 支払金額
         */
        val payAmt: String?,
        /**
         * 割引金額
         */
        val dscntAmt: String?,
        /**
         * クーポンID
         */
        val cpnId: String?,
        /**
         * クーポンエラーコード
         */
        val cpnErrCd: String?,
        /**
         * クーポン適用エラーメッセージ
         */
        val cpnApplyErrMsg: String?,
        /**
         * 決済金額
         */
        val paymntAmt: String?,
        /**
         * 問い合わせ先
         */
        val inqTo: String?,
        /**
         * 請求書払いかどうか
         */
        val isInvoicePay: String?,
        /**
         * 請求日
         */
        val billingDate: String?,
        /**
         * バーコード情報
         */
        val barCode: String?
) : Serializable {
    /**
     * Lets callers build an error result without filling in all the constructor parameters
     * themselves.
     */
    companion object {
        /**
         * 決済エラーメッセージのみを設定した決済結果を生成する
         */
        fun createPayErrorInfo(payErrorMsg: String): QrSettlementInfo {
            // auId is left out, so it takes its default of "". Fields that have no default must be
            // passed, so they get null here. procType, procTypeName and payWay default to "", but
            // this call sets them to null. For example, createPayErrorInfo("x") gives auId "",
            // payId "", paySerNo "", payErrMsg "x", and null for every other field.
            return QrSettlementInfo(payId = "", paySerNo = "", payErrMsg = payErrorMsg,
                    procDtime = null, procType = null, procTypeName = null, payWay = null, voucherNo = null,
                    merchantId = null, merchantName = null, storeId = null, storeName = null, payAmt = null,
                    dscntAmt = null, cpnId = null, cpnErrCd = null, cpnApplyErrMsg = null, paymntAmt = null,
                    inqTo = null, isInvoicePay = null, billingDate = null, barCode = null)
        }
    }
}
