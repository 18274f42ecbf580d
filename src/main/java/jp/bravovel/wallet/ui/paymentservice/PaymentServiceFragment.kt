/*
 * Runs a QR payment flow that starts from a settlement URL. onAttach builds a presenter around a
 * QrCodeRemote, and onViewCreated passes it the URL from the arguments. The presenter then calls
 * back into the view methods to show progress, an amount-input dialog, a confirmation dialog, an
 * error dialog or the settlement activity. The inputs of the current dialog are mirrored in
 * dialogData, which is saved with the instance state and used to rebuild the dialog after
 * recreation or after onPause has dismissed it. retryType and retryData let onResume repeat a read
 * or pay request when no dialog is pending. Closing any dialog, or getting an activity result,
 * finishes the host activity.
 */
package jp.bravovel.wallet.ui.paymentservice

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment

import java.io.Serializable

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WebViewActivity
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.presentation.paymentservice.PaymentServiceContract
import jp.bravovel.wallet.presentation.paymentservice.PaymentServicePresenter
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.enums.QrBuContractBuFlg
import jp.bravovel.wallet.qr.enums.QrCouponStatus
import jp.bravovel.wallet.qr.enums.QrCouponTargetUser
import jp.bravovel.wallet.qr.remote.QrCodeRemote
import jp.bravovel.wallet.qr.remote.model.BuContract
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.activity.QrSettlementActivity
import jp.bravovel.wallet.qr.ui.dialog.QrReadConfirmDialog
import jp.bravovel.wallet.qr.ui.dialog.QrReadConfirmInputDialog
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * Implements the view half of PaymentServiceContract. The presenter only exists from onAttach on,
 * so no contract method may run before the fragment is attached.
 */
class PaymentServiceFragment : Fragment(), PaymentServiceContract.View {

    /**
     * Assigned in onAttach after qrCodeRemote. Reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: PaymentServiceContract.Presenter

    /**
     * Built from the attach context and handed to the presenter. It stays uninitialised if
     * onAttach receives a null context, and then the presenter construction throws.
     */
    private lateinit var qrCodeRemote: QrCodeRemote

    /**
     * The attach context. It is used to build the settlement Intent and the error AlertDialog.
     */
    private lateinit var appContext: Context

    /**
     * A non-null value means this dialog was created and not yet closed or consumed. onResume
     * nulls the field and rebuilds the dialog from dialogData, and the input dialog is checked
     * before the confirmation dialog.
     */
    private var qrReadConfirmInput: QrReadConfirmInputDialog? = null
    private var qrReadConfirm: QrReadConfirmDialog? = null

    /**
     * Assigned only when an error dialog is built and never reset here. After an error, every
     * qualifying onResume takes the error branch.
     */
    private var errorDialog: AlertDialog? = null

    /**
     * Snapshot of the inputs of whichever dialog is current. errorType and dialogType both at
     * INIT_INT mark the amount-input dialog, dialogType alone marks the confirmation dialog, and
     * errorType marks the error dialog.
     */
    private var dialogData: DialogData? = null

    /**
     * Amount and coupon id of the last pay request. onResume reads it when retryType is PAY.
     */
    private var retryData: RetryData? = null

    /**
     * Holds an ApiRequestRetryTypeCode.state value. The presenter sets it through setRetry, and
     * onResume consumes it once and resets it to NONE.
     */
    private var retryType = ApiRequestRetryTypeCode.NONE.state

    /**
     * Set in onViewCreated, either from saved state or from the arguments. onSaveInstanceState and
     * a READ retry both read it.
     */
    private lateinit var settlementExecutionUrl: String

    companion object {
        fun newInstance() = PaymentServiceFragment()
        const val TAG = "PaymentServiceFragment"
        /**
         * Sentinel for "not set". It is the default for DialogData.errorType, dialogType and
         * handlingCharge, and the state of ApiRequestRetryTypeCode.NONE.
         */
        const val INIT_INT = -1
    }

