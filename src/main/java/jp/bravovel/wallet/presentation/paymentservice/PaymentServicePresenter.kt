/*
 * Runs the QR payment flow between the view and the remote QR service. start and readQrCode
 * request the store and coupon data, the callback caches it in readQrCodeInfo, and
 * checkReadQrCodeResult then asks for a retry, shows an error dialog, or opens an amount-input or
 * confirmation dialog. pay later reads procNo and onetmQrCd from that cached result and calls
 * qrPayAsync, and checkPayResult sends either settlement details or an error message to the result
 * screen. Each remote call marks SchemePaymentInfoCacheHelper as running, and its callback resets
 * it to NO_COMMUNICATING. A read must finish before pay, or pay ends with the API error dialog.
 */
package jp.bravovel.wallet.presentation.paymentservice

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.qr.remote.QrCodeRemote
import jp.bravovel.wallet.qr.remote.model.response.QrPayInfo
import jp.bravovel.wallet.qr.remote.model.response.ReadQrCodeInfo
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.ui.paymentservice.PaymentServiceFragment
import jp.bravovel.wallet.util.LogUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** This is presenter for QR Payment Fragment. */
class PaymentServicePresenter(
    private val paymentServiceView: PaymentServiceContract.View,

    private val qrCodeRemote: QrCodeRemote
) : PaymentServiceContract.Presenter, CoroutineScope {

    /**
     * Holds the last read result, which pay needs. readQrCode clears it, and the read callback
     * sets it to whatever comes back, including null or error results.
     */
    private var readQrCodeInfo: ReadQrCodeInfo? = null

    /**
     * Parent job of every coroutine launched from this scope. onFinish cancels it, so a coroutine
     * launched by stop after that is cancelled before its block runs.
     */
    private val job = Job()
    /**
     * Work launched here runs on Dispatchers.Default, not the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // Creating the presenter is what attaches it to the view.
        paymentServiceView.presenter = this
    }

    override fun readQrCode(url: String) {
        LogUtil.d("readQrCode $url")
        // Shown here and hidden first thing in checkReadQrCodeResult, even when the result is
        // null.
        paymentServiceView.setProgressIndicator(true)

        // Cleared so that a pay call made before this read finishes fails instead of using stale
        // data.
        readQrCodeInfo = null
        SchemePaymentInfoCacheHelper
            .setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.READ_QR_RUNNING)
        qrCodeRemote.readQrCodeAsync(
            object : QrCodeRemote.QrCodeCallback<ReadQrCodeInfo?> {
                override fun onFinish(result: ReadQrCodeInfo?) {
                    LogUtil.d("onFinish$result")
                    SchemePaymentInfoCacheHelper
                        .setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.NO_COMMUNICATING)
                    // Stored before the result is checked, so pay can see a result that
                    // checkReadQrCodeResult rejected.
                    readQrCodeInfo = result
                    checkReadQrCodeResult(result)
                }
            },
            url
        )
    }

    override fun pay(payAmt: String, couponId: String) {
        LogUtil.d("pay payAmt value" + payAmt + ", couponId value " + couponId)
        paymentServiceView.setProgressIndicator(true)

        val qrPayId: String?
        val qrPayNo: String?
        var invoiceFlag: String?
        val qrPayInfo: ReadQrCodeInfo = readQrCodeInfo ?: return communicationAbnormalTermination()
        val quicheif: ReadQrCodeInfo.Quicheif = qrPayInfo.quicheif ?: return communicationAbnormalTermination()
        qrPayId = quicheif.procNo
        qrPayNo = quicheif.onetmQrCd
        invoiceFlag = quicheif.isInvoicePay
        // A missing invoice flag is sent as "0", the same default the confirmation dialogs use.
        if (invoiceFlag == null) {
            invoiceFlag = "0"
        }
        // Without both identifiers the payment is dropped without a dialog; only the progress
        // indicator is hidden.
        if (qrPayId == null || qrPayNo == null) {
            paymentServiceView.setProgressIndicator(false)
            return
        }

        SchemePaymentInfoCacheHelper
            .setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.QR_PAY_RUNNING)
        // The arguments after the callback go in this order: processing number, one-time QR code,
        // amount, coupon ID, invoice flag.
        qrCodeRemote.qrPayAsync(object : QrCodeRemote.QrCodeCallback<QrPayInfo?> {
            override fun onFinish(result: QrPayInfo?) {
                LogUtil.d("qrPayAsync callback onFinish method.")

                SchemePaymentInfoCacheHelper
                    .setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.NO_COMMUNICATING)
                checkPayResult(result)
            }
        }, qrPayId, qrPayNo, payAmt, couponId, invoiceFlag)
    }

    override fun start(settlementExecutionUrl: String) {
        readQrCode(settlementExecutionUrl)
    }

    override fun stop() {
        // cancelAllTasks runs in a coroutine on the Default dispatcher, so stop returns at once.
        launch { qrCodeRemote.cancelAllTasks() }
    }

    override fun onFinish() {
        job.cancel()
    }

    /**
     * QR payment callbackprocess.
     * @param result QR payment result
     */
    fun checkPayResult(result: QrPayInfo?) {
        // Checks run in this order: hide progress, ignore null, ask for a PAY retry if the view
        // rejects the result code, clear retry state, then route any non-zero code or quicheif
        // outcome to the result screen.
        LogUtil.d("start checkPayResult" + result + ".")

        paymentServiceView.setProgressIndicator(false)

        if (result == null) return

        // If the VTKTAPI result code is not usable, perform retry again.
        if (!paymentServiceView.isVTKTEnabled(result.resultCode)) {
            // VTKTAPI process retry
            LogUtil.d("isVTKTEnabled Error")
            paymentServiceView.setRetry(PaymentServiceFragment.ApiRequestRetryTypeCode.PAY.state)
            return
        }
        paymentServiceView.clearRetryInfo()

        // A result code the view accepts but that is non-zero still counts as a payment error and
        // uses the generic message.
        if (result.resultCode != 0) {
            // Payment when VTKTAPI result code is abnormal.
            // Handle as VTK error.
            val payErrorMsg: String =
                WalletApplication.getInstance().getString(R.string.qr_error_settlement_pay_err_result_code)
            paymentServiceView.startQrSettlementActivity(QrSettlementInfo.createPayErrorInfo(payErrorMsg))
            return
        }
        val quicheif: QrPayInfo.Quicheif? = result.quicheif

        if (quicheif != null && quicheif.isHttpResCd) {
            // The outer check already ensures isHttpResCd, so only isResultCd decides here. For
            // example, HTTP OK with a failed result and payErrMsg "" falls back to the string
            // resource.
            if (quicheif.isHttpResCd && !quicheif.isResultCd) {
                val payErrMsg = quicheif.payErrMsg
                val message = if (payErrMsg.isNullOrEmpty()) {
                    WalletApplication.getInstance()
                        .getString(R.string.qr_error_settlement_pay_err_result_code)
                } else {
                    payErrMsg
                }
                paymentServiceView.startQrSettlementActivity(QrSettlementInfo.createPayErrorInfo(message))
                return
            }

            // On success the settlement screen gets the server's payment fields, with empty
            // strings and nulls for values this flow does not fill.
            val info = QrSettlementInfo(
                "", "", null, quicheif.payErrMsg, quicheif.payDtime,
                null, null, null, quicheif.voucherNo,
                quicheif.merchantId, quicheif.merchantName, quicheif.storeId, quicheif.storeName,
                quicheif.payAmt, quicheif.dscntAmt, quicheif.cpnId, quicheif.cpnErrCd,
                quicheif.cpnApplyErrMsg, quicheif.paymntAmt, quicheif.inqTo, quicheif.isInvoicePay,
                quicheif.billingDate, quicheif.barCode
            )
            paymentServiceView.startQrSettlementActivity(info)
        } else {
            // Used when quicheif is missing or its HTTP flag is false. A non-empty payErrMsg is
            // shown, otherwise the generic payment error string.
            val message =
                quicheif?.payErrMsg?.takeIf { it.isNotEmpty() } ?: WalletApplication.getInstance()
                .getString(R.string.qr_error_settlement_pay_err_result_code)
            paymentServiceView.startQrSettlementActivity(QrSettlementInfo.createPayErrorInfo(message))
        }
    }

    /**
     * QR information reading load processing.
     * @param result QR scan result
     */
    fun checkReadQrCodeResult(result: ReadQrCodeInfo?) {
        paymentServiceView.setProgressIndicator(false)

        if (result == null) return

        // If the VTKTAPI result code is not usable, perform retry again.
        if (!paymentServiceView.isVTKTEnabled(result.resultCode)) {
            // A rejected result code asks the view for a READ retry instead of showing a dialog.
            LogUtil.d("isVTKTEnabled Error" + result.resultCode)
            // VTKTAPI process retry
            paymentServiceView.setRetry(PaymentServiceFragment.ApiRequestRetryTypeCode.READ.state)
            return
        }
        paymentServiceView.clearRetryInfo()
        // Codes 460507 and 460508 both show dialog type 11 and are checked before the generic
        // non-zero branch, which shows type 1.
        if (result.resultCode == 460507) {
            // Error dialog display for result code 460507
            paymentServiceView.showErrorDialog(11)
            return
        } else if (result.resultCode == 460508) {
            // Error dialog display for result code 460508
            paymentServiceView.showErrorDialog(11)
            return
        }
        if (result.resultCode != 0) {
            // Display error dialog for any other non-zero result code
            paymentServiceView.showErrorDialog(1)
            return
        }
        val quicheif: ReadQrCodeInfo.Quicheif? = result.quicheif
        // The data is used only when both isResultCd and isHttpResCd are true; otherwise dialog
        // type 11 is shown.
        if (quicheif != null && quicheif.isResultCd && quicheif.isHttpResCd) {
            val retUrl: String? = result.callBackUrl
            if (retUrl != null) {
                // The callback URL is cached only when the response has one.
                SchemePaymentInfoCacheHelper.setCallBack(retUrl)
            }
            readQrCodeInfo = result
            var couponErrorMsg: String? = ""
            // The coupon message is chosen this way: no gimeif gives ""; a failed gimeif gives the
            // view's message for (null, null); a successful gimeif passes coupons and buContract
            // only if aumarketif also succeeded. A null message becomes "".
            if (result.gimeif != null) {
                // Check the coupon information result
                if (!result.gimeif!!.isResultSuccess) {
                    couponErrorMsg = paymentServiceView.getCouponErrorMessage(null, null)
                } else {
                    if (result.aumarketif?.isResultSuccess() == true) {
                        // If information can be obtained from Booster, always judge by Booster.
                        couponErrorMsg =
                            paymentServiceView.getCouponErrorMessage(result.gimeif!!.coupons, result.aumarketif?.buContract)
                    } else {
                        couponErrorMsg = paymentServiceView.getCouponErrorMessage(null, null)
                    }
                }
                if (couponErrorMsg == null) {
                    couponErrorMsg = ""
                }
            } else {
                // Coupon information is null (no coupons issued)
                couponErrorMsg = ""
            }
            var couponName = ""
            // A coupon is applied only when there is no error message. The coupon ID is cached, as
            // "" when cid is null, and couponName stays "" when cname is null.
            if (couponErrorMsg.isEmpty()) {
                var couponId = ""
                if (result.gimeif?.coupons?.cid != null) {
                    couponId = result.gimeif?.coupons?.cid!!
                }
                PaymentInfoCacheHelper.setCouponId(couponId)
                if (result.gimeif?.coupons?.cname != null) {
                    couponName = result.gimeif?.coupons?.cname!!
                }
            }
            LogUtil.d("couponErrorMsg $couponErrorMsg couponName $couponName")

            // If the amount must be entered, the input dialog opens without an amount; otherwise
            // the confirmation dialog shows payAmt as text.
            if (quicheif.isInputAmount) {
                // Purchase confirmation dialog display processing
                val shopName = quicheif.storeName
                var isInvoicePay = quicheif.isInvoicePay
                if (isInvoicePay == null) {
                    isInvoicePay = "0"
                }
                paymentServiceView.showConfirmInput(shopName, isInvoicePay, couponName, couponErrorMsg)
            } else {
                // Purchase confirmation dialog display process
                val shopName = quicheif.storeName
                val payamount = quicheif.payAmt.toString()
                var isInvoicePay = quicheif.isInvoicePay
                if (isInvoicePay == null) {
                    isInvoicePay = "0"
                }
                val handlingCharge = quicheif.handlingCharge
                val billingDate = quicheif.billingDate
                paymentServiceView.showConfirmDialog(
                    shopName,
                    payamount,
                    isInvoicePay,
                    handlingCharge,
                    billingDate,
                    couponName,
                    couponErrorMsg
                )
            }
        } else {
            paymentServiceView.showErrorDialog(11)
        }
    }

    /** Communication abnormal termination processing.  */
    private fun communicationAbnormalTermination() {
        // Reached when pay has no usable cached read. It resets the communication status but does
        // not hide the progress indicator.
        SchemePaymentInfoCacheHelper
            .setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.NO_COMMUNICATING)

        // Display API Error Dialog
        paymentServiceView.showErrorDialog(1)
    }
}
