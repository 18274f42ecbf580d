/*
 * Runs the capture screen's flow through its view. start first checks for an open dialog, then
 * either begins capture or asks for camera permission. Dialog callbacks either close the screen,
 * open app settings or call start again. A captured barcode stops capture and is checked before it
 * goes back to the web view. The coroutine scope rests on a Job that onDestroy cancels.
 */
package jp.bravovel.wallet.presentation.pontarelation

import android.os.Build
import jp.bravovel.wallet.util.LogUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class PontaRelationCapturePresenter(
        private val view: PontaRelationCaptureContract.View) : PontaRelationCaptureContract.Presenter, CoroutineScope {

    private val job: Job

    init {
        view.presenter = this
        job = Job()
    }

    override fun onCaptureComplete(barcode: String?) {
        view.stopCapture()
        if (barcode != null) {
            // PontaIDの検証
            if (barcode.length != 15) {
                view.showCaptureErrorDialog()
                return
            }

            LogUtil.d("onCaptureComplete : PontaID = $barcode")
            view.backToWebView(barcode)
        } else {
            view.startCapture()
        }
    }

    override fun onPermissionRationaleCancelSelected() {
        view.closeActivity()
    }

    override fun onPermissionRationaleSettingSelected() {
        view.moveToAppSetting()
    }

    override fun onOpenCameraErrorClick() {
        view.closeActivity()
    }

    override fun onCaptureErrorClick() {
        start()
    }

    override fun onPermissionGranted() {
        start()
    }

    override fun onPermissionDenied() {
        view.closeActivity()
    }


    override fun start() {
        LogUtil.d("start()")

        // Returning here keeps start from beginning capture or stacking a second dialog while one
        // is already shown.
        if (view.isDialogShown()) {
            return
        }

        if (isEnabledCameraPermission()) {
            view.startCapture()
            return
        }

        if (view.shouldShowCameraSettingDialog()) {
            view.showCameraSettingDialog()
        } else {
            view.showRequestCameraPermissionDialog()
        }
    }

    override fun stop() {
        LogUtil.d("stop()")
        view.stopCapture()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        job.cancel()
    }

    private fun isEnabledCameraPermission(): Boolean {
        // Below Android M there are no runtime permissions, so permission counts as held without
        // asking the view.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            view.hasCameraPermission()
        }
    }
}
