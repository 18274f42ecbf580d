/*
 * Runs the QR-code capture screen for an ATM charge and switches its title, help link, analytics
 * screen names and instructions URL between a Lawson variant and a Seven variant, chosen by the
 * "chargeBankType" argument. The fragment is the passive view of a presenter pairing: onAttach
 * passes this fragment to a new SevenChargeCapturePresenter, and the lifecycle methods forward to
 * start, stop and onDestroy. The presenter calls back into startCapture, stopCapture, the dialog
 * methods, the permission checks and callWebView. Each decoded barcode goes from the scanner
 * callback to presenter.onCaptureComplete together with bankType. activeDialog keeps the last
 * dialog shown, so isDialogShown can report on it.
 */
package jp.bravovel.wallet.charge.ui

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.Size

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.charge.presentation.SevenChargeCaptureContract
import jp.bravovel.wallet.charge.presentation.SevenChargeCapturePresenter
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.ChargeBankType
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.RequestPermissionHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletCompoundBarcodeView
import jp.bravovel.wallet.view.WalletToolBar

class SevenChargeCaptureFragment : Fragment(), SevenChargeCaptureContract.View {

    /**
     * Read from onResume onward. As a lateinit, any read before it has been set throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: SevenChargeCaptureContract.Presenter

    /**
     * Raw type string from the arguments. The title and instructions URL test for LAWSON and use
     * Seven otherwise, while the help click and analytics test for SEVEN and use Lawson otherwise,
     * so a null or unknown value gets the Seven title but the Lawson help link and screen names.
     */
    private var bankType: String? = null
    /**
     * Overwritten by each call to showNoTitleAlertDialog and never cleared, so isDialogShown asks
     * the most recent dialog whether it is still on screen.
     */
    private var activeDialog: AlertDialog? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            // The presenter is built only for its side effect, because the result is not stored
            // here. When context is null, no presenter is created.
            SevenChargeCapturePresenter(
                WalletApplication().get(it).run {
                    Injection.provideUserInfoRepository(this)
                },
                Injection.provideSevenChargeInfoRepository(),
                this
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_seven_bank_capture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set here and not in onAttach, so bankType is still null while the presenter is being
        // constructed.
        bankType = arguments?.getString("chargeBankType")
        LogUtil.d("bankType $bankType")

        // ツールバーのセットアップ
        val actionBarTitle = if (bankType == ChargeBankType.LAWSON.type) {
            getString(R.string.lawson_bank_action_bar_title)
        } else {
            getString(R.string.seven_bank_action_bar_title)
        }
        // The close icon finishes the host activity without setting a result, unlike
        // closeActivity, which can pass one.
        WalletToolBarPresetComposable.setActionBarCloseAndTitle(
            requireView().findViewById(R.id.toolbar), actionBarTitle,
            object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    activity?.finish()
                }
            }
        )

        // 【ヘルプ】アイコンのセットアップ
        requireView().findViewById<ImageButton>(R.id.displayAtmChargeExplanation)
            .setOnClickListener {
                // Each branch logs the help click under its own analytics category before it opens
                // the matching explanation page.
                if (bankType == ChargeBankType.SEVEN.type) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.SEVEN_CHARGE_QR_READ_EXPLANATION_CLICK.categoryName,
                        GaFbConstants.Action.DISPLAY_ATM_CHARGE_EXPLANATION.actionName
                    )
                    WebViewBrowserTransHelper.moveWebView(
                        context,
                        R.string.seven_bank_charge_explanation_url
                    )
                } else {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.LAWSON_CHARGE_QR_READ_EXPLANATION_CLICK.categoryName,
                        GaFbConstants.Action.DISPLAY_ATM_CHARGE_EXPLANATION.actionName
                    )
                    WebViewBrowserTransHelper.moveWebView(
                        context,
                        R.string.lawson_bank_charge_explanation_url
                    )
                }
            }

        // カメラの表示枠の大きさを設定
        val statusView = requireView().findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).statusView
        // Hides the scanner's built-in status text so only the camera preview and the frame are
        // shown.
        statusView.visibility = View.GONE

        // If the activity is detached, metrics keep their default zero width, which gives a 0x0
        // framing rectangle.
        val metrics = DisplayMetrics()
        activity?.apply {
            windowManager?.defaultDisplay?.getMetrics(metrics)
        }
        val width = metrics.widthPixels
        // The frame is full width and 4/5 as tall, using integer division. For example, a width of
        // 1080 px gives 1080 * 4 / 5 = 864, so the frame is 1080x864.
        val frameSize = Size(width, width * 4 / 5)
        requireView().findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).barcodeView
            .framingRectSize = frameSize

        // プログレス状態
        updateProgressVisibility(false)
    }

    override fun onResume() {
        super.onResume()
        // GA 送信条件を満たす場合 GA 送信を行う
        if (lifecycle.shouldUpdate() && userVisibleHint) {
            // Screen-view logging happens only under the condition above. presenter.start below
            // runs on every resume regardless.
            if (bankType == ChargeBankType.SEVEN.type) {
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.SEVEN_CHARGE_CAMERA.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.SEVEN_CHARGE_CAMERA.screenName)
            } else {
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.LAWSON_CHARGE_CAMERA.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.LAWSON_CHARGE_CAMERA.screenName)
            }
        }
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        // Paired with start in onResume, so the presenter can stop capture while the screen is not
        // in the foreground.
        presenter.stop()
    }

    override fun onDestroy() {
        // The presenter is told before super.onDestroy, while the fragment is still in its
        // pre-destroy state.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // カメラ権限の要求コード
            2 -> {
                // Request code 2 is handled as the camera request, and any other code is ignored.
                // An empty grantResults, which Android delivers for an interrupted request, counts
                // as a denial.
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("パーミッション要求: [許可]を押下.")
                    presenter.onPermissionGranted()
                } else {
                    LogUtil.d("パーミッション要求: [許可しない]を押下.")
                    presenter.onPermissionDenied()
                }
            }
        }
    }

    override fun closeActivity(resultCode: Int?) {
        // A null resultCode finishes the activity without calling setResult, so the caller gets
        // the activity's default result.
        resultCode?.let {
            activity?.setResult(it)
        }
        activity?.finish()
    }

    override fun moveToAppSetting() {
        activity?.let {
            // Opens the system details page for this app so the user can grant the camera
            // permission by hand. Nothing happens when the fragment is detached.
            startActivity(
                Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", activity?.packageName, null)
                }
            )
        }
    }

    override fun startCapture() {
        // The camera is resumed before decoding starts. decodeContinuous keeps calling
        // barcodeResult for every decode until stopCapture, so the presenter can receive repeated
        // results.
        requireView().findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).resume()
        requireView().findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(barcodeResult: BarcodeResult) {
                presenter.onCaptureComplete(
                    barcodeResult.text,
                    bankType
                )
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
        })
        RequestPermissionHelper.reset(context, Manifest.permission.CAMERA)
    }

    override fun stopCapture() {
        // Pauses the camera preview and then stops the decoder, which ends the callbacks started
        // in startCapture.
        requireView().findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).pause()
        requireView().findViewById<WalletCompoundBarcodeView>(R.id.barcodeView).barcodeView.stopDecoding()
    }

    override fun callWebView(url: String, bankType: String?) {
        // When no control info is available, both flag blocks are skipped, but the WebView is
        // still opened.
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(
            WalletApplication.getInstance() as Application
        )
        controlUrlInfo?.let {
            // For Seven, the success flag is written only when the whitelist lacks the Seven
            // explanation key. The Lawson block below applies the same rule with its own key and
            // flag.
            if (bankType == ChargeBankType.SEVEN.type) {
                if (!controlUrlInfo.hasWhiteList("seven_explanation1_display")) {
                    PrefUtil.putSpValBoolean(
                        context,
                        "success_seven_charge_capture",
                        true
                    )
                }
            }
        }

        controlUrlInfo?.let {
            if (bankType == ChargeBankType.LAWSON.type) {
                if (!controlUrlInfo.hasWhiteList("lawson_explanation1_display")) {
                    PrefUtil.putSpValBoolean(
                        context,
                        "success_lawson_charge_capture",
                        true
                    )
                }
            }
        }

        // Opens the URL with a GetAstTokenCallbackWithRedirect built from the same URL. This runs
        // after any flag has been stored.
        WalletUtil.callWebView(
            activity,
            url,
            GetAstTokenCallbackWithRedirect(
                context,
                url
            )
        )
    }

    override fun getPaymentInstructionsUrl(): String {
        // Any type other than Lawson, including null, gets the Seven instructions URL.
        return if (bankType == ChargeBankType.LAWSON.type) {
            getString(R.string.lawson_bank_charge_payment_instructions_url)
        } else {
            getString(R.string.seven_bank_charge_payment_instructions_url)
        }
    }

    override fun updateProgressVisibility(isVisible: Boolean) {
        // requireView throws if this is called before onCreateView or after the view has been
        // destroyed. It is first called at the end of onViewCreated.
        requireView().findViewById<RelativeLayout>(R.id.progress_layout).visibility = getViewVisibility(isVisible)
    }

    /**
     * Reports false before any dialog has been created.
     */
    override fun isDialogShown(): Boolean = activeDialog?.isShowing ?: false

    /**
     * カメラ設定ダイアログ．
     */
    override fun showCameraSettingDialog() {
        // Both buttons share one listener, which tells them apart by "which". Any other value is
        // ignored.
        showNoTitleAlertDialog(
            message = getString(R.string.permission_dialog_message_camera_setting),
            negativeText = getString(R.string.permission_dialog_button_cancel),
            positiveText = getString(R.string.permission_dialog_button_setting),
            dialogClickListener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, which: Int) {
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
            }
        )
    }

    /**
     * 読み取り失敗ダイアログ．
     */
    override fun showCaptureErrorDialog() {
        showNoTitleAlertDialog(
            message = getString(R.string.permission_dialog_message_qr_code_capture_error),
            positiveText = getString(android.R.string.ok),
            dialogClickListener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, which: Int) {
                    LogUtil.d("読み取り失敗ダイアログ: [OK]押下.")
                    // The dialog is dismissed before the presenter is told. Because
                    // setCancelable(false) is set, this button is the only way to close the
                    // dialog.
                    di?.dismiss()
                    presenter.onCaptureErrorClick()
                }
            }
        )
    }

    /**
     * 読み取り失敗ダイアログ．
     */
    override fun showCaptureInvalidQrErrorDialog(@StringRes resId: Int) {
        showNoTitleAlertDialog(
            message = getString(resId),
            positiveText = getString(android.R.string.ok),
            dialogClickListener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, which: Int) {
                    LogUtil.d("読み取り失敗ダイアログ: [OK]押下.")
                    // Same flow as the capture error dialog, except that the message comes from
                    // the caller's resource and a different presenter callback is used.
                    di?.dismiss()
                    presenter.onCaptureInvalidQrErrorClick()
                }
            }
        )
    }

    /**
     * ダイアログ共通．
     *
     * @param message メッセージ内容
     * @param negativeText キャンセルボタンの文言
     * @param positiveText 確定ボタンの文言
     */
    private fun showNoTitleAlertDialog(
        message: String,
        negativeText: String = "",
        positiveText: String,
        dialogClickListener: DialogInterface.OnClickListener
    ) {
        // When the fragment has no activity, no dialog is shown and activeDialog keeps its
        // previous value.
        activity?.also { activity ->
            val builder = AlertDialog.Builder(activity).setMessage(message)
                .setNegativeButton(negativeText, dialogClickListener)
                .setPositiveButton(positiveText, dialogClickListener).setCancelable(false)
            activeDialog = builder.create().apply {
                // The no-title window feature must be requested before show, because a dialog
                // rejects feature requests once its content has been set.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                show()
            }
        }
    }

    /**
     * カメラの権限を求める.
     */
    override fun showRequestCameraPermissionDialog() {
        // Starts the system permission request, whose answer arrives in
        // onRequestPermissionsResult.
        RequestPermissionHelper.requestCameraPermissions(this)
    }

    override fun hasCameraPermission(): Boolean {
        // Reports false when the fragment is detached and has no context.
        return context?.let { RequestPermissionHelper.checkSelfCameraPermission(it) } ?: false
    }

    override fun shouldShowCameraSettingDialog(): Boolean {
        return RequestPermissionHelper.shouldShowCameraSettingDialog(this)
    }

    private fun getViewVisibility(isVisible: Boolean): Int {
        // GONE rather than INVISIBLE, so the hidden layout takes up no space.
        return if (isVisible) View.VISIBLE else View.GONE
    }
}
