/*
 * Scans a POSA code with the camera and opens the charge web page with it, acting as the View half
 * of PosaCaptureContract. The activity sizes the scan frame and forwards lifecycle events to the
 * presenter: onResume goes to start, onPause to stop, and onDestroy to onDestroy. Permission
 * results and dialog button presses go to the presenter too. The presenter in turn drives this
 * class: starting or stopping decoding, asking for camera permission, showing dialogs, opening app
 * settings or closing the screen. Every dialog goes through showNoTitleAlertDialog, which records
 * it in activeDialog so isDialogShown can report on it.
 */
package jp.bravovel.wallet.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.Size
import jp.bravovel.wallet.R
import jp.bravovel.wallet.charge.presentation.PosaCaptureContract
import jp.bravovel.wallet.charge.presentation.PosaCapturePresenter
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.RequestPermissionHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.view.WalletCompoundBarcodeView
import jp.bravovel.wallet.view.WalletToolBar
import kotlinx.android.synthetic.main.activity_posa_capture.*

class PosaCaptureActivity : BaseActivity(), PosaCaptureContract.View {

    // Lateinit and never assigned in this class, so it must be set before onResume calls start, or
    // accessing it throws.
    override lateinit var presenter: PosaCaptureContract.Presenter
    // Holds only the most recently created dialog; each new dialog overwrites it.
    private var activeDialog: AlertDialog? = null

