/*
 * Hosts the camera barcode reader of the QR tab and takes each scanned code through read, amount
 * entry, confirmation and payment, with the presenters doing the lookups. The camera runs through
 * CameraSource and CameraSourcePreview, and its barcode callback hands the code to qrRead.
 * QrReadPresenter answers through the QrReadView methods, which open the input or confirm dialogs,
 * show errors, or set a retry. Each dialog's reference field doubles as a marker that the dialog
 * is pending, and dialogData keeps what is needed to rebuild it after a pause. onResume reads the
 * update state set by the parent QrFragment, and several helpers cast parentFragment to
 * QrFragment, so the fragment must be a child of QrFragment.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment

import com.google.mlkit.vision.barcode.Barcode

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.isInvoiceBarcode
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.mlkit.barcodescanning.BarcodeScanningProcessor
import jp.bravovel.wallet.qr.mlkit.common.CameraSource
import jp.bravovel.wallet.qr.mlkit.common.CameraSourcePreview
import jp.bravovel.wallet.qr.mlkit.common.GraphicOverlay
import jp.bravovel.wallet.qr.presentation.QrGetViewInfoPresenter
import jp.bravovel.wallet.qr.presentation.QrReadPresenter
import jp.bravovel.wallet.qr.ui.dialog.QrReadConfirmDialog
import jp.bravovel.wallet.qr.ui.dialog.QrReadConfirmInputDialog
import jp.bravovel.wallet.qr.ui.fragment.QrFragment.ChildUpdateState
import jp.bravovel.wallet.ui.ponta.PontaVirtualCardDialog
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.LogoutStatusHelper
import jp.bravovel.wallet.util.RequestPermissionHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class QrReadFragment : Fragment(), QrReadPresenter.QrReadView {

    companion object {
        /**
         * Held in the companion, so it is shared by every instance and outlives any single
         * fragment; onAttach copies it into the instance field.
         */
        private var presenterInstance: QrGetViewInfoPresenter? = null

        /**
         * Must be called before the fragment attaches. If presenterInstance is still null,
         * qrGetViewInfoPresenter is never set and onAttach throws when it builds QrReadPresenter.
         */
        fun newInstance(qrGetViewInfoInstance: QrGetViewInfoPresenter): QrReadFragment {
            this.presenterInstance = qrGetViewInfoInstance
            return QrReadFragment()
        }
    }

    // 再取得対象の処理種別（0：読取 1：支払 -1：なし）
    enum class QrReadProcType(val state: Int) {
        /**
         * The state values are what retryType holds and what setRetry receives. onResume compares
         * against them to decide whether a RETRY re-reads the stored code or re-sends the stored
         * payment.
         */
        READ(0),
        PAY(1),
        NON(-1)
    }

    /**
     * Set in onAttach from the companion and shared with QrReadPresenter, which takes it as its
     * second argument.
     */
    private lateinit var qrGetViewInfoPresenter: QrGetViewInfoPresenter

    private lateinit var qrReadPresenter: QrReadPresenter
    /**
     * Public so that other code can set it. While it is non-null, isShowDialog reports a dialog as
     * pending.
     */
    var pontaVirtualCardDialog: PontaVirtualCardDialog? = null
    private lateinit var appContext: Context
    /**
     * The progress dialog from showReadDialog. Unlike the other dialog fields, dialogDismiss nulls
     * it, so it is never restored after a pause.
     */
    private var readDialog: AlertDialog? = null
    /**
     * Set by updateCurrentPageState, read once by the next onResume, and reset to NO_UPDATE at the
     * end of that onResume. The early return for a pending dialog skips that reset.
     */
    private var qrReadUpdateState: Int = QrFragment.ChildUpdateState.NO_UPDATE.status

    /**
     * Non-null means an error dialog is pending. dialogDismiss only hides it and keeps the
     * reference, so showQrReadDialog can rebuild it from dialogData.
     */
    private var readErrorDialog: AlertDialog? = null
    private var qrReadConfirmInput: QrReadConfirmInputDialog? = null
    private var qrReadConfirm: QrReadConfirmDialog? = null
    // 再取得処理用
    private var retryData: RetryData? = null
    /**
     * Snapshot of the latest error or confirm dialog's contents, used by showQrReadDialog to
     * rebuild it. The OK and close callbacks clear it.
     */
    private var dialogData: DialogData? = null

    // バーコード読み取り
    private var cameraSource: CameraSource? = null
    /**
     * True from a camera permission result until the next onResume clears it. It also makes
     * checkCameraPermissions show the permission error panel instead of requesting the permission
     * again.
     */
    private var isShowPermissionDialog = false
    /**
     * Created with no Looper argument, so it posts to the thread that built the fragment. It is
     * used to delay the camera restart after a failed invoice check.
     */
    private var readBarcodeHandler = Handler()

    /**
     * Last result code passed to setRetry. Only 310 together with a READ or PAY retryType counts
     * as a retry in isRetry.
     */
    private var resultCode: Int = -1
    private var retryType = QrReadProcType.NON.state
    /**
     * Passed as the second argument to updateQr and updateAll during an update in onResume;
     * updateCurrentPageState replaces it.
     */
    private var couponNumGetFlg: String = "0"

    /**
     * Last code handed to qrRead; the confirm dialog receives it as "barcode_number" for invoice
     * payments.
     */
    private var scannedNumber: String = ""

    /**
     * Threshold in dp for the tablet finder height. It is compared with smallestScreenWidthDp, so
     * rotating the device does not change the result.
     */
    val TABLET7_SMALLEST_WIDTH_DP = 600

    /**
     * Creates the user interface view for this fragment.
     * @see Fragment.onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_read, container, false)
    }

    /**
     * The presenter must be copied before QrReadPresenter is built, since it needs
     * qrGetViewInfoPresenter. appContext is later used to build the dialogs and to check
     * permissions.
     */
    override fun onAttach(context: Context) {
        LogUtil.d("onAttach()")
        super.onAttach(context)
        presenterInstance?.let {
            qrGetViewInfoPresenter = it
        }
        qrReadPresenter =
                QrReadPresenter(this, qrGetViewInfoPresenter)
        appContext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view exists, because the finder frames are looked up through requireView.
        setFinderViewHeight()
    }

    /**
     * Runs on real resumes and also when setUserVisibleHint calls it directly, so every branch
     * first checks userVisibleHint. With a pending dialog the camera is stopped and the method
     * returns, leaving the dialog to be restored. Otherwise the requested update runs: SINGLE
     * refreshes the QR data, ALL refreshes everything, RETRY re-reads or re-pays from retryData.
     * Only with NO_UPDATE are camera permissions checked and the camera started here.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.d("onResume()")
        LogUtil.d("shouldUpdate() :${lifecycle.shouldUpdate()}")
        LogUtil.d("userVisibleHint :$userVisibleHint")
        LogUtil.d("isShowPermissionDialog :$isShowPermissionDialog")

        if (userVisibleHint && !isShowPermissionDialog) {
            if (lifecycle.shouldUpdate()) {
                LogUtil.d("qrReadUpdateState() : $qrReadUpdateState")
                if (isShowDialog()) {
                    onBarcodeView(false)
                    return
                }

                if (qrReadUpdateState == ChildUpdateState.NO_UPDATE.status) {
                    LogUtil.d("qrReadUpdateState() : NO_UPDATE")
                } else if (qrReadUpdateState == ChildUpdateState.SINGLE_UPDATE.status) {
                    LogUtil.d("qrReadUpdateState() : SINGLE_UPDATE")
                    // Shows the placeholder panel over the camera area and stops the camera while
                    // the presenter refreshes.
                    showQrReadError(QrCodeDefinitionConstants.READING_CODE_OR_SHOW_DUMMY)
                    onBarcodeView(false)
                    qrReadPresenter.updateQr(PaymentInfoCacheHelper.getCoupon()?.cid, couponNumGetFlg)
                } else if (qrReadUpdateState == ChildUpdateState.ALL_UPDATE.status) {
                    LogUtil.d("qrReadUpdateState() : ALL_UPDATE")
                    showQrReadError(QrCodeDefinitionConstants.READING_CODE_OR_SHOW_DUMMY)
                    onBarcodeView(false)
                    qrReadPresenter.updateAll(PaymentInfoCacheHelper.getCoupon()?.cid, couponNumGetFlg)
                } else if (qrReadUpdateState == ChildUpdateState.RETRY.status) {
                    LogUtil.d("qrReadUpdateState() : RETRY $retryType")
                    onBarcodeView(false)
                    // RETRY replays the step recorded by setRetry: READ re-reads the stored code,
                    // PAY re-sends the stored amount and coupon id. Nothing runs if retryData was
                    // cleared.
                    if (retryType == QrReadProcType.READ.state) {
                        retryData?.let {
                            qrRead(it.qrcode)
                        }
                    } else if (retryType == QrReadProcType.PAY.state) {
                        retryData?.let {
                            qrReadPresenter.qrPay(it.payment, it.couponId)
                        }
                    }
                    // Reset after replaying so the same retry is not run again on the next resume.
                    resultCode = -1
                    retryType = QrReadProcType.NON.state
                }
                // Sizes the barcode area whenever the page is shown while shouldUpdate is true,
                // whatever the update state.
                setBarcodeView()
            }

            if (qrReadUpdateState == ChildUpdateState.NO_UPDATE.status) {
                checkCameraPermissions()
            }
        } else {
            // This is the resume that follows the system permission dialog, since
            // onRequestPermissionsResult set the flag. It only tries a pending scheme read, and
            // clearing the flag lets the next resume take the normal path.
            if (userVisibleHint && isShowPermissionDialog) {
                if (lifecycle.shouldUpdate()) {
                    hasExecuteQrReadFromScheme()
                }
            }
            isShowPermissionDialog = false
        }
        qrReadUpdateState = ChildUpdateState.NO_UPDATE.status

        // Reset on every resume, including the path that ends in the else branch.
        qrReadPresenter.initializeInvoiceBarcodeCheck()
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d("onPause()")
        // Stops the preview only if it is running. dialogDismiss then hides the dialogs but keeps
        // their markers for the next resume.
        if (lifecycle.shouldUpdate()
            && requireView().findViewById<CameraSourcePreview>(R.id.decoratedBarcodeView).isCameraResumed()
        ) {
            onBarcodeView(false)
        }
        dialogDismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("onDestroy()")
        // Clears the permission flag so that a new instance starts without it.
        initShowPermissionDialogState()
    }

    /**
     * Records the logout status under this class name and the enclosing method name, which the
     * anonymous object yields, then lets VTKTHelper decide using the activity and result code.
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() $resultCode")
        LogoutStatusHelper.putLogoutStatus(
            WalletApplication.getInstance(),
            javaClass.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )

        return VTKTHelper.isVTKTEnabled(activity, resultCode)
    }

    /**
     * Stops the camera before opening the amount-entry dialog. The coupon name comes from the
     * cached coupon, or is empty without one.
     */
    override fun showConfirmInput(storeName: String?, isInvoicePay: String) {
        LogUtil.d("showConfirim() $storeName ${PaymentInfoCacheHelper.getCoupon()?.cname}")
        onBarcodeView(false)
        val couponName = PaymentInfoCacheHelper.getCoupon()?.cname ?: ""
        showQrReadConfirmInput(storeName, couponName = couponName, isInvoicePay = isInvoicePay)
    }

    override fun showConfirm(
        storeName: String?,
        payment: String,
        isInvoicePay: String,
        handlingCharge: Int?,
        billingDate: String?
    ) {
        LogUtil.d("showConfirim() $storeName $payment ${PaymentInfoCacheHelper.getCoupon()?.cname}")
        onBarcodeView(false)
        // Invoice payments get the invoice dialog type, and every other read gets the plain read
        // type.
        val dialogType =
            if (isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE) QrReadConfirmDialog.DialogType.DIALOG_TYPE_INVOICE.type
            else QrReadConfirmDialog.DialogType.DIALOG_TYPE_READ.type
        val couponName = PaymentInfoCacheHelper.getCoupon()?.cname ?: ""
        showQrReadConfirm(
            dialogType,
            storeName,
            payment,
            couponName = couponName,
            isInvoicePay = isInvoicePay,
            handlingCharge = handlingCharge,
            billingDate = billingDate
        )
    }

    /**
     * When the fragment is already resumed, a visibility change drives onResume or onPause
     * directly. Showing it clears the permission flag first so that onResume takes the normal
     * path. Hiding it puts the placeholder panel over the camera before pausing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint() : $isVisibleToUser")

        if (isResumed) {
            if (isVisibleToUser) {
                LogUtil.d("setUserVisibleHint() : onResume")
                isShowPermissionDialog = false
                onResume()
            } else {
                showQrReadError(QrCodeDefinitionConstants.READING_CODE_OR_SHOW_DUMMY)
                onPause()
            }
        }
    }

    override fun clearRetryInfo() {
        LogUtil.d("clearRetryInfo()")
        retryData = null
    }

    override fun moveToBrowser(url: String) {
        WebViewBrowserTransHelper.moveBrowser(context, url)
    }

    override fun setRetry(resultCode: Int, retryType: Int) {
        LogUtil.d("setRetry() $resultCode $retryType")
        this.resultCode = resultCode
        this.retryType = retryType
    }

    /**
     * Drops all dialog markers and dialogData without dismissing any dialog. After this,
     * isShowDialog returns false and showQrReadDialog has nothing to restore.
     */
    fun retryInfoClear() {
        LogUtil.d("retryInfoClear")

        retryData = null
        dialogData = null
        readErrorDialog = null
        readDialog = null
        qrReadConfirmInput = null
        qrReadConfirm = null
        pontaVirtualCardDialog = null
    }

    fun initUpdateState() {
        LogUtil.d("initUpdateState()")
        qrReadUpdateState = ChildUpdateState.NO_UPDATE.status
    }

    /**
     * True only when resultCode is 310 and retryType is READ or PAY. For example, 310 with NON
     * (-1) clears retryData and returns false, and any other code returns false without touching
     * it.
     */
    fun isRetry(): Boolean {
        LogUtil.d("isReGetVtkt() $resultCode $retryType ")

        if (resultCode == 310) {
            if (retryType == QrReadProcType.READ.state || retryType == QrReadProcType.PAY.state)
                return true
            else
                retryData = null
        }
        return false
    }

    /**
     * The dialog fields stand for pending dialogs: a non-null reference counts even if the dialog
     * was dismissed in onPause. readDialog is not checked.
     */
    fun isShowDialog(): Boolean {
        LogUtil.d("isShowDialog()")
        if (readErrorDialog != null) {
            LogUtil.d("readErrorDialog is showing")
            return true
        }
        if (qrReadConfirmInput != null) {
            LogUtil.d("qrReadConfirmInput is showing")
            return true
        }
        if (qrReadConfirm != null) {
            LogUtil.d("qrReadConfirm is showing")
            return true
        }

        if (pontaVirtualCardDialog != null) {
            LogUtil.d("ponta virtual card is showing")
            return true
        }

        return false
    }

    /**
     * Rebuilds each pending dialog from dialogData. The marker is nulled first and the show method
     * sets it again. Each check is independent, so more than one dialog can be rebuilt. If
     * dialogData is null, the marker is cleared and nothing is shown.
     */
    fun showQrReadDialog() {
        LogUtil.d("showQrReadDialog() ${this.dialogData}")

        if (readErrorDialog != null) {
            readErrorDialog = null
            dialogData?.let {
                onBarcodeView(false)
                showQrReadError(it.errorType)
            }
        }
        if (qrReadConfirmInput != null) {
            qrReadConfirmInput = null
            dialogData?.let {
                onBarcodeView(false)
                showQrReadConfirmInput(
                    it.storeName,
                    it.payment,
                    it.couponName,
                    it.isInvoicePay
                )
            }
        }
        if (qrReadConfirm != null) {
            qrReadConfirm = null
            dialogData?.let {
                onBarcodeView(false)
                showQrReadConfirm(
                    it.dialogType,
                    it.storeName,
                    it.payment,
                    it.couponName,
                    it.isInvoicePay,
                    it.handlingCharge,
                    it.billingDate
                )
            }
        }
    }

    /**
     * Only stores the state and flag; the work happens on the next onResume.
     */
    fun updateCurrentPageState(updateState: ChildUpdateState, couponNumFlg: String) {
        LogUtil.d("updateCurrentPageState() : ${updateState.status}")
        qrReadUpdateState = updateState.status
        couponNumGetFlg = couponNumFlg
    }

    /**
     * Returns whether the camera was started. From API 23 (M), camera access is a runtime
     * permission and goes through checkCameraPermissions. Below it, the camera starts directly.
     */
    fun startQrReadCamera(): Boolean {
        LogUtil.d("startQrReadCamera()")
        if (!lifecycle.shouldUpdate()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkCameraPermissions()
        } else {
            updateError(false)
            createCameraSource()
            return true
        }
    }

    /**
     * Reads the payment info cached from a scheme launch, unless the parent has shown an agreement
     * error. Returns true when a read was started, which lets onBarcodeView skip starting the
     * camera.
     */
    private fun hasExecuteQrReadFromScheme(): Boolean {
        LogUtil.d("hasExecuteQrReadFromScheme()")
        if (SchemePaymentInfoCacheHelper.existsPaymentInfo() && !isAgreementErrorShowed()) {
            qrRead(SchemePaymentInfoCacheHelper.paymentInfo)
            return true
        }
        return false
    }

    /**
     * Both finder frames get the same height: a dp constant times the display density, cut off by
     * toInt. For example, at density 2.625 every dp becomes 2.625 px.
     */
    private fun setFinderViewHeight() {

        // Uses the system display metrics, not this fragment's resources, for the density.
        val metrics = Resources.getSystem().displayMetrics
        if (resources.configuration.smallestScreenWidthDp >= TABLET7_SMALLEST_WIDTH_DP) {

            requireView().findViewById<FrameLayout>(R.id.camera_top_finder)?.layoutParams?.apply {
                height = (QrCodeDefinitionConstants.CAMERA_FINDER_HEIGHT_FOR_TABLET * metrics.density).toInt()
            }
            requireView().findViewById<FrameLayout>(R.id.camera_bottom_finder)?.layoutParams?.apply {
                height = (QrCodeDefinitionConstants.CAMERA_FINDER_HEIGHT_FOR_TABLET * metrics.density).toInt()
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.camera_top_finder)?.layoutParams?.apply {
                height = (QrCodeDefinitionConstants.CAMERA_FINDER_HEIGHT * metrics.density).toInt()
            }
            requireView().findViewById<FrameLayout>(R.id.camera_bottom_finder)?.layoutParams?.apply {
                height = (QrCodeDefinitionConstants.CAMERA_FINDER_HEIGHT * metrics.density).toInt()
            }
        }
    }

    /**
     * The progress dialog is dismissed and forgotten. The other dialogs are dismissed but keep
     * their references, so isShowDialog and showQrReadDialog can restore them on resume.
     */
    private fun dialogDismiss() {
        LogUtil.d("dialogDismiss()")
        if (readDialog != null) {
            readDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            readDialog = null
        }
        readErrorDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        // Before the input dialog is dismissed, the amount typed so far is read from its field and
        // saved into dialogData. showQrReadDialog then refills it, and the saved url, errorType
        // and dialogType are empty or -1. This happens only when the dialog is resumed and
        // dialogData exists.
        qrReadConfirmInput?.let {
            LogUtil.d("qrReadConfirmInput() isResumed ${it.isResumed}")
            if (it.isResumed) {
                dialogData?.let { data ->
                    val setStoreName = data.storeName ?: ""
                    val setInputPayment =
                        (it.requireView().findViewById<EditText>(R.id.qrReadPaymntAmt)).text.toString()
                    dialogData = DialogData(
                        "",
                        -1,
                        -1,
                        setStoreName,
                        setInputPayment,
                        data.couponName,
                        data.isInvoicePay,
                        data.handlingCharge,
                        data.billingDate
                    )
                }
                it.dismiss()
            }
        }

        qrReadConfirm?.let {
            LogUtil.d("qrReadConfirm() isResumed ${it.isResumed}")
            if (it.isResumed) {
                it.dismiss()
            }
        }
    }

    /**
     * Each error case saves its type in dialogData so the dialog can be rebuilt after a pause.
     * Dialog errors are non-cancelable and close only through OK. Panel errors replace the camera
     * area with the error layout. An errorType not listed here does nothing.
     */
    private fun showQrReadError(errorType: Int) {
        LogUtil.d("showQrCodeError errorType:$errorType")
        when (errorType) {
            // 読み取り対象外のコード
            QrCodeDefinitionConstants.ERROR_QR_READ -> {
                // The dialog is built and stored before the lifecycle check. When it cannot be
                // shown yet, the stored reference marks it pending and onResume rebuilds it
                // through showQrReadDialog.
                dialogData = DialogData("", QrCodeDefinitionConstants.ERROR_QR_READ, -1, "", "", "", "", -1, "")
                val builder = AlertDialog.Builder(appContext)
                builder.apply {
                    this.setCancelable(false)
                    // Reads that came from a scheme launch get the mini-service title and message,
                    // and camera reads get the ordinary ones.
                    if (SchemePaymentInfoCacheHelper.isReadPaymentRootScheme()) {
                        setTitle(this@QrReadFragment.getString(R.string.qr_read_error_dialog_mini_service_title))
                        setMessage(getText(R.string.qr_error_mini_service))
                    } else {
                        setTitle(getString(R.string.qr_read_error_dialog_title))
                        setMessage(getString(R.string.qr_read_error_dialog_message))
                    }
                    setPositiveButton(getString(R.string.qr_read_error_ok)) { di, _ ->
                        if (!CoreSupport.isFastDoubleClick()) {
                            // The OK button ignores fast repeated taps. A scheme read returns to
                            // the home tab, and a camera read restarts the camera. Both clear the
                            // scheme cache and the markers so no rebuild follows.
                            if (SchemePaymentInfoCacheHelper.isReadPaymentRootScheme()) {
                                moveToHomeTab()
                            } else {
                                createCameraSource()
                            }
                            SchemePaymentInfoCacheHelper.clear()
                            di.dismiss()
                            dialogData = null
                            readErrorDialog = null
                        }
                    }
                }
                readErrorDialog = builder.create()
                if (!lifecycle.shouldUpdate()) {
                    return
                }
                readErrorDialog?.show()
                updateError(false)
                WalletLogger.sendGaCxaDispLog(Screen.QR_INVALID_READ.screenName)
            }
            // スキーム経由の読み取りエラー
            QrCodeDefinitionConstants.ERROR_MINI_SERVICE_TIME_OUT -> {
                // This error always came from a scheme launch, so OK always leads to the home tab
                // rather than back to the camera.
                dialogData = DialogData("", QrCodeDefinitionConstants.ERROR_MINI_SERVICE_TIME_OUT, -1, "", "", "", "", -1, "")
                val builder = AlertDialog.Builder(appContext)
                builder.apply {
                    this.setCancelable(false)
                    setTitle(getString(R.string.qr_read_error_dialog_mini_service_title))
                    setMessage(getText(R.string.qr_error_mini_service))
                    setPositiveButton(getString(R.string.qr_read_error_ok)) { di, _ ->
                        if (!CoreSupport.isFastDoubleClick()) {
                            moveToHomeTab()
                            SchemePaymentInfoCacheHelper.clear()
                            di.dismiss()
                            dialogData = null
                            readErrorDialog = null
                        }
                    }
                }
                readErrorDialog = builder.create()
                if (!lifecycle.shouldUpdate()) {
                    return
                }
                readErrorDialog?.show()
                updateError(false)
            }
            // 対応していないQRコード
            QrCodeDefinitionConstants.ERROR_QR_PUBLIC -> {
                // Same handling as ERROR_QR_READ but with its own message for camera reads. No
                // display log is sent for it.
                dialogData = DialogData("", QrCodeDefinitionConstants.ERROR_QR_PUBLIC, -1, "", "", "", "", -1, "")
                val builder = AlertDialog.Builder(appContext)
                builder.apply {
                    this.setCancelable(false)
                    if (SchemePaymentInfoCacheHelper.isReadPaymentRootScheme()) {
                        setTitle(getString(R.string.qr_read_error_dialog_mini_service_title))
                        setMessage(getText(R.string.qr_error_mini_service))
                    } else {
                        setTitle(getString(R.string.qr_read_error_dialog_title))
                        setMessage(getText(R.string.qr_error_public))
                    }
                    setPositiveButton(getString(R.string.qr_read_error_ok)) { di, _ ->
                        if (!CoreSupport.isFastDoubleClick()) {
                            if (SchemePaymentInfoCacheHelper.isReadPaymentRootScheme()) {
                                moveToHomeTab()
                            } else {
                                createCameraSource()
                            }
                            SchemePaymentInfoCacheHelper.clear()
                            di.dismiss()
                            dialogData = null
                            readErrorDialog = null
                        }
                    }
                }
                readErrorDialog = builder.create()
                if (!lifecycle.shouldUpdate()) {
                    return
                }
                readErrorDialog?.show()
                updateError(false)
            }
            // カメラ権限なし
            QrCodeDefinitionConstants.ERROR_QR_NOT_PERMISSION_CAMERA -> {
                LogUtil.d("showQrReadError ERROR_QR_NOT_PERMISSION_CAMERA")
                // Hides the coupon areas and resets the scheme state before turning the camera
                // area into the permission panel.
                qrGetViewInfoPresenter.hideCouponArea()
                qrGetViewInfoPresenter.hideCouponBannerArea(qrGetViewInfoPresenter.doesCouponBannerExist())
                qrGetViewInfoPresenter.resetScheme()
                requireView().findViewById<LinearLayout>(R.id.qrReadArea).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.qrError).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.errorTxt).text =
                    getText(R.string.qr_read_parmission_error_message)

                requireView().findViewById<Button>(R.id.errorBtn).text =
                    getText(R.string.qr_read_parmission_button)
                requireView().findViewById<Button>(R.id.errorBtn).visibility = View.VISIBLE

                // Opens this app's system settings page, built from a package URI, so that the
                // user can grant the camera permission there.
                requireView().findViewById<Button>(R.id.errorBtn).setOnClickListener {
                    if (!CoreSupport.isFastDoubleClick()) {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", activity?.packageName, null)
                        startActivity(intent)
                        WalletLogger.sendGaCxaCategoryActionLog(
                            Category.QR_CLICK.categoryName,
                            Action.QR_CAMERA_PERMISSION_GIVE.actionName
                        )
                    }
                }

                updateError(true)
            }
            // 読み取り中またはダミー表示
            QrCodeDefinitionConstants.READING_CODE_OR_SHOW_DUMMY -> {
                LogUtil.d("showQrReadError READING_CODE_OR_SHOW_DUMMY")
                // A panel without a button that covers the camera area while data is refreshed or
                // the page is hidden.
                requireView().findViewById<Button>(R.id.errorBtn).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.errorTxt).text =
                    getText(R.string.qr_reading_or_show_dummy)
                updateError(true)
            }
        }
    }

    override fun showErrorLayout(errorType: Int) {
        LogUtil.d("showErrorLayout()")
        showQrReadError(errorType)
    }

    /**
     * start=true first tries a pending scheme read and then skips the camera. The preview is
     * started only if it is not already running, so a second call does not start it twice.
     * start=false always stops the preview.
     */
    override fun onBarcodeView(start: Boolean) {
        LogUtil.d("onBarcodeView() $start ${requireView().findViewById<CameraSourcePreview>(R.id.decoratedBarcodeView).isCameraResumed()}")
        if (start) {
            if (hasExecuteQrReadFromScheme()) {
                return
            }
            if (!requireView().findViewById<CameraSourcePreview>(R.id.decoratedBarcodeView).isCameraResumed()) {
                requireView().findViewById<CameraSourcePreview>(R.id.decoratedBarcodeView)
                    .start(cameraSource)
            }

            // Runs whenever the scheme read did not take over, including when the preview was
            // already running.
            FirebasePerformanceHelper.cancelQrTraces()
        } else {
            requireView().findViewById<CameraSourcePreview>(R.id.decoratedBarcodeView).stop()
        }
    }

    override fun getPayErrMsg(resId: Int): String {
        return getString(resId)
    }

    fun initShowPermissionDialogState() {
        isShowPermissionDialog = false
    }

    /**
     * The progress dialog goes up and the camera stops before the lookup. retryData keeps the code
     * so that a 310 retry can read it again. If the lifecycle check fails, the progress dialog is
     * taken down, the read is dropped, and retryData stays set.
     */
    fun qrRead(code: String) {
        showReadDialog(true)
        onBarcodeView(false)
        retryData = RetryData(code, "", "")
        if (!lifecycle.shouldUpdate()) {
            showReadDialog(false)
            return
        }
        scannedNumber = code
        // Resets the invoice check state before each new read, the same reset onResume does.
        qrReadPresenter.initializeInvoiceBarcodeCheck()
        qrReadPresenter.readQrCode(code)
    }

    /**
     * Saves the dialog's contents to dialogData before building it, so a pause can rebuild it with
     * the typed amount. OK moves to the confirm dialog as the input type, with no handling charge
     * or billing date. Close clears the retry and dialog data and restarts the camera.
     */
    private fun showQrReadConfirmInput(
        storeName: String?,
        payment: String = "",
        couponName: String = "",
        isInvoicePay: String
    ) {
        LogUtil.d("showQrReadConfirmInput() $storeName $payment $couponName")
        dialogData =
            DialogData("", -1, -1, storeName ?: "", payment, couponName, isInvoicePay, -1, "")
        qrReadConfirmInput = QrReadConfirmInputDialog().apply {
            callback = object : QrReadConfirmInputDialog.DialogListener {
                override fun onOk(inputPayment: String) {
                    LogUtil.d("onOk() $inputPayment")
                    showQrReadConfirm(
                        QrReadConfirmDialog.DialogType.DIALOG_TYPE_INPUT.type,
                        storeName,
                        inputPayment,
                        couponName,
                        isInvoicePay = isInvoicePay,
                        handlingCharge = null,
                        billingDate = null
                    )
                    qrReadConfirmInput = null

                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.QR_READ_INPUT_CLICK.categoryName,
                        Action.QR_READ_INPUT_OK.actionName
                    )
                }

                override fun onClose() {
                    LogUtil.d("onClose()")
                    qrReadConfirmInput = null
                    retryData = null
                    dialogData = null
                    createCameraSource()

                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.QR_READ_INPUT_CLICK.categoryName,
                        Action.QR_READ_INPUT_CLOSE.actionName
                    )
                }

                // Does nothing.
                override fun onCouponError() {
                }
            }
            // The store name is stored only when it is non-null. The amount and coupon name are
            // always stored, even when empty.
            val bundle = Bundle()
            storeName?.let { bundle.putString("store_name", storeName) }
            bundle.putString("paymnt", payment)
            bundle.putString("coupon_name", couponName)
            arguments = bundle
        }

        // When not allowed to show, the dialog stays built and marked, so the next resume rebuilds
        // it.
        if (!lifecycle.shouldUpdate()) {
            return
        }
        qrReadConfirmInput?.show(fragmentManager, "confirmInput")

        WalletLogger.sendGaCxaDispLog(Screen.QR_READ_INPUT.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_INPUT.screenName)
    }

    /**
     * Saves the contents to dialogData and then builds the confirm dialog. Confirming the amount
     * pays. Cancel returns to amount entry. Close cancels, sending a scheme read back through the
     * callback URL and a camera read back to the camera.
     */
    private fun showQrReadConfirm(
        dialogType: Int,
        storeName: String?,
        payment: String,
        couponName: String = "",
        isInvoicePay: String,
        handlingCharge: Int?,
        billingDate: String?
    ) {
        LogUtil.d("showQrReadConfirm() $dialogType $storeName $payment $couponName")
        dialogData = DialogData(
            "",
            -1,
            dialogType,
            storeName ?: "",
            payment,
            couponName,
            isInvoicePay,
            handlingCharge,
            billingDate
        )
        qrReadConfirm = QrReadConfirmDialog().apply {
            callback = object : QrReadConfirmDialog.DialogListener {
                override fun onAmountConfirm() {
                    LogUtil.d("onAmountConfirm() $storeName $payment $couponName")
                    // The amount and coupon id are saved first so that a PAY retry after result
                    // 310 can resend the same payment. An empty coupon id is used when no coupon
                    // is cached.
                    retryData = RetryData(
                        "",
                        payment,
                        PaymentInfoCacheHelper.getCoupon()?.cid ?: ""
                    )
                    qrReadPresenter.qrPay(payment, PaymentInfoCacheHelper.getCoupon()?.cid ?: "")
                    qrReadConfirm = null
                    dialogData = null
                }

                override fun onInputCancel() {
                    LogUtil.d("onInputCancel() $storeName $payment $couponName")
                    // Reopens amount entry with no amount filled in but with the same coupon and
                    // invoice flag.
                    showQrReadConfirmInput(storeName, couponName = couponName, isInvoicePay = isInvoicePay)
                    qrReadConfirm = null
                }

                // Does nothing.
                override fun onCouponError() {
                }

                override fun onClose() {
                    LogUtil.d("onClose()")
                    qrReadConfirm = null
                    retryData = null
                    dialogData = null
                    // A scheme read returns through a callback URL with the CANCELLED status. If
                    // no URL can be built, it goes to the home tab, and a camera read restarts the
                    // camera instead.
                    if (SchemePaymentInfoCacheHelper.isReadPaymentRootScheme()) {
                        val url =
                            SchemePaymentInfoCacheHelper.createCallBackUrl(SchemePaymentInfoCacheHelper.CallBackStatus.CANCELLED)
                        url?.let {
                            LogUtil.d("url $it")
                            moveToBrowserForResult(it)
                        } ?: moveToHomeTab()
                    } else {
                        createCameraSource()
                    }
                    SchemePaymentInfoCacheHelper.clear()

                    if (isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE) {
                        WalletLogger.sendGaCxaCategoryActionLog(
                            Category.INVOICE_PAY_READ_CONFIRM_CLICK.categoryName,
                            Action.INVOICE_PAY_READ_CONFIRM_CLOSE.actionName
                        )
                    } else {
                        WalletLogger.sendGaCxaCategoryActionLog(
                            Category.QR_READ_CONFIRM_CLICK.categoryName,
                            Action.QR_READ_CONFIRM_CLOSE.actionName
                        )
                    }
                }
            }
            val bundle = Bundle()
            bundle.putInt("dialog_type", dialogType)
            storeName?.let { bundle.putString("store_name", storeName) }
            bundle.putString("payment", payment)
            bundle.putString("coupon_name", couponName)
            
            // The barcode number, handling charge and billing date are passed only for invoice
            // payments, and the charge and date only when non-null.
            if (isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE) {
                bundle.putString("barcode_number", scannedNumber)
                handlingCharge?.let { bundle.putInt("handling_charge", it) }
                billingDate?.let { bundle.putString("billing_date", it) }
            }
            
            arguments = bundle
        }
        if (!lifecycle.shouldUpdate()) {
            return
        }
        qrReadConfirm?.show(fragmentManager, "confirm")

        // The screen log differs by kind: invoice, or a plain read with or without a coupon,
        // judged by whether couponName is empty.
        if (isInvoicePay == QrCodeDefinitionConstants.RESULT_IS_INVOICE_PAY_TRUE) {
            WalletLogger.sendGaCxaDispLog(Screen.INVOICE_PAY_READ_CONFIRM.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(Screen.INVOICE_PAY_READ_CONFIRM.screenName)
        } else {
            if (couponName.isEmpty()) {
                WalletLogger.sendGaCxaDispLog(Screen.QR_READ_CONFIRM_COPUON_NOT_SET.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_CONFIRM_COPUON_NOT_SET.screenName)
            } else {
                WalletLogger.sendGaCxaDispLog(Screen.QR_READ_CONFIRM_COPUON_SET.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_CONFIRM_COPUON_SET.screenName)
            }
        }
    }

    /**
     * Always shows exactly one of the error panel or the read area, never both.
     */
    private fun updateError(showFlag: Boolean) {
        LogUtil.d("updateError() $showFlag")
        if (showFlag) {
            requireView().findViewById<ConstraintLayout>(R.id.qrError).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.qrReadArea).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.qrError).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.qrReadArea).visibility = View.VISIBLE
        }
    }

    /**
     * The barcode area is 56% of the physical screen height. Dividing by density and multiplying
     * back cancels out, so a 2400 px screen gives 2400 × 0.56 = 1344 px. The layout params are
     * replaced, which also resets the width to WRAP_CONTENT.
     */
    private fun setBarcodeView() {
        LogUtil.d("setBarcodeView")
        val metrics = Resources.getSystem().displayMetrics

        val barcodeAreaPx =
            ((metrics.heightPixels * 0.56 / metrics.density) * metrics.density.toDouble())
        // Only logged here and does not affect the layout.
        val finderBottomWakuPx = (25 * metrics.density).toDouble()

        LogUtil.d("barcodeAreaPx $barcodeAreaPx")
        LogUtil.d("finderBottomWakuPx ${barcodeAreaPx - finderBottomWakuPx}")

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.height = barcodeAreaPx.toInt()
        requireView().findViewById<LinearLayout>(R.id.barcodeArea).layoutParams = params
    }

    /**
     * false dismisses the dialog and forgets it. true does nothing while a dialog already exists,
     * so repeated reads never stack progress dialogs.
     */
    override fun showReadDialog(show: Boolean) {
        LogUtil.d("showReadDialog() $show")
        if (!show) {
            readDialog?.dismiss()
            readDialog = null
            return
        }
        if (readDialog != null) return
        val builder = AlertDialog.Builder(appContext)
        val view = layoutInflater.inflate(R.layout.dialog_qr_read, null)

        readDialog = builder.create()
        readDialog?.apply {
            // A scheme read shows the inquiry message, and a camera read shows the plain progress
            // message.
            if (SchemePaymentInfoCacheHelper.isReadPaymentRootScheme()) {
                view.findViewById<TextView>(R.id.message).text =
                    getString(R.string.qr_read_progress_inquiry)
            } else {
                view.findViewById<TextView>(R.id.message).text = getString(R.string.qr_read_progress)
            }

            // Zero spacing around the custom view, and not cancelable, so it stays until
            // showReadDialog(false).
            setView(view, 0, 0, 0, 0)
            setCancelable(false)
            show()
        }
    }

    /**
     * Returns true only when the permission is already granted and the camera was started. If the
     * flag shows a result just came back, it shows the permission panel instead of asking again.
     * Otherwise it logs the screen and asks for the permission, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkCameraPermissions(): Boolean {
        LogUtil.d("checkCameraPermissions()")
        if (PermissionChecker.checkSelfPermission(
                appContext,
                Manifest.permission.CAMERA
            ) == PermissionChecker.PERMISSION_GRANTED
        ) {
            LogUtil.d("Camera permission dialog state is PERMISSION_GRANTED")
            updateError(false)
            createCameraSource()
            return true
        }
        if (isShowPermissionDialog) {
            LogUtil.d("Camera permission dialog showed already")
            showQrReadError(QrCodeDefinitionConstants.ERROR_QR_NOT_PERMISSION_CAMERA)
        } else {
            WalletLogger.sendGaCxaDispLog(Screen.QR_CAMERA_PERMISSION_DIALOG.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_CAMERA_PERMISSION_DIALOG.screenName)
            RequestPermissionHelper.requestCameraPermissions(this)
        }
        return false
    }

    /**
     * Casts the parent to QrFragment; any other parent makes the cast throw.
     */
    private fun moveToHomeTab() {
        (this.parentFragment as QrFragment).moveToHomeTab()
    }

    private fun isAgreementErrorShowed(): Boolean {
        return (this.parentFragment as QrFragment).isAgreementErrorShowed()
    }

    /**
     * When no activity can handle the URL, it falls back to the home tab.
     */
    private fun moveToBrowserForResult(url: String) {
        try {
            (this.parentFragment as QrFragment).moveBrowserForResult(url)
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("ActivityNotFoundException")
            moveToHomeTab()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 2 is handled, and any other code returns without changing state.
        LogUtil.d("onRequestPermissionsResult()")

        // カメラ権限の要求結果
        if (requestCode != 2) {
            return
        }

        // Counts as granted only when exactly one result came back and it is granted. Granting
        // starts the camera and shows the scheme coupon. Denial first tries a pending scheme read,
        // then shows the permission panel.
        if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("Camera permission dialog result is PERMISSION_GRANTED")
            updateError(false)
            createCameraSource()
            qrGetViewInfoPresenter.showSchemCoupon()
        } else {
            LogUtil.d("Camera permission dialog result is PERMISSION_DENIED")
            hasExecuteQrReadFromScheme()
            showQrReadError(QrCodeDefinitionConstants.ERROR_QR_NOT_PERMISSION_CAMERA)
        }
        // Set for either result so that the onResume that follows the system dialog takes its
        // permission branch and clears the flag.
        isShowPermissionDialog = true
    }

    /**
     * Builds the camera source and its barcode processor only once and reuses them after that.
     * Every call then starts the preview through onBarcodeView(true). If the activity is gone, no
     * source is built and the processor setup is skipped.
     */
    fun createCameraSource() {
        if (cameraSource == null) {
            cameraSource = activity?.let {
                CameraSource(it, requireView().findViewById<GraphicOverlay>(R.id.fireFaceOverlay))
            }
            cameraSource?.setMachineLearningFrameProcessor(
                BarcodeScanningProcessor().apply {
                    onSuccessListener = object : BarcodeScanningProcessor.OnSuccessListener {
                        override fun onSuccess(barcode: Barcode) {
                            // Ignores results that arrive after the preview was stopped, so one
                            // code is not handled twice.
                            if (!(requireView().findViewById<CameraSourcePreview>(
                                    R.id.decoratedBarcodeView
                                )).isCameraResumed()
                            ) {
                                return
                            }
                            // Stops the camera at once. displayValue is turned into a String with
                            // toString, so a null value becomes the text "null".
                            onBarcodeView(false)

                            //バーコード情報取得
                            val barcodeValue = barcode.displayValue.toString()

                            // When WalletCommon.isK1() is true, a long toast shows the code's
                            // length and value.
                            if (WalletCommon.isK1()) {
                                Toast.makeText(
                                    context, "バーコード読み取り完了\n" +
                                            "バーコード桁数:" + barcodeValue.length + "\n" + barcodeValue, Toast.LENGTH_LONG
                                ).show()
                            }

                            // Treated as an invoice only when the format is CODE_128 and the value
                            // passes isInvoiceBarcode. Other formats never take the invoice paths.
                            val invoiceFlg =
                                (barcode.format == Barcode.FORMAT_CODE_128 && barcodeValue.isInvoiceBarcode())

                            // Invoice payment counts as disabled when the control info lists this
                            // key. It is false when there is no control info.
                            val invoicePayDisabled = ControlUrlInfoHelper.getControlUrlInfo(
                                WalletApplication.getInstance()
                            )?.hasWhiteList("invoice_pay_disable_android") ?: false

                            // A disabled invoice gets the unreadable-code error. An invoice that
                            // fails validation restarts scanning after 10 ms. All other codes,
                            // including valid invoices, go to qrRead.
                            if (invoiceFlg && invoicePayDisabled) {
                                //請求書払いがメンテナンス中の場合
                                onBarcodeView(false)
                                showErrorLayout(QrCodeDefinitionConstants.ERROR_QR_READ)
                                return
                            } else if (invoiceFlg && !qrReadPresenter.isSuccessValidationCheck(
                                    barcodeValue
                                )
                            ) {
                                // 検証に失敗したら少し待って読み取りをやり直す
                                readBarcodeHandler.postDelayed({
                                    // Stops and restarts the preview. The source already exists,
                                    // so createCameraSource only starts scanning again.
                                    onBarcodeView(false)
                                    createCameraSource()
                                }, 10L)
                                return
                            }
                            else {
                                qrRead(barcodeValue)
                            }
                        }
                    }
                }
            )
        }
        onBarcodeView(true)
    }

    /**
     * errorType is -1 for confirm dialogs, and dialogType is -1 for errors and amount entry. url
     * is empty in every place this class builds one.
     */
    private data class DialogData(
        val url: String,
        val errorType: Int,
        val dialogType: Int,
        val storeName: String,
        val payment: String,
        val couponName: String,
        val isInvoicePay: String,
        val handlingCharge: Int?,
        val billingDate: String?
    )

    /**
     * qrcode is filled for READ retries by qrRead. payment and couponId are filled for PAY retries
     * by onAmountConfirm, and the unused fields are empty.
     */
    private data class RetryData(val qrcode: String, val payment: String, val couponId: String)
}