    /**
     * The presenter needs qrCodeRemote, so it has to be created after the context block.
     */
    override fun onAttach(context: Context?) {
        LogUtil.d("onAttach()")
        super.onAttach(context)
        context?.let {
            qrCodeRemote = QrCodeRemote(it)
            appContext = it
        }
        presenter = PaymentServicePresenter(this, qrCodeRemote)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LogUtil.d("onCreateView()")
        return inflater.inflate(R.layout.fragment_payment_service, container, false)
    }

    /**
     * The restore path runs first. If a dialog was saved, it is rebuilt and the method returns
     * before presenter.start, so a recreation does not start the flow again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            // The cast holds because onSaveInstanceState writes only DialogData (or null) under
            // this key.
            it.getSerializable("qrReadConfirm")?.let { data ->
                dialogData = data as DialogData
            }
            // The empty default keeps the lateinit field set even when no URL was stored.
            settlementExecutionUrl = it.getString("url", "")
            dialogData?.let {
                // Neither type set means the amount input dialog was showing
                if(it.dialogType == INIT_INT && it.errorType == INIT_INT) {
                    showQrReadConfirmInputForCache()
                } else {
                    // Any other combination of dialogType and errorType rebuilds the confirmation
                    // dialog from all the saved fields.
                    showQrReadConfirm(
                        it.dialogType, it.storeName, it.payment, it.couponName, it.isInvoicePay, it.handlingCharge, it.billingDate, it.couponErrorMsg
                    )
                }
                return

            }
        }
        // Reached on first creation, or on a restore with no saved dialogData. In the second case
        // the URL from the arguments replaces the restored one, and the presenter starts again. A
        // missing argument gives an empty URL.
        settlementExecutionUrl = arguments?.getString(SchemeType.PAYMENT_SERVICE_MINI.schemeUrl) ?: ""
        presenter.start(settlementExecutionUrl)
    }

    override fun onResume() {
        LogUtil.d("onResume")
        super.onResume()
        // Reshows pending UI only while the lifecycle allows updates and the progress view is
        // hidden; onPause hides it, so only a visible progress view here blocks the work. Each let
        // block ends in a Unit call, which is non-null, so the first non-null field stops the
        // elvis chain.
        if (lifecycle.shouldUpdate() && !requireView().findViewById<View>(R.id.progressDialog).isVisible) {
            qrReadConfirmInput?.let {
                // Nulled before the rebuild, which assigns a fresh dialog instance. If dialogData
                // is null, nothing is shown and the field stays null.
                qrReadConfirmInput = null
                showQrReadConfirmInputForCache()
            } ?: qrReadConfirm?.let {
                qrReadConfirm = null
                showQrReadConfirm()
            } ?: errorDialog?.let {
                showErrorDialog()
            }?: let {
                // Example: after setRetry(0), the QR is read again from settlementExecutionUrl.
                // After setRetry(1), the last payment is resent from retryData, or nothing happens
                // if clearRetryInfo has emptied it. Either way retryType goes back to -1, so the
                // retry fires only once.
                if (retryType == ApiRequestRetryTypeCode.READ.state) {
                    presenter.readQrCode(settlementExecutionUrl)
                } else if (retryType == ApiRequestRetryTypeCode.PAY.state) {
                    retryData?.let { data ->
                        presenter.pay(data.payment, data.couponId)
                    }
                }
                retryType = ApiRequestRetryTypeCode.NONE.state
            }
        }
    }

    override fun onPause() {
        LogUtil.d("onPause.")
        super.onPause()
        // Hiding the progress view here lets the visibility check in onResume pass when the
        // fragment comes back.
        requireView().findViewById<View>(R.id.progressDialog).gone()
        // dismissDialog keeps the dialog fields non-null and saves the typed amount, so that
        // onResume can rebuild the same dialog.
        dismissDialog()
        // While SchemePaymentInfoCacheHelper.isCommunicatingApi() is true, leaving the screen
        // clears that cache, reports the canceled result code and closes the activity instead of
        // waiting to resume.
        if (SchemePaymentInfoCacheHelper.isCommunicatingApi()) {
            SchemePaymentInfoCacheHelper.clear()
            presenter.stop()
            activity?.setResult(WebViewActivity.RESULT_PAYMENT_SERVICE_COMMUNICATION_CANCELED)
            activity?.finish()
        } else {
            presenter.stop()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The keys must match the ones read in onViewCreated. A null dialogData is stored as null
        // and skips the restore branch.
        outState.putSerializable("qrReadConfirm", dialogData)
        outState.putString("url", settlementExecutionUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onFinish()
    }

    /**
     * Neither requestCode nor resultCode is checked. Any result, such as the one from the
     * request-code-1005 settlement launch, dismisses the resumed dialogs and finishes the
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.d("onActivityResult method" + requestCode + "　： " + resultCode + " ：" + data)
        qrReadConfirmInput?.let {
            if (it.isResumed) {
                it.dismiss()
            }
        }
        qrReadConfirm?.let {
            if (it.isResumed) {
                it.dismiss()
            }
        }
        activity?.finish()
    }

    /**
     * Visibility of this view also gates the dialog reshow and retry logic in onResume.
     */
    override fun setProgressIndicator(isShowingProgressIndicator: Boolean) {
        if (isShowingProgressIndicator) {
            requireView().findViewById<View>(R.id.progressDialog).visible()
        } else {
            requireView().findViewById<View>(R.id.progressDialog).gone()
        }
    }