    // Not saved in the instance state, so the display log is sent once per activity instance,
    // again after recreation, and not on later resumes.
    private var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posa_capture)
        // ツールバーの初期化
        initToolBar()

        // 読み取り枠サイズの修正をおこなう
        val barcodeView = barcodeView as WalletCompoundBarcodeView
        (barcodeView.statusView).visibility = View.GONE
        val displaySize = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaySize)
        // The frame spans the full screen width and is four fifths as tall, using integer math:
        // width 1080 gives 1080 × 4 / 5 = 864, so 1080 × 864.
        val scanSize = Size(displaySize.widthPixels, displaySize.widthPixels * 4 / 5)
        barcodeView.barcodeView.framingRectSize = scanSize
        textViewGuide.setOnClickListener {
            callWebView(getString(R.string.posa_guide_url))
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "POSA_ExplainPage", null)
        }
        textViewInput.setOnClickListener {
            callWebView(getString(R.string.charge_awccard_url))
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "POSA_Code_NotExist", null)
        }
        // Built with this activity as its view; the returned instance is not stored by this line.
        PosaCapturePresenter(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the settings screen that
        // moveToAppSetting opens.
        presenter.start()

        if (firstLoad) {
            WalletLogger.sendGaCxaDispLog("POSA_Camera")
            firstLoad = false
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        // Notifies the presenter before super.onDestroy, while the activity is still intact.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 2 is routed to the presenter; results for any other code are ignored.
        if (requestCode == 2) {
            // Exactly one result must be present and granted. An empty result array, which an
            // interrupted request produces, falls to the denied branch.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.d("パーミッション要求: [許可]を押下.")
                presenter.onPermissionGranted()
            } else {
                LogUtil.d("パーミッション要求: [許可しない]を押下.")
                presenter.onPermissionDenied()
            }
        }
    }

    override fun showCameraSettingDialog() {
        val message = getString(R.string.permission_dialog_message_camera_setting)
        val negative = getString(R.string.permission_dialog_button_cancel)
        val positive = getString(R.string.permission_dialog_button_setting)
        // One listener serves both buttons and tells them apart by which. The dialog is not
        // cancelable, so one of these buttons is the only way to close it.
        showNoTitleAlertDialog(message, negative, positive, DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    LogUtil.d("パーミッションの許可が必要な説明のダイアログ: [設定]押下.")
                    presenter.onPermissionRationaleSettingSelected()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    LogUtil.d("パーミッションの許可が必要な説明のダイアログ: [キャンセル]押下.")
                    presenter.onPermissionRationaleCancelSelected()
                }
            }
        })
    }

    override fun moveToAppSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI built from this app's packageName makes the settings screen open on this
        // app's own details page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    override fun closeActivity() {
        finish()
    }

    override fun startCapture() {
        val barcodeView = barcodeView as WalletCompoundBarcodeView
        // The camera is resumed before decoding starts. decodeContinuous keeps calling
        // barcodeResult for each decode until stopDecoding, so onCaptureComplete may be called
        // more than once.
        barcodeView.resume()

        barcodeView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult) {
                val posaCode = result.text
                presenter.onCaptureComplete(posaCode)
            }

            // Candidate result points are not used.
            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
        })

        RequestPermissionHelper.reset(this, Manifest.permission.CAMERA)
    }

    override fun stopCapture() {
        val barcodeView = barcodeView as WalletCompoundBarcodeView
        barcodeView.pause()
        // Pauses the camera and also stops decoding, so no further barcode results reach the
        // presenter.
        barcodeView.barcodeView.stopDecoding()
    }

    override fun callWebViewForPosa(posaCode: String) {
        // The code is passed both directly and in this map under POSA_CODE, together with the same
        // charge URL, to the token callback that handles the redirect.
        val parameter = HashMap<String, String>()
        parameter["POSA_CODE"] = posaCode
        val url = getString(R.string.charge_awccard_url)
        WalletUtil.callWebViewForPosa(this, url, posaCode, GetAstTokenCallbackWithRedirect(this, url, parameter))
        WalletLogger.sendGaCxaCategoryActionLog("Browse", "POSA_Code_Exist", null)
    }

    override fun showRequestCameraPermissionDialog() {
        RequestPermissionHelper.requestCameraPermissions(this)
    }

    override fun hasCameraPermission(): Boolean {
        return RequestPermissionHelper.checkSelfCameraPermission(this)
    }

    override fun shouldShowCameraSettingDialog(): Boolean {
        return RequestPermissionHelper.shouldShowCameraSettingDialog(this)
    }

    override fun showCaptureErrorDialog() {
        val message = getString(R.string.permission_dialog_message_qr_code_capture_error)
        val positive = getString(android.R.string.ok)
        // Only the OK button is given text; its listener dismisses the dialog first and then lets
        // the presenter react.
        showNoTitleAlertDialog(message, positiveText = positive, dialogClickListener = DialogInterface.OnClickListener { dialog, _ ->
            LogUtil.d("読み取り失敗ダイアログ: [OK]押下.")
            dialog.dismiss()
            presenter.onCaptureErrorClick()
        })
    }

    override fun isDialogShown(): Boolean {
        // Reflects only the dialog held in activeDialog, meaning the latest one created by
        // showNoTitleAlertDialog.
        return (activeDialog != null
                && activeDialog!!.isShowing)
    }

    private fun initToolBar() {
        findViewById<WalletToolBar>(R.id.toolbar)?.let {
            // The close icon finishes the activity directly, without going through the presenter.
            WalletToolBarPresetComposable.setActionBarCloseAndTitle(it,getString(R.string.posa_action_bar_title)) { finish() }
        }
    }

    private fun callWebView(url: String) {
        // Unlike callWebViewForPosa, this passes no extra parameters to the token callback.
        WalletUtil.callWebView(this, url, GetAstTokenCallbackWithRedirect(this, url))
    }

    private fun showNoTitleAlertDialog(message: String, negativeText: String = "", positiveText: String, dialogClickListener: DialogInterface.OnClickListener) {
        val alertDialog = AlertDialog.Builder(this)
        // Storing the dialog here replaces any earlier reference. setCancelable(false) blocks
        // closing it with back or an outside tap.
        activeDialog = alertDialog!!
            .setMessage(message)
            .setNegativeButton(negativeText, dialogClickListener)
            .setPositiveButton(positiveText, dialogClickListener)
            .setCancelable(false)
            .create()
        activeDialog?.apply {
            // The no-title feature has to be requested before show, because window features cannot
            // be changed once the dialog's content is installed.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.show()
        }
    }


}
