/*
 * Shows a live camera barcode scanner and hands the decoded text back to the calling screen as the
 * "PontaRelation" extra with RESULT_OK. The activity is the View half of a presenter contract.
 * onCreate builds the presenter; onResume, onPause and onDestroy forward to its start, stop and
 * onDestroy. The presenter then calls back into this class to check camera permission, show
 * dialogs, toggle the progress overlay and start or stop capture. Each decoded barcode and each
 * permission answer goes to the presenter, which decides whether to return, retry or show an
 * error.
 */
package jp.bravovel.wallet.ui.pontarelation

import android.Manifest
import android.app.Activity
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
import android.widget.Button
import android.widget.RelativeLayout

import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.Size

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.common.WalletConstants
import jp.bravovel.wallet.presentation.pontarelation.PontaRelationCaptureContract
import jp.bravovel.wallet.presentation.pontarelation.PontaRelationCapturePresenter
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.RequestPermissionHelper
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletCompoundBarcodeView
import jp.bravovel.wallet.view.WalletToolBar

class PontaRelationCaptureActivity : BaseActivity(), PontaRelationCaptureContract.View {
    override lateinit var presenter: PontaRelationCaptureContract.Presenter
    /**
     * Set only by showNoTitleAlertDialog, so isDialogShown reflects the camera-settings dialog and
     * never the capture error dialog.
     */
    private var activeDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ponta_relation_capture)

        WalletToolBarPresetComposable.setActionBarCloseAndTitle(
            findViewById<WalletToolBar>(R.id.toolbar),
            getString(R.string.ponta_capture_action_bar_title),
            object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    finish()
                }
            }
        )

        // Leaving through the cancel button or the toolbar close icon finishes without calling
        // setResult, so the caller receives Android's default RESULT_CANCELED.
        findViewById<Button>(R.id.ponta_relation_cancel_button).setOnClickListener {
            closeActivity()
        }

        val compoundView = findViewById<WalletCompoundBarcodeView>(R.id.barcodeView)
        compoundView.statusView.visibility = View.GONE

        val displayMetrics = DisplayMetrics()
        // If windowManager or its display is null, displayMetrics keeps widthPixels at 0 and the
        // framing size below becomes 0 by 0.
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        // The framing rectangle spans the full screen width and is four fifths as tall, using
        // integer division. For example, a width of 1080 gives 1080 * 4 / 5 = 864, so the
        // rectangle is 1080 by 864.
        val rectScale = (screenWidth * 4)/5

        val framingRectSize = Size(screenWidth, rectScale)
        findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).barcodeView.run {
            this.framingRectSize = framingRectSize
        }

        // The overlay starts hidden; only the presenter shows it again through
        // updateProgressVisibility.
        updateProgressVisibility(false)

        // Created last in onCreate because the lateinit presenter must exist before onResume calls
        // presenter.start.
        presenter = PontaRelationCapturePresenter(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        // The presenter is released before super.onDestroy, while the activity is still fully
        // alive.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun closeActivity() {
        finish()
    }

    override fun moveToAppSetting() {
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI opens this app's own details page in system settings, where the user can
        // grant the camera permission by hand.
        settingsIntent.data = Uri.fromParts("package", packageName, null)
        startActivity(settingsIntent)
    }

    override fun startCapture() {
        // The camera preview is resumed before decoding is armed, so the callback below only runs
        // on a live preview.
        findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).resume()
        // decodeContinuous keeps calling barcodeResult for every barcode it decodes until
        // stopDecoding runs, so the presenter may receive several results in a row.
        findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(barcodeResult: BarcodeResult) {
                LogUtil.d("Pontaカード読み取り: $barcodeResult")
                val barcodeStr = barcodeResult.text
                presenter.onCaptureComplete(barcodeStr)
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
            }
        })
        RequestPermissionHelper.reset(this, Manifest.permission.CAMERA)
    }

    override fun stopCapture() {
        findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).pause()
        // The preview is paused first and decoding stopped second; stopDecoding clears the
        // callback installed in startCapture.
        findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).barcodeView.stopDecoding()
    }

    override fun backToWebView(pontaId: String) {
        // The caller must read the scanned ID under the key "PontaRelation".
        val resultIntent = Intent().putExtra("PontaRelation", pontaId)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun updateProgressVisibility(isVisible: Boolean) {
        val layout = findViewById<RelativeLayout>(R.id.progress_layout)
        layout.visibility = getViewVisibility(isVisible)
    }

    override fun isDialogShown(): Boolean {
        // Returns false when no dialog has been created yet.
        return activeDialog?.isShowing ?: false
    }

    override fun showCameraSettingDialog() {
        // Cancel is the negative button and Settings the positive one. Both share one listener,
        // which tells them apart by the which code.
        showNoTitleAlertDialog(getString(R.string.permission_dialog_message_camera_setting),
                getString(R.string.permission_dialog_button_cancel),
                getString(R.string.permission_dialog_button_setting),
                DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_NEGATIVE -> {
                            LogUtil.d("パーミッションの許可が必要な説明のダイアログ: [キャンセル]押下.")
                            presenter.onPermissionRationaleCancelSelected()
                        }
                        DialogInterface.BUTTON_POSITIVE -> {
                            LogUtil.d("パーミッションの許可が必要な説明のダイアログ: [設定]押下.")
                            presenter.onPermissionRationaleSettingSelected()
                        }
                    }
                }
        )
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
        // This dialog is not stored in activeDialog and keeps the default cancelable setting, so
        // dismissing it with Back never reaches presenter.onCaptureErrorClick.
        AlertDialog.Builder(this)
                .setTitle(R.string.ponta_capture_error_dialog_title)
                .setMessage(R.string.ponta_capture_read_error)
                .setPositiveButton(R.string.dialog_ok,
                        DialogInterface.OnClickListener { _, _ ->
                            presenter.onCaptureErrorClick()
                        }).show()
    }

    /**
     * negativeText defaults to an empty string, which gives a cancel button with no label.
     */
    private fun showNoTitleAlertDialog(
        message: String,
        negativeText: String = "",
        positiveText: String,
        dialogClickListener: DialogInterface.OnClickListener
    ) {
        // Because setCancelable(false) is set, the dialog can only be closed with one of its two
        // buttons, so the listener always receives a choice.
        activeDialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(negativeText, dialogClickListener)
                .setPositiveButton(positiveText, dialogClickListener)
                .setCancelable(false)
                .create()
                .apply {
                    // The no-title feature is requested after create but before show, because
                    // window features must be requested before the dialog's content is installed
                    // on first show.
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    show()
                }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for any request code other than REQUEST_CAMERA are ignored.
        when (requestCode) {
            // カメラパーミッション要求のリクエストコード
            WalletConstants.REQUEST_CAMERA -> {
                // Only the first entry is checked. An empty grantResults array, which Android
                // returns when the request is interrupted, is handled as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // フルパーミッションリクエストダイアログで「許可」を押した場合
                    LogUtil.d("パーミッション要求: [許可]を押下.")
                    presenter.onPermissionGranted()
                } else {
                    // フルパーミッションリクエストダイアログで「許可しない」を押した場合
                    LogUtil.d("パーミッション要求: [許可しない]を押下.")
                    presenter.onPermissionDenied()
                }
            }
        }
    }

    /**
     * GONE is used instead of INVISIBLE, so the hidden progress layout takes no space.
     */
    private fun getViewVisibility(visible: Boolean): Int =
            if (visible) View.VISIBLE else View.GONE
}
