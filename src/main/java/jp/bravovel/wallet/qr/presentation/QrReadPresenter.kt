/*
 * Drives the scan-and-pay flow for a merchant-presented QR code on a screen that implements
 * QrReadView, and hands network work to QrGetViewInfoPresenter. readQrCode sends the scanned text.
 * Its callback checks the result codes, then either opens a browser for a redirect result or
 * stores the response in readQrCodeInfo and picks a fixed-amount confirm screen or an amount-input
 * screen. qrPay reuses the stored procNo and onetmQrCd, so it does nothing until a read has passed
 * every check. The pay callback turns each outcome into a QrSettlementInfo and sends it back
 * through the delegate. A separate counter accepts an invoice barcode only after the same text is
 * read a set number of times in a row.
 */
package jp.bravovel.wallet.qr.presentation

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.QrCodeRemote
import jp.bravovel.wallet.qr.remote.model.response.QrPayInfo
import jp.bravovel.wallet.qr.remote.model.response.ReadQrCodeInfo
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.fragment.QrReadFragment
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class QrReadPresenter(
    private val qrReadView: QrReadView,
    private val qrGetViewInfoPresenter: QrGetViewInfoPresenter
) {

    /**
     * Holds the last read response that passed every check in readQrCodeCallback. It is the only
     * source of the payment keys qrPay sends, and it is cleared at the start of each new read.
     */
    private var readQrCodeInfo: ReadQrCodeInfo? = null

    /** 連続成功回数 */
    private var countOfConsecutiveSuccesses = 1

    /** チェック用前回読取コード */
    private var readInvoiceBarcode = ""

    fun onResume() {
        LogUtil.d("onResume()")
    }

    fun onPause() {
        LogUtil.d("onPause()")
        // Only the delegate is paused; onResume just logs and makes no matching call.
        qrGetViewInfoPresenter.onPause()
    }

    fun updateAll(couponId: String?, couponNumFlg: String) {
        LogUtil.d("updateAll() $couponId $couponNumFlg")
        // updateAll and updateQr have the same argument shape. This one goes through
        // parallelCallQr with flags "1","0","1","1", while updateQr uses reGetQrCode with all four
        // flags "0".
        qrGetViewInfoPresenter.parallelCallQr(couponId, "1", "0", "1", "1", couponNumFlg)
    }

    fun updateQr(couponId: String?, couponNumFlg: String) {
        LogUtil.d("updateQr() $couponId $couponNumFlg")
        qrGetViewInfoPresenter.reGetQrCode(couponId, "0", "0", "0", "0", couponNumFlg)
    }

    fun readQrCode(qrcode: String) {
        LogUtil.d("readQrCode $qrcode")
        // Cleared first so that if this read fails or is rejected, a later qrPay call finds null
        // and returns instead of paying against the previous code.
        readQrCodeInfo = null
        qrGetViewInfoPresenter.reedQrCode(readQrCodeCallback(), qrcode)
    }


    fun qrPay(payAmt: String, couponId: String = "") {
        LogUtil.d("qrPay $payAmt $couponId")
        // Returns silently without a successful prior read, a quicheif block, or both procNo and
        // onetmQrCd. payAmt is forwarded as given and isInvoicePay defaults to "0".
        val readQrCodeInfo = this.readQrCodeInfo ?: return
        val quicheif = readQrCodeInfo.quicheif ?: return
        val procNo = quicheif.procNo
        val onetmQrCd = quicheif.onetmQrCd
        val invoicePay = quicheif.isInvoicePay ?: "0"

        if (procNo != null && onetmQrCd != null) {
            qrGetViewInfoPresenter.qrPay(qrPayCallback(), procNo, onetmQrCd, payAmt, couponId, invoicePay)
        }
    }

    private fun readQrCodeCallback(): QrCodeRemote.QrCodeCallback<ReadQrCodeInfo> {
        return object : QrCodeRemote.QrCodeCallback<ReadQrCodeInfo?> {
            override fun onFinish(result: ReadQrCodeInfo?) {
                LogUtil.d("onFinish")
                // The dialog is hidden before any check, so it closes even when result is null; in
                // that case nothing else happens.
                qrReadView.showReadDialog(false)
                if (result != null) {
                    // A code rejected by the view's isVTKTEnabled is stored as a READ retry and
                    // stops here. Any other code clears earlier retry state before the checks
                    // below.
                    if (!qrReadView.isVTKTEnabled(result.resultCode)) {
                        LogUtil.d("isVTKTEnabled Error")
                        qrReadView.setRetry(result.resultCode, QrReadFragment.QrReadProcType.READ.state)
                        return
                    }
                    qrReadView.clearRetryInfo()
                    // Two specific server codes get their own error layouts. Every other
                    // non-success code falls through to the public QR error below.
                    if (result.resultCode == Integer.valueOf(ActionConstants.CommonServerError.READ_QR_INVALID)) {
                        qrReadView.showErrorLayout(QrCodeDefinitionConstants.ERROR_QR_READ)
                        return
                    }
                    if (result.resultCode == Integer.valueOf(ActionConstants.CommonServerError.READ_QR_MINI_SERVICE_TIME_OUT)) {
                        qrReadView.showErrorLayout(QrCodeDefinitionConstants.ERROR_MINI_SERVICE_TIME_OUT)
                        return
                    }

                    if (result.resultCode != ActionConstants.ResultCode.SUCCESS) {
                        //その他のreturnCodeはエラーとする
                        qrReadView.showErrorLayout(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
                        return
                    }
                    //リダイレクト型
                    val url = result.url
                    // A URL in a successful result marks a redirect-type code. It is logged to
                    // analytics with the URL formatted into the action text and opened externally.
                    // readQrCodeInfo stays null, so qrPay cannot follow.
                    if (url != null) {
                        val categoryName = GaFbConstants.Category.QR_OTHER.categoryName
                        val actionText = String.format(GaFbConstants.Action.QR_READ_URL_LOAD.actionName, url)
                        WalletLogger.sendGaCxaCategoryActionLog(categoryName, actionText)
                        // リダイレクト型の場合直接外部ブラウザを起動する
                        qrReadView.moveToBrowser(url)

                        return
                    }

                    //レスポンスチェック
                    val quicheif = result.quicheif
                    // quicheif must be present with both its HTTP and result flags true. rakutenif
                    // is optional, but if present it must pass the same two flags.
                    if (quicheif == null || !quicheif.isHttpResCd || !quicheif.isResultCd) {
                        qrReadView.showErrorLayout(QrCodeDefinitionConstants.ERROR_QR_READ)
                        return
                    }

                    val rakutenif = result.rakutenif
                    if (rakutenif != null) {
                        if (!rakutenif.isHttpResCd || !rakutenif.isResultCd) {
                            qrReadView.showErrorLayout(QrCodeDefinitionConstants.ERROR_QR_READ)
                            return
                        }
                    }

                    // Stored only after all checks pass and before any screen is shown, so either
                    // confirm screen can lead to qrPay.
                    readQrCodeInfo = result

                    val callBackUrl = result.callBackUrl
                    if (callBackUrl != null) {
                        // The callback URL is cached through the helper; when it is null, no call
                        // is made.
                        SchemePaymentInfoCacheHelper.setCallBack(callBackUrl)
                    }

                    // Screen choice, traced. If both rakutenif and quicheif ask for input, the
                    // input screen is shown. If only rakutenif asks for input, the confirm screen
                    // shows quicheif.payAmt. If rakutenif is present without input, it shows
                    // rakutenif.totalAmount. Without rakutenif: an enabled invoice payment shows
                    // quicheif.payAmt; otherwise a quicheif input request shows the input screen;
                    // otherwise the screen shows quicheif.payAmt.
                    if (rakutenif != null) {
                        //(rakutenif != null)時
                        if (rakutenif.isInputAmount) {
                            if (quicheif.isInputAmount) {
                                //rakutenifとquicheifの両方が金額入力の場合QR入力画面に遷移する
                                qrReadView.showConfirmInput(quicheif.storeName, if (quicheif.isInvoicePay != null) quicheif.isInvoicePay else "0")
                                return
                            }
                            //rakutenifのみ金額入力の場合QR読取完了画面に遷移する
                            qrReadView.showConfirm(quicheif.storeName, quicheif.payAmt.toString(), if (quicheif.isInvoicePay != null) quicheif.isInvoicePay else "0", quicheif.handlingCharge, quicheif.billingDate)
                            return
                        }
                        qrReadView.showConfirm(quicheif.storeName, rakutenif.totalAmount.toString(), if (quicheif.isInvoicePay != null) quicheif.isInvoicePay else "0", quicheif.handlingCharge, quicheif.billingDate)
                        return
                    }

                    // Checked before isInputAmount, so an invoice payment never reaches the input
                    // screen on this path.
                    if (quicheif.isInvoicePayEnabled()) {
                        qrReadView.showConfirm(quicheif.storeName, quicheif.payAmt.toString(), if (quicheif.isInvoicePay != null) quicheif.isInvoicePay else "0", quicheif.handlingCharge, quicheif.billingDate)
                        return
                    }

                    if (quicheif.isInputAmount) {
                        //quicheifが金額入力の場合QR入力画面に遷移する
                        qrReadView.showConfirmInput(quicheif.storeName, if (quicheif.isInvoicePay != null) quicheif.isInvoicePay else "0")
                        return
                    }
                    //それ以外の場合QR読取完了画面に遷移する
                    qrReadView.showConfirm(quicheif.storeName, quicheif.payAmt.toString(), if (quicheif.isInvoicePay != null) quicheif.isInvoicePay else "0", quicheif.handlingCharge, quicheif.billingDate)
                }
            }
        }
    }

    private fun qrPayCallback(): QrCodeRemote.QrCodeCallback<QrPayInfo> {
        return object : QrCodeRemote.QrCodeCallback<QrPayInfo?> {
            override fun onFinish(result: QrPayInfo?) {
                LogUtil.d("onFinish")
                if (result != null) {
                    // Same retry gate as the read callback, recorded with the PAY type.
                    if (!qrReadView.isVTKTEnabled(result.resultCode)) {
                        LogUtil.d("isVTKTEnabled Error")
                        qrReadView.setRetry(result.resultCode, QrReadFragment.QrReadProcType.PAY.state)
                        return
                    }
                    qrReadView.clearRetryInfo()
                    // A non-success result code always uses the localized generic settlement error
                    // text and ignores any server message.
                    if (result.resultCode != ActionConstants.ResultCode.SUCCESS) {
                        val qrSettlementInfo = QrSettlementInfo.createPayErrorInfo(qrReadView.getPayErrMsg(R.string.qr_error_settlement_pay_err_result_code))
                        notificationQrSettlementInfo(qrSettlementInfo)
                        return
                    }
                    val quicheif = result.quicheif
                    // Failures split by quicheif state: missing or failed HTTP first, then HTTP
                    // success with a failed result. Both prefer a non-empty server payErrMsg and
                    // otherwise fall back to the same localized text, so a null quicheif always
                    // gets the fallback.
                    if (quicheif == null || !quicheif.isHttpResCd) {
                        if (quicheif != null && !quicheif.payErrMsg.isNullOrEmpty()) {
                            notificationQrSettlementInfo(QrSettlementInfo.createPayErrorInfo(quicheif.payErrMsg!!))
                        } else {
                            notificationQrSettlementInfo(QrSettlementInfo.createPayErrorInfo(qrReadView.getPayErrMsg(R.string.qr_error_settlement_pay_err_result_code)))
                        }
                        return
                    } else if (quicheif.isHttpResCd && !quicheif.isResultCd) {
                        if (quicheif.payErrMsg.isNullOrEmpty()) {
                            notificationQrSettlementInfo(QrSettlementInfo.createPayErrorInfo(qrReadView.getPayErrMsg(R.string.qr_error_settlement_pay_err_result_code)))
                        } else {
                            notificationQrSettlementInfo(QrSettlementInfo.createPayErrorInfo(quicheif.payErrMsg!!))
                        }
                        return
                    }
                    // Success copies the response fields, including the amounts returned by the
                    // server rather than the payAmt passed to qrPay; payDtime maps to procDtime.
                    val qrSettlementInfo = QrSettlementInfo(
                        payErrMsg = quicheif.payErrMsg,
                        procDtime = quicheif.payDtime,
                        voucherNo = quicheif.voucherNo,
                        merchantId = quicheif.merchantId,
                        merchantName = quicheif.merchantName,
                        storeId = quicheif.storeId,
                        storeName = quicheif.storeName,
                        payAmt = quicheif.payAmt,
                        dscntAmt = quicheif.dscntAmt,
                        cpnId = quicheif.cpnId,
                        cpnErrCd = quicheif.cpnErrCd,
                        cpnApplyErrMsg = quicheif.cpnApplyErrMsg,
                        paymntAmt = quicheif.paymntAmt,
                        inqTo = quicheif.inqTo,
                        isInvoicePay = quicheif.isInvoicePay,
                        billingDate = quicheif.billingDate,
                        barCode = quicheif.barCode
                    )
                    notificationQrSettlementInfo(qrSettlementInfo)
                }
            }
        }
    }

    /**
     * Every pay outcome passes through here with the MPM payment type and a false flag. A null
     * argument is dropped without notifying.
     */
    private fun notificationQrSettlementInfo(qrSettlementInfo: QrSettlementInfo?) {
        LogUtil.d("notificationQrSettlementInfo()")
        qrSettlementInfo?.let {
            qrGetViewInfoPresenter.notificationQrSettlementInfo(it, false, QrCodeDefinitionConstants.PaymentType.MPM)
        }
    }

    /**
     * 連続成功回数リセット処理
     */
    fun initializeInvoiceBarcodeCheck() {
        LogUtil.d("initializeInvoiceBarcodeCheck()")
        countOfConsecutiveSuccesses = 1
        readInvoiceBarcode = ""
    }

    /**
     * 連続成功回数チェック処理
     *
     * @param result 読み取った結果の文字列
     * @return 連続して3回成功した場合true
     */
    fun isSuccessValidationCheck(result: String): Boolean {
        LogUtil.d("isSuccessValidationCheck(result: $result)")
        // The barcode view is switched off on every call, before the comparison and whatever the
        // outcome.
        qrReadView.onBarcodeView(false)
        // Worked trace: reads A, A, B, B, with A differing from the stored text, give counts 1, 2,
        // 1, 2. Any different text restarts at 1, not 0, because it counts as its own first read.
        if (result == readInvoiceBarcode) {
            //前回と読取データが同じ
            countOfConsecutiveSuccesses++
        } else {
            countOfConsecutiveSuccesses = 1
            LogUtil.d(
                "result is not equals read invoice barcode" +
                        result + " , readInvoiceBarcode " + readInvoiceBarcode
            )
        }
        // Stored after the comparison so the next call compares against this read.
        readInvoiceBarcode = result
        // The count rises by one from 1, so it reaches the constant exactly. A success resets both
        // fields, so the next barcode needs a fresh run of matching reads.
        return if (countOfConsecutiveSuccesses == QrCodeDefinitionConstants.INVOICE_BARCODE_CHECK_COUNT) {
            LogUtil.d("invoice barcode validation check OK : consecutive successes count $countOfConsecutiveSuccesses")
            initializeInvoiceBarcodeCheck()
            true
        } else {
            LogUtil.d("invoice barcode validation check NG : consecutive successes count $countOfConsecutiveSuccesses")
            false
        }
    }

    /**
     * Implemented by the hosting screen. isVTKTEnabled decides for each result code whether a
     * response proceeds or is recorded through setRetry with a READ or PAY type. getPayErrMsg
     * resolves the resource ID used for fallback pay errors.
     */
    interface QrReadView {
        fun onBarcodeView(start: Boolean)
        fun showReadDialog(show: Boolean)
        fun showErrorLayout(errorType: Int)
        fun getPayErrMsg(resId: Int): String
        fun showConfirm(storeName: String?, payment: String, isInvoicePay: String, handlingCharge: Int?, billingDate: String?)
        fun showConfirmInput(storeName: String?, isInvoicePay: String)
        fun moveToBrowser(url: String)
        fun isVTKTEnabled(resultCode: Int): Boolean
        fun clearRetryInfo()
        fun setRetry(resultCode: Int, retryType: Int)
    }
}
