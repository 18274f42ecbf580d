/*
 * Hosts a barcode scanner for a mini app and manages the camera permission around it. onCreate
 * sets up the presenter, the toolbar, the cancel button and a CaptureManager bound to the scanner
 * view, then starts decoding. The lifecycle callbacks pass pause, destroy and save-state on to
 * CaptureManager. onResume resumes the camera only when permission is held; otherwise it shows a
 * settings dialog or asks for the permission. Permission results and dialog button choices go to
 * the presenter, which calls back through startAppSetting and finishMiniAppScanner.
 */
package jp.bravovel.wallet.ui.miniapp

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.WalletConstants
import jp.bravovel.wallet.presentation.miniapp.MiniAppScannerContract
import jp.bravovel.wallet.presentation.miniapp.MiniAppScannerPresenter
import jp.bravovel.wallet.util.RequestPermissionHelper
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar

class MiniAppScannerActivity : AppCompatActivity(), MiniAppScannerContract.View {

    /**
     * Assigned in onCreate; reading it earlier throws an uninitialized-property exception.
     */
    override lateinit var presenter: MiniAppScannerContract.Presenter
    private lateinit var captureManager: CaptureManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mini_app_scanner)

        // Created before anything can call it, since permission results and dialog clicks are
        // forwarded here.
        presenter = MiniAppScannerPresenter(this)

        initToolBar()

        findViewById<Button>(R.id.miniAppScannerCancelButton).setOnClickListener {
            finish()
        }

        // initializeFromIntent reads scan options from the launching intent and any saved state,
        // and it runs before decode() begins scanning for a barcode.
        captureManager = CaptureManager(this, findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView))
        captureManager.initializeFromIntent(intent, savedInstanceState)
        captureManager.decode()
    }

    override fun onResume() {
        super.onResume()
        // While the settings dialog is on screen, onResume does nothing, so a second dialog or
        // request is not started on top of it.
        if (!isDialogShown()) {
            if (isEnabledCameraPermission()) {
                captureManager.onResume()
            } else {
                // RequestPermissionHelper decides the branch: one shows the in-app dialog that
                // leads to settings, the other asks the system for the permission.
                if (shouldShowCameraSettingDialog()) {
                    showCameraSettingDialog()
                } else {
                    showRequestCameraPermissionDialog()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        captureManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureManager.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The scanner view handles the key first; the activity's default handling runs only when
        // the scanner view returns false.
        return findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            WalletConstants.REQUEST_CAMERA -> {
                // Counts as granted only when exactly one result came back and it is
                // PERMISSION_GRANTED, so an empty results array is treated as denied.
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.onPermissionGranted()
                } else {
                    presenter.onPermissionDenied()
                }
                return
            }
            else -> {
                // 想定外のrequestCodeは処理しない
            }
        }
    }

    /**
     * Kept so that isDialogShown can tell whether the settings dialog is visible; it stays null
     * until showCameraSettingDialog first runs.
     */
    private var permissionDialog: AlertDialog? = null

    private fun isDialogShown(): Boolean {
        return permissionDialog?.isShowing ?: false
    }

    private fun showCameraSettingDialog() {
        val message = getString(R.string.permission_dialog_message_camera_setting)
        val cancelString = getString(R.string.permission_dialog_button_cancel)
        val okString = getString(R.string.permission_dialog_button_setting)
        // Each call builds a new dialog and replaces the stored reference; one listener sends the
        // positive button to the settings path and the negative button to cancel.
        permissionDialog = createNoTitleAlertDialog(message = message, negativeText = cancelString, positiveText = okString, dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when(which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    presenter.onPermissionRationaleSettingSelected()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    presenter.onPermissionRationaleCancelSelected()
                }
            }
        })
        permissionDialog?.show()
    }

    private fun showRequestCameraPermissionDialog() {
        RequestPermissionHelper.requestCameraPermissions(this)
    }

    override fun startAppSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI opens the system settings on this app's own details page, where the
        // camera permission can be turned on.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    override fun finishMiniAppScanner() {
        finish()
    }

    private fun hasCameraPermission(): Boolean  {
        return RequestPermissionHelper.checkSelfCameraPermission(this)
    }

    private fun shouldShowCameraSettingDialog(): Boolean {
        return RequestPermissionHelper.shouldShowCameraSettingDialog(this)
    }

    private fun isEnabledCameraPermission(): Boolean {
        // Below Android 6.0 (API 23), permissions are granted at install time, so the camera
        // counts as enabled without a runtime check.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else hasCameraPermission()
    }

    /**
     * タイトル消去
     */
    private fun createNoTitleAlertDialog(message: String,
                                         negativeText: String = "",
                                         positiveText: String,
                                         dialogClickListener: DialogInterface.OnClickListener): AlertDialog {
        // Not cancelable, so the back key and outside touches do not dismiss it, and the user has
        // to pick one of the buttons.
        return AlertDialog.Builder(this).setMessage(message)
                .setNegativeButton(negativeText, dialogClickListener)
                .setPositiveButton(positiveText, dialogClickListener)
                .setCancelable(false)
                .create()
                .apply {
                    // Requested on the created dialog before show(), because a window feature
                    // cannot be added after its content is set up.
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                }
    }

    /**
     * ツールバー初期化
     */
    private fun initToolBar() {
        (findViewById<View>(R.id.toolbar) as WalletToolBar?)?.let {
            // Runs only when the layout contains a toolbar; its close icon finishes the scanner,
            // as the cancel button does.
            WalletToolBarPresetComposable.setActionBarClose(it, object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    finish()
                }
            })
        }
    }
}