    override fun showConfirmInput(storeName: String?, isInvoicePay: String, couponName: String, couponErrorMsg: String) {
        LogUtil.d("showConfirmInput() " + storeName  + " " + couponName)

        // The amount field starts empty. onOk of the input dialog later supplies the typed amount.
        showQrReadConfirmInput(storeName, "", couponName, isInvoicePay, couponErrorMsg)
    }

    override fun showConfirmDialog(
        storeName: String?, payment: String, isInvoicePay: String, handlingCharge: Int?, billingDate: String?, couponName: String, couponErrorMsg: String
    ) {
        LogUtil.d("showConfirmDialog " + storeName  + " "+ payment + " " + couponName)
        // Only the exact string "1" selects the invoice layout. For example, "0" or "" selects
        // DIALOG_TYPE_READ.
        showQrReadConfirm(
            if (isInvoicePay == "1") {
                QrReadConfirmDialog.DialogType.DIALOG_TYPE_INVOICE.type
            } else {
                QrReadConfirmDialog.DialogType.DIALOG_TYPE_READ.type
            },
            storeName,
            payment,
            couponName,
            isInvoicePay,
            handlingCharge,
            billingDate,
            couponErrorMsg
        )
    }

    override fun startQrSettlementActivity(qrSettlementInfo: QrSettlementInfo) {
        // Skipped when the fragment is not added, so a late presenter callback starts nothing.
        if (isAdded) {
            val intent = Intent(appContext, QrSettlementActivity::class.java)
            intent.putExtra(
                "QrSettlementInfo",
                qrSettlementInfo
            )
            // 読み取った決済（MPM）として結果画面を開く
            intent.putExtra("PaymentType", QrCodeDefinitionConstants.PaymentType.MPM)
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 1005)
        }
    }

    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() " + resultCode)
        // Passes the host activity, which may be null, together with the presenter's result code.
        return VTKTHelper.isVTKTEnabled(activity, resultCode)
    }

    override fun setRetry(retryType: Int) {
        this.retryType = retryType
    }

    /**
     * Only retryData is cleared. retryType is left as it is, and a PAY retry then does nothing
     * because retryData is null.
     */
    override fun clearRetryInfo() {
        retryData = null
    }

    /**
     * The title and message are the same for every errorType. errorType only picks the display log
     * and is stored for rebuilding the dialog. A dialog that is already showing is not duplicated.
     */
    override fun showErrorDialog(errorType: Int) {
        setProgressIndicator(false)
        // Replaces any previous dialog state. The restore branch then treats this as a non-input
        // dialog, since errorType is no longer -1.
        dialogData = DialogData(errorType = errorType, billingDate = "")
        errorDialog?.let {
            if(it.isShowing) return
        }
        val builder = AlertDialog.Builder(appContext)
        val message: String
        builder.apply {
            // Not cancelable, so OK is the only way out, and OK always finishes the activity.
            setCancelable(false)
            setTitle(getString(R.string.qr_read_error_dialog_mini_service_title))
            message = getString(R.string.qr_error_mini_service)
            setMessage(message)
            setNeutralButton(
                "OK",
                DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                    activity?.apply {
                        // When the flow was read from the mini-app root, the canceled result code
                        // is set before finishing.
                        if (SchemePaymentInfoCacheHelper.isReadRootMiniApp()) {
                            activity?.setResult(WebViewActivity.RESULT_PAYMENT_SERVICE_COMMUNICATION_CANCELED)
                        }
                        finish()
                    }
                })
        }
        errorDialog = builder.create()
        // When updates are not allowed, the dialog is kept unshown in errorDialog. onResume then
        // shows it through the error branch.
        if (!lifecycle.shouldUpdate() ) return
        errorDialog?.show()
        if (errorType == QrCodeDefinitionConstants.ERROR_QR_READ) {
            WalletLogger.sendGaCxaDispLog(Screen.QR_INVALID_READ.screenName)
        }
    }

    /**
     * Both arguments must be non-null, or the generic coupon_set message is returned. Statuses are
     * checked in order, and an unknown status also gets the coupon_set message, under the
     * acquisition-error log.
     */
    override fun getCouponErrorMessage(coupons: Coupons?, buContract: BuContract?): String {
        val errorMessage: String
        if (coupons != null && buContract != null) {
            when {
                coupons.status == QrCouponStatus.LIMIT_EXCEEDED.state -> {
                    WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_UPPER_LIMIT_OVER.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_COUPON_DIALOG_UPPER_LIMIT_OVER.screenName)
                    errorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_full)
                }
                coupons.status ==  QrCouponStatus.USAGE_EXPIRED.state -> {
                    WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_EXPIRED.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_COUPON_DIALOG_EXPIRED.screenName)
                    errorMessage = getString(R.string.coupon_set_error_dialog_message_expired)
                }
                coupons.status == QrCouponStatus.USED.state -> {
                    WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_ALREADY_USED.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_COUPON_DIALOG_ALREADY_USED.screenName)
                    errorMessage = getString(R.string.coupon_set_error_dialog_message_used)
                }
                coupons.status == QrCouponStatus.NOT_YET_AVAILABLE.state -> {
                    WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_NOT_YET_AVAILABLE.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_COUPON_DIALOG_NOT_YET_AVAILABLE.screenName)
                    errorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
                }
                coupons.status == QrCouponStatus.ENABLE.state -> {
                    // For an ENABLE coupon, the result is a mismatch message or "" when none of
                    // the three checks match. Example: targetUser SMAPRE with buFlg SMAPSU gives
                    // the smapre message. These branches log only through WalletLogger, not
                    // Firebase.
                    errorMessage = when {
                        coupons.targetUser == QrCouponTargetUser.SMAPSU.state &&
                                buContract.buFlg != QrBuContractBuFlg.SMAPSU.state -> {
                            WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_SMAPASS_ERROR.screenName)
                            getString(R.string.coupon_set_error_dialog_message_smapass)
                        }
                        coupons.targetUser == QrCouponTargetUser.SMAPRE.state &&
                                buContract.buFlg != QrBuContractBuFlg.SMAPRE.state -> {
                            WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_SMAPRE_ERROR.screenName)
                            getString(R.string.coupon_set_error_dialog_message_smapre)
                        }
                        // A coupon for either member type fails only when the contract flag is
                        // NO_MEMBER or WITH_DRAWAL; any other flag yields "".
                        coupons.targetUser == QrCouponTargetUser.SMAPSU_OR_SMAPRE.state &&
                                (buContract.buFlg == QrBuContractBuFlg.NO_MEMBER.state ||
                                        buContract.buFlg == QrBuContractBuFlg.WITH_DRAWAL.state) -> {
                            WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_SMAPASS_SMAPRE_ERROR.screenName)
                            getString(R.string.coupon_set_error_dialog_message_pre_pass)
                        }
                        else -> ""
                    }
                }
                else -> {
                    WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    errorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
                }
            }
        } else {
            WalletLogger.sendGaCxaDispLog(Screen.QR_READ_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
            errorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
        }
        return errorMessage
    }

    /**
     * Uses the payment stored in dialogData, which dismissDialog refreshes with the typed amount.
     * Does nothing when dialogData is null.
     */
    private fun showQrReadConfirmInputForCache() {
        dialogData?.let {
            showQrReadConfirmInput(it.storeName, it.payment, it.couponName, it.isInvoicePay, it.couponErrorMsg)
        }
    }

    /**
     * Rebuilds the confirmation dialog from every stored field. Does nothing when dialogData is
     * null.
     */
    private fun showQrReadConfirm() {
        dialogData?.let {
            showQrReadConfirm(
                it.dialogType,
                it.storeName,
                it.payment,
                it.couponName,
                it.isInvoicePay,
                it.handlingCharge,
                it.billingDate,
                it.couponErrorMsg
            )
        }
    }

    /**
     * Rebuilds the error dialog with the stored errorType. Does nothing when dialogData is null.
     */
    private fun showErrorDialog() {
        dialogData?.let {
            showErrorDialog(it.errorType)
        }
    }

    /**
     * dialogType and errorType are left at -1 so a restore recognises the input dialog. The
     * callbacks capture this call's parameters, not the later contents of dialogData.
     */
    private fun showQrReadConfirmInput(
        storeName: String?, payment: String = "", couponName: String = "", isInvoicePay: String, couponErrorMsg: String
    ) {
        LogUtil.d("showQrReadConfirmInput() " + storeName + " " + payment + " " + couponName)
        dialogData = DialogData(storeName = storeName ?: "", payment = payment, couponName = couponName, isInvoicePay = isInvoicePay, couponErrorMsg = couponErrorMsg)
        qrReadConfirmInput = QrReadConfirmInputDialog().apply {
            callback = object : QrReadConfirmInputDialog.DialogListener {

                override fun onOk(inputPayment: String) {
                    LogUtil.d("onOk() " + inputPayment)
                    // The typed amount moves into a DIALOG_TYPE_INPUT confirmation.
                    // handlingCharge, billingDate and couponErrorMsg take their defaults there.
                    showQrReadConfirm(QrReadConfirmDialog.DialogType.DIALOG_TYPE_INPUT.type, storeName, inputPayment, couponName, isInvoicePay)
                    // Nulled after showQrReadConfirm so onResume does not fall back to the input
                    // dialog.
                    qrReadConfirmInput = null
                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.QR_READ_INPUT_CLICK.categoryName,
                        Action.QR_READ_INPUT_OK.actionName
                    )
                }

                // Clears the dialog and retry state so nothing is reshown, then records the cancel
                // and finishes.
                override fun onClose() {
                    LogUtil.d("onClose()")
                    qrReadConfirmInput = null
                    retryData = null
                    dialogData = null
                    if (SchemePaymentInfoCacheHelper.isReadRootMiniApp()) {
                        SchemePaymentInfoCacheHelper.createMiniAppCallBackUrl(SchemePaymentInfoCacheHelper.MiniAppCallBackStatus.PAYMENT_CANCELED)
                            ?.let {
                                LogUtil.d("callBack $it")
                                SchemePaymentInfoCacheHelper.setCallBack(it)
                            }
                        // The canceled result code is set only when no callback URL ended up
                        // stored. If createMiniAppCallBackUrl gave null and none was stored
                        // before, this is the only signal.
                        if (SchemePaymentInfoCacheHelper.callBack.isNullOrEmpty()) {
                            this@PaymentServiceFragment.activity?.setResult(WebViewActivity.RESULT_PAYMENT_SERVICE_COMMUNICATION_CANCELED)
                        }
                        LogUtil.d("callBack ${SchemePaymentInfoCacheHelper.callBack}")
                    }
                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.QR_READ_INPUT_CLICK.categoryName,
                        Action.QR_READ_INPUT_CLOSE.actionName
                    )
                    this@PaymentServiceFragment.activity?.finish()
                }

                override fun onCouponError() {
                    LogUtil.d("onCouponError()")
                    // Keeps a later rebuild from showing the same coupon error again.
                    clearDialogDataCouponErrorMsg()
                }
            }
        }
        // These are the only arguments the dialog gets. The "store_name" key is omitted when
        // storeName is null, and isInvoicePay stays only in dialogData.
        val bundle = Bundle().apply {
            storeName?.let {
                putString("store_name", it)
            }
            putString("paymnt", payment)
            putString("coupon_name", couponName)
            putString("coupon_error_msg", couponErrorMsg)
        }
        qrReadConfirmInput?.arguments = bundle
        // When updates are not allowed, the dialog is built and kept but not shown. onResume
        // rebuilds it later.
        if (!lifecycle.shouldUpdate() ) return
        @Suppress("DEPRECATION")
        qrReadConfirmInput?.show(fragmentManager, "confirmInput")
        WalletLogger.sendGaCxaDispLog(Screen.QR_READ_INPUT.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_INPUT.screenName)
    }

    /**
     * Replaces dialogData with this dialog's full state. The callbacks capture the arguments of
     * this call.
     */
    private fun showQrReadConfirm(
        dialogType: Int, storeName: String?, payment: String, couponName: String = "", isInvoicePay: String, handlingCharge: Int? = null, billingDate: String? = null, couponErrorMsg: String = ""
    ) {
        LogUtil.d("showQrReadConfirm() " + dialogType + " " +  storeName + " " + payment + " " + couponName)
        dialogData = DialogData(
            dialogType = dialogType, storeName = storeName ?: "", payment = payment, couponName = couponName, isInvoicePay = isInvoicePay, handlingCharge = handlingCharge, billingDate = billingDate, couponErrorMsg = couponErrorMsg
        )
        qrReadConfirm = QrReadConfirmDialog().apply {
            callback = object : QrReadConfirmDialog.DialogListener {
                override fun onAmountConfirm() {
                    LogUtil.d("onAmountConfirm() " + storeName + " " +  payment + " " + couponName)

                    // retryData is stored before pay so a PAY retry resends the same amount and
                    // coupon. A missing coupon gives an empty id.
                    retryData = RetryData(payment = payment, couponId = PaymentInfoCacheHelper.getCoupon()?.cid ?: "")
                    presenter.pay(payment, PaymentInfoCacheHelper.getCoupon()?.cid ?: "")
                    // Both are cleared so onResume shows nothing while the request runs.
                    qrReadConfirm = null
                    dialogData = null
                }

                override fun onInputCancel() {
                    LogUtil.d("onInputCancel() " + storeName  + " " + payment + " " + couponName)
                    // Returns to an empty amount input and drops the coupon error. qrReadConfirm
                    // stays set, but onResume checks qrReadConfirmInput first.
                    showQrReadConfirmInput(storeName, "", couponName, isInvoicePay, "")
                }

                override fun onClose() {
                    LogUtil.d("onClose()")
                    qrReadConfirm = null
                    retryData = null
                    dialogData = null
                    if (SchemePaymentInfoCacheHelper.isReadRootMiniApp()) {
                        SchemePaymentInfoCacheHelper.createMiniAppCallBackUrl(SchemePaymentInfoCacheHelper.MiniAppCallBackStatus.PAYMENT_CANCELED)
                            ?.let {
                                LogUtil.d("callBack $it")
                                SchemePaymentInfoCacheHelper.setCallBack(it)
                            }
                        // Mini-app flow: the canceled result code is set only when no callback URL
                        // is stored.
                        if (SchemePaymentInfoCacheHelper.callBack.isNullOrEmpty()) {
                            this@PaymentServiceFragment.activity?.setResult(WebViewActivity.RESULT_PAYMENT_SERVICE_COMMUNICATION_CANCELED)
                        }
                    } else {
                        // Outside the mini-app flow, a CANCELLED callback URL is stored instead,
                        // and no result code is set.
                        SchemePaymentInfoCacheHelper.createCallBackUrl(SchemePaymentInfoCacheHelper.CallBackStatus.CANCELLED)
                            ?.let {
                                LogUtil.d("callBack $it")
                                SchemePaymentInfoCacheHelper.setCallBack(it)
                            }
                    }
                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.QR_READ_CONFIRM_CLICK.categoryName,
                        Action.QR_READ_CONFIRM_CLOSE.actionName
                    )
                    this@PaymentServiceFragment.activity?.finish()
                }

                override fun onCouponError() {
                    LogUtil.d("onCouponError()")
                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.QR_READ_CONFIRM_CLICK.categoryName,
                        Action.QR_READ_COUPON_ERROR_DIALOG_OK.actionName
                    )
                    clearDialogDataCouponErrorMsg()
                }
            }
        }
        // Only dialog_type, store_name, payment, coupon_name and coupon_error_msg go to the
        // dialog. isInvoicePay, handlingCharge and billingDate live only in dialogData.
        val bundle = Bundle().apply {
            putInt("dialog_type", dialogType)
            storeName?.let {
                putString("store_name", it)
            }
            putString("payment", payment)
            putString("coupon_name", couponName)
            putString("coupon_error_msg", couponErrorMsg)
        }
        qrReadConfirm?.arguments = bundle
        if (!lifecycle.shouldUpdate() ) return
        @Suppress("DEPRECATION")
        qrReadConfirm?.show(fragmentManager, "confirm")
        // The display log depends only on whether a coupon name is present.
        if (couponName.isEmpty()) {
            WalletLogger.sendGaCxaDispLog(Screen.QR_READ_CONFIRM_COPUON_NOT_SET.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_CONFIRM_COPUON_NOT_SET.screenName)
        } else {
            WalletLogger.sendGaCxaDispLog(Screen.QR_READ_CONFIRM_COPUON_SET.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_CONFIRM_COPUON_SET.screenName)
        }
    }

    /**
     * Only resumed dialogs are dismissed, and the fields stay non-null so onResume can rebuild
     * them.
     */
    private fun dismissDialog() {
        qrReadConfirmInput?.let { qrReadConfirmInput ->
            LogUtil.d("qrReadConfirmInput() " + "isResumed " + qrReadConfirmInput.isResumed)
            if (qrReadConfirmInput.isResumed) {
                // Before the input dialog goes, the amount in its qrReadPaymntAmt field is copied
                // into dialogData. The default -1 types keep the snapshot marked as the input
                // dialog. For example, typing 500 and leaving the app brings the dialog back with
                // 500.
                dialogData?.let {
                    dialogData = DialogData(
                    storeName = it.storeName,
                    payment = qrReadConfirmInput.requireView().findViewById<EditText>(R.id.qrReadPaymntAmt).text.toString(),
                    couponName = it.couponName,
                    isInvoicePay = it.isInvoicePay,
                    handlingCharge = it.handlingCharge,
                    billingDate = it.billingDate,
                    couponErrorMsg = it.couponErrorMsg
                    )
                }
                qrReadConfirmInput.dismiss()
            }
        }
        qrReadConfirm?.let {
            if (it.isResumed) {
                it.dismiss()
            }
        }
        errorDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Rebuilds dialogData with every other field kept and couponErrorMsg set to "". Does nothing
     * when dialogData is null.
     */
    private fun clearDialogDataCouponErrorMsg() {
        dialogData?.let {
            dialogData = DialogData(
                url = it.url,
                errorType = it.errorType,
                dialogType = it.dialogType,
                storeName = it.storeName,
                payment = it.payment,
                couponName = it.couponName,
                isInvoicePay = it.isInvoicePay,
                handlingCharge = it.handlingCharge,
                billingDate = it.billingDate,
                couponErrorMsg = ""
            )
        }
    }

    /**
     * Must stay Serializable because it is put into the saved-instance Bundle. handlingCharge
     * defaults to -1, not null.
     */
    @Suppress("SpellCheckingInspection")
    private data class DialogData(
        val url: String = "",
        val errorType: Int = INIT_INT,
        val dialogType: Int = INIT_INT,
        val storeName: String = "",
        val payment: String = "",
        val couponName: String = "",
        val isInvoicePay: String = "",
        val handlingCharge: Int? = INIT_INT,
        val billingDate: String? = null,
        val couponErrorMsg: String = ""
    ) : Serializable

    /**
     * Not Serializable and not saved, so a pending pay retry does not survive recreation.
     */
    private data class RetryData(
        val qrCode: String = "",
        val payment: String = "",
        val couponId: String = ""
    )

    /**
     * The state values are compared with retryType in onResume: 0 repeats the read, 1 repeats the
     * pay, and -1 does nothing.
     */
    enum class ApiRequestRetryTypeCode(val state: Int) {
        READ(0),
        PAY(1),
        NONE(INIT_INT)
    }

}
