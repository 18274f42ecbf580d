/*
 * Runs the camera QR reading screen of the remittance flow: it checks camera permission, decodes
 * one QR code at a time with the barcode view and passes the text to RemitQrReaderPresenter. The
 * presenter calls back through the contract methods to toggle the progress layout, show an error
 * dialog or open the transfer web view. onCreate must run first, because it creates the presenter
 * and sizes the scan frame. onResume then either starts scanning or, when the presenter reports
 * VTKT result code 310, sends the last scanned text again. The last dialog built is kept in a
 * field, so start() can skip scanning while that dialog is on screen.
 */
package jp.bravovel.wallet.remittance.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.Size
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.remittance.presenter.RemitQrReaderPresenter
import jp.bravovel.wallet.remittance.presenter.contract.RemitQrReaderContract
import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.view.WalletCompoundBarcodeView
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * 送金FLOW QR読み取り画面
 */
class RemitQrReaderActivity : BaseActivity(), RemitQrReaderContract {
    /**
     * Application context, used both for the presenter and for building the web view intent.
     */
    private lateinit var appContext: Context

    /**
     * Latest dialog built by showNoTitleAlertDialog, which isDialogShown checks.
     */
    private var mAlertDialog: AlertDialog? = null
    /**
     * Text of the last decoded QR code, kept so onResume can send it to the presenter again.
     */
    private var textParam = ""
    private lateinit var remitQrReaderPresenter: RemitQrReaderPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remit_qr_reader)

        val barcodeView = findViewById<WalletCompoundBarcodeView>(R.id.remitBarcodeView)

        // バーコードリーダーViewの画面下部に表示される文言を非表示にする
        barcodeView.statusView.visibility = View.GONE

        // The presenter is created here and used in onResume and onPause, so it must exist before
        // those run.
        appContext = applicationContext
        remitQrReaderPresenter = RemitQrReaderPresenter(this, appContext)

        val metrics = DisplayMetrics()
        this.windowManager?.defaultDisplay?.getMetrics(metrics)
        val width = metrics.widthPixels
        // The scan frame is as wide as the screen and four fifths as tall, so a 1080 px wide
        // display gives a 1080 x 864 frame.
        val height = width * 4 / 5
        val displaySize = Size(width, height)
        barcodeView.barcodeView.framingRectSize = displaySize

        initToolBar()
    }

    override fun onResume() {
        super.onResume()
        remitQrReaderPresenter.onResume()
        WalletLogger.sendGaCxaDispLog(Screen.PREPAID_PAYOUT_QR.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(Screen.PREPAID_PAYOUT_QR.screenName)

        // VTKTチェックの返戻コードが「310」の場合、QRコードの読み取り処理を再実行する
        if (remitQrReaderPresenter.getVtktResultCode() == 310) {
            remitQrReaderPresenter.readQrCode(textParam)
        } else {
            start()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing the camera and stopping decoding keeps the single-shot callback from firing
        // while the screen is hidden. onResume starts it again.
        findViewById<WalletCompoundBarcodeView>(R.id.remitBarcodeView).pause()
        findViewById<WalletCompoundBarcodeView>(R.id.remitBarcodeView).barcodeView.stopDecoding()
        remitQrReaderPresenter.onPause()
    }

    override fun showProgress(isVisible: Boolean) {
        findViewById<RelativeLayout>(R.id.progress_layout)?.let {
            val visibility = if (isVisible) View.VISIBLE else View.GONE
            it.visibility = visibility
        }
    }

    /**
     * Passes this activity and the result code to VTKTHelper and returns its answer unchanged.
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() $this")
        return VTKTHelper.isVTKTEnabled(
            this,
            resultCode
        )
    }

    override fun showError(errorType: Int) {
        WalletLogger.sendGaCxaDispLog(Screen.PREPAID_PAYOUT_QR_ERROR.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(Screen.PREPAID_PAYOUT_QR_ERROR.screenName)
        // The generic one-time-code error texts are the default. Only ERROR_408 swaps in the
        // timeout texts.
        var message =
            getString(R.string.money_transfer_onetime_code_error_message)
        var buttonLabel =
            getString(R.string.money_transfer_onetime_code_error_btn)
        
        when (errorType) {
            ErrorType.ERROR_408 -> {
                message =
                    getString(R.string.money_transfer_onetime_code_timeout_error_message)
                buttonLabel =
                    getString(R.string.money_transfer_onetime_code_timeout_error_btn)
            }
        }

        // The positive button starts a new single decode. No negative text is passed, so the
        // default one is used.
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                setDecodeBarcode()
            }
        }
        showNoTitleAlertDialog(message, positiveText = buttonLabel, dialogClickListener = dialogClickListener)
    }

    override fun showLatteView(checkRemittanceOneTimeCodeInfo: CheckRemittanceOneTimeCodeInfo) {
        LogUtil.d("showLatteView")

        // The query string from makeParam is appended to the transfer_set_url resource to form the
        // full URL.
        val param = makeParam(checkRemittanceOneTimeCodeInfo.userif)
        val urlString = getString(R.string.transfer_set_url) + param

        val intent = WalletUtil.getIntentForWebView(appContext, urlString)
        // NEW_TASK is added because the intent is built from the application context, not from
        // this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // This value is passed under the REQUEST_TYPE extra for the web view screen to read.
        val webViewType = 3
        intent.putExtra("REQUEST_TYPE", webViewType)

        // Returns without launching when the activity is already finishing.
        if (this.isFinishing) return
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        LogUtil.d("onRequestPermissionsResult")
        // Access is treated as granted only when there is exactly one result and it is
        // PERMISSION_GRANTED. Anything else, including an empty array, shows the settings dialog.
        if (grantResults.size == 1 &&
            grantResults[0] ==
            PackageManager.PERMISSION_GRANTED
        ) {
            LogUtil.d("カメラの読み込み表示")
            start()
        } else {
            LogUtil.d("パーミッション未許諾")
            // パーミッションの許可が必要な説明のダイアログ表示
            val message =
                getString(R.string.permission_dialog_message_camera_setting)
            val negativeText = getString(R.string.permission_dialog_button_cancel)
            val positiveText = getString(R.string.permission_dialog_button_setting)
            val buttonClickListener = DialogInterface.OnClickListener { _, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        LogUtil.d("パーミッションの許可が必要な説明のダイアログ: [キャンセル]押下.")
                        // 画面を終了する
                        finish()
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        LogUtil.d("パーミッションの許可が必要な説明のダイアログ: [設定]押下.")
                        // 設定画面起動
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }
                }
            }
            showNoTitleAlertDialog(
                message,
                negativeText,
                positiveText,
                buttonClickListener
            )
        }
    }

    /**
     * Toolbar 初期化
     */
    private fun initToolBar() {
        findViewById<WalletToolBar>(R.id.toolbar)?.apply {
            // ツールバー表示設定
            setDisplayLeftItemEnabled(false)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(true)
            setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            setTitleText(getString(R.string.money_transfer_reading_qr_code_title))
            setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            setOnCloseIconClickListener(object :
                WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // Quick repeated taps on the close icon are ignored, so the log is sent and
                    // finish runs at most once per accepted tap.
                    if (CoreSupport.isFastDoubleClick()) {
                        return
                    }
                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.PREPAID_PAYOUT_QR_CLICK.categoryName,
                        Action.PREPAID_PAYOUT_QR_CLOSE
                            .actionName,
                        null
                    )

                    finish()
                }
            })
        }
    }

    private fun start() {
        LogUtil.d("start()")
        // Returns while a dialog is still visible, so a resume behind an open dialog does not
        // restart decoding or request the permission again.
        if (isDialogShown()) { return }
        if (isEnabledCameraPermission()) {
            // This log is sent only on the path where the permission is already held.
            WalletLogger.sendGaCxaCategoryActionLog(
                Category.PREPAID_PAYOUT_QR_CLICK.categoryName,
                Action.PREPAID_PAYOUT_QR_CAMERA_PERMISSION.actionName, null)
            // カメラを表示する
            LogUtil.d("startCapture")
            setDecodeBarcode()
        } else {
            LogUtil.d("showRequestCameraPermission")
            // カメラアクセスを許可していない場合は、アクセスをリクエスト
            showRequestCameraPermissionDialog()
        }
    }

    private fun setDecodeBarcode() {
        LogUtil.d("setDecodeBarcode")
        // コード読み取り処理
        findViewById<WalletCompoundBarcodeView>(R.id.remitBarcodeView).decodeSingle(object :
            BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                LogUtil.d("barcodeResult():${result?.text}")
                if (result != null) {
                    // The text is stored before the presenter call, so a 310 retry in onResume can
                    // reuse it.
                    textParam = result.text
                    qrRead(textParam)
                }
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
                // nop
            }
        })
        // resume() opens the camera preview; the decode callback set above only receives results
        // once it is running.
        findViewById<WalletCompoundBarcodeView>(R.id.remitBarcodeView).resume()
    }

    private fun isDialogShown(): Boolean {
        return mAlertDialog?.isShowing ?: false
    }

    private fun qrRead(result: String) {
        // バーコード読み取りポーズ.キャッシュを残さないようにする
        findViewById<WalletCompoundBarcodeView>(R.id.remitBarcodeView).pause()
        remitQrReaderPresenter.readQrCode(result)
    }

    /**
     * カメラパーミッション確認
     */
    private fun isEnabledCameraPermission(): Boolean {
        // android6未満はtrueを返す
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        return hasCameraPermission()
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun showRequestCameraPermissionDialog() {
        WalletLogger.sendGaCxaDispLog(Screen.PREPAID_PAYOUT_DIALOG_QR_CAMERA.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(Screen.PREPAID_PAYOUT_DIALOG_QR_CAMERA.screenName)
        // The result comes back in onRequestPermissionsResult.
        requestPermissions(
            arrayOf(Manifest.permission.CAMERA),
            REQUEST_CODE_CAMERA
        )
    }

    private fun showNoTitleAlertDialog(
        message: String,
        negativeText: String = "",
        positiveText: String,
        dialogClickListener: DialogInterface.OnClickListener
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        // Both buttons share one listener, which tells them apart by the which argument.
        builder.setNegativeButton(negativeText, dialogClickListener)
        builder.setPositiveButton(positiveText, dialogClickListener)
        // キャンセル不可
        builder.setCancelable(false)
        // Stored in the field before showing, so isDialogShown reflects this dialog.
        mAlertDialog = builder.create()
        val alertDialog = mAlertDialog
        alertDialog?.apply {
            setCanceledOnTouchOutside(false)
            // Not shown when the activity is finishing, but the dialog is still kept in
            // mAlertDialog.
            if (!this@RemitQrReaderActivity.isFinishing) show()
        }
    }

    /**
     * Builds the query string by string interpolation. For wmMgNumber A1 and remittanceAmount 500
     * it returns ?serial=A1&amount=500. A null userif or field is written as the text null.
     */
    private fun makeParam(userif: CheckRemittanceOneTimeCodeInfo.Userif?): String {
        val wmMgNumber = userif?.wmMgNumber
        val amount = userif?.remittanceAmount
        LogUtil.d("makeParam(): ?serial=$wmMgNumber&amount=$amount")
        return "?serial=$wmMgNumber&amount=$amount"
    }

    companion object {
        /**
         * カメラパーミッション要求のリクエストコード
         */
        private const val REQUEST_CODE_CAMERA = 2

        object ErrorType {
            // タイムアウトエラー
            const val ERROR_408 = 2
        }
    }
}
