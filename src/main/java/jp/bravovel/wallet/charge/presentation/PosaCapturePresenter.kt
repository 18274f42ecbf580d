/*
 * Drives the POSA reading screen. start() checks camera permission and then either begins capture
 * or shows a permission dialog. Granting permission or pressing OK on the error dialog calls
 * start() again. A read result stops capture and is validated, then leads to the WebView or to an
 * error dialog on the main thread.
 */
package jp.bravovel.wallet.charge.presentation

import android.os.Build
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.StrUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PosaCapturePresenter(private val posaCaptureView: PosaCaptureContract.View) : PosaCaptureContract.Presenter, CoroutineScope {
    /**
     * This is the parent of every coroutine launched here, so cancelling it in onDestroy drops any
     * UI calls still queued for a destroyed view.
     */
    private val job: Job

    init {
        // Registers this presenter with the view, so view callbacks can reach it as soon as
        // construction finishes.
        posaCaptureView.presenter = this
        job = Job()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun start() {
        LogUtil.d("start()")
        // カメラ設定ダイアログ、読み取りエラーメッセージ、の診断ダイアログが表示されている場合は、ダイアログ表示前に戻って処理を実行する必要があるため、表示中はreturn
        if (posaCaptureView.isDialogShown()) {
            // Capture is not restarted while a dialog is open. The error dialog's OK handler calls
            // start() again once the user dismisses it.
            return
        }
        if (isEnabledCameraPermission()) {
            posaCaptureView.startCapture()
        } else if (posaCaptureView.shouldShowCameraSettingDialog()) {
            posaCaptureView.showCameraSettingDialog()
        } else {
            posaCaptureView.showRequestCameraPermissionDialog()
        }
    }

    override fun stop() {
        LogUtil.d("stop()")
        posaCaptureView.stopCapture()
    }

    override fun onDestroy() {
        LogUtil.d("onDestroy()")

        // CoroutineScope実行中の場合は必ずキャンセル
        job.cancel()
    }

    override fun onCaptureComplete(posaCode: String?) {
        LogUtil.d("onCaptureComplete($posaCode)")
        // Capture is stopped first so that no further reads arrive while this result is handled. A
        // null or invalid code goes to the error dialog.
        posaCaptureView.stopCapture() // カメラのバーコード読み取りを停止

        if (posaCode != null && StrUtil.isValidPosaCode(posaCode)) {
            // 読み取ったPOSA番号が有効な場合、画面遷移ー相当の処理を実行
            launch(Dispatchers.Main) {
                // Dispatchers.Main replaces the Default dispatcher but keeps the Job, so the view
                // is updated on the UI thread.
                posaCaptureView.callWebViewForPosa(posaCode)
            }
        } else {
            launch(Dispatchers.Main) {
                posaCaptureView.showCaptureErrorDialog()
            }
        }
    }

    override fun onPermissionRationaleCancelSelected() {
        posaCaptureView.closeActivity()
    }

    override fun onPermissionRationaleSettingSelected() {
        posaCaptureView.moveToAppSetting()
    }

    override fun onOpenCameraErrorClick() {
        posaCaptureView.closeActivity()
    }

    override fun onCaptureErrorClick() {
        start()
    }

    override fun onPermissionGranted() {
        start()
    }

    override fun onPermissionDenied() {
        posaCaptureView.closeActivity()
    }

    /**
     * カメラの権限が許可されているかを判定する。端末のOS ver.23未満の場合、アプリの権限設定で許可済みとなるためtrueを返す。
     * @return 権限が許可の状態の場合はtrue 、それ以外はfalse。
     */
    private fun isEnabledCameraPermission(): Boolean {
        // Below API 23, permissions are granted at install time.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        } else {
            return posaCaptureView.hasCameraPermission()
        }
    }
}
