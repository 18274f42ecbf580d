/*
 * Hosts a mini app inside a WebView and connects its page to native features. Page navigations
 * arrive from WalletWebViewClient in handleOnEvent, which matches scheme URLs in a fixed order.
 * Balance, camera, location and push-setting work goes to MiniAppPresenter, while charge, payment,
 * browser, dial and mail screens are started directly. Results come back through the View
 * overrides, onActivityResult and onRequestPermissionsResult, and reach the page as injected
 * JavaScript callback calls. The event URL in progress and the open permission dialogs are saved
 * with instance state, then replayed in onResume or, after a recreate, only once
 * handleOnPageFinished reports a loaded page that can receive the callbacks.
 */
package jp.bravovel.wallet.ui.miniapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.zxing.integration.android.IntentIntegrator

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.activity.WebViewActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.LocationAddressHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppLocationAddress
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppPushSetting
import jp.bravovel.wallet.enums.AuidLogoutReason
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackNoRedirect
import jp.bravovel.wallet.presentation.miniapp.MiniAppContract
import jp.bravovel.wallet.presentation.miniapp.MiniAppPresenter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.paymentservice.PaymentServiceActivity
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.MiniAppTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * Open so subclasses can replace getLoadUrl, handleOnEvent and handleOnPageFinished; the override
 * methods are what the presenter calls back into.
 */
open class MiniAppActivity : AppCompatActivity(), MiniAppContract.View, MiniAppActivityInterface {

    /**
     * Created in onCreate before any page is loaded, so every WebView event handler can reach the
     * presenter through this field.
     */
    override lateinit var presenter: MiniAppContract.Presenter

    /**
     * Raw data URI of the launching intent, read for the service query parameter in analytics and
     * for the close-dialog lookup; null when started by the flag-only createIntent.
     */
    private var miniAppSchemeUrl: String? = null
    /**
     * True from a recreate with saved state until the first finished page; while set, onResume
     * skips its replay and QR results are parked in resultQrCode.
     */
    private var isRestoreInstanceState = false

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Permission-rationale state captured just before requesting location permission, compared
     * with the state after the answer to tell a first refusal from a repeated one.
     */
    private var shouldRedisplayLocationAddressRequestPermissionDialog = false

    /**
     * Last URL seen by handleOnEvent, kept until its flow finishes so a recreate in the middle can
     * replay it; only the push-setting, location and camera URLs are replayed.
     */
    private var savedInstanceStateOnEventUrl: String? = null
    /**
     * QR content received while restoring, handed to the presenter once the page has finished
     * loading.
     */
    private var resultQrCode: String? = null

    private var errorDialog: AlertDialog? = null
    /**
     * Dialog references are kept so onSaveInstanceState, onDestroy and the isShown checks can tell
     * whether each one is open.
     */
    private var pushSettingPermissionDialog: AlertDialog? = null
    private var pushAppSettingDialog: AlertDialog? = null

    /**
     * Kept so a second Back press while the notice is showing does not stack another toast.
     */
    private var invalidOperationToast: Toast? = null
    private var vtktErrorDialog: AlertDialog? = null

    /**
     * onPageFinished処理まで達したかどうかの判定フラグ
     * onPageFinished処理まで達していないときの呼出しを予防
     */
    private var isWebViewPageFinished = false


    /**
     * Wraps miniAppWebView and is used both to load URLs and to run the JavaScript callbacks, so
     * it must exist before any load.
     */
    private lateinit var miniAppWebViewClient: WalletWebViewClient

    private var locationAddressPermissionDialog: AlertDialog? = null

    /**
     * Restored from the saved bundle: whether each dialog was showing when state was saved, so it
     * can be shown again after a recreate.
     */
    private var isShownLocationAddressPermissionDialogSavedInstanceState = false
    private var isShownPushSettingPermissionDialogSavedInstanceState = false
    private var isShownPushAppDialogSavedInstanceState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setWebViewClient and initViews, which look up views in this layout.
        setContentView()

        // Animation 制御
        overridePendingTransition(0, 0)

        // Presenter初期化
        val topScreenInquiryRepository = Injection.provideMiniAppTopScreenInquiryRepository(WalletApplication.getInstance())
        val balanceInquiryRepository = Injection.provideMiniAppBalanceInquiryRepository()
        val convenientInfoRepository = Injection.provideConvenientInfoRepository(WalletApplication.getInstance())
        // The presenter gets this activity as its View and calls back into the override methods
        // further down.
        presenter = MiniAppPresenter(topScreenInquiryRepository, balanceInquiryRepository, convenientInfoRepository, this)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        isWebViewPageFinished = false

        // Only marks a recreate; the saved values themselves are read later in
        // onRestoreInstanceState.
        isRestoreInstanceState = savedInstanceState != null

        miniAppSchemeUrl = intent.data?.toString()

        CoreDataManager.setIntentFlg(false)

        // Starts with the network error sheet hidden; only onReceivedError raises it.
        setNetworkErrorBottomSheetBehavior(false)
        setWebViewClient()
        initViews()
        // Needs the presenter, so it runs after the presenter is built; a null or empty result
        // leads to the error dialog, whose button finishes the activity.
        val loadUrl = getLoadUrl()

        // 保存済みのスキーム種別をリセット
        SchemeUtil.resetSchemePref(WalletApplication.getInstance())
        if (loadUrl.isNullOrEmpty()) {
            showErrorDialog()
        } else {
            miniAppWebViewClient.load(loadUrl)
        }
        // Launch event with no API name, so the MINI_APP_LAUNCHED action format is used.
        sendGAActionEvent(GaFbConstants.Category.MINI_APP_CLICK.categoryName)
    }

    override fun onResume() {
        super.onResume()
        // On a fresh start, or after the first finished page clears the flag, a pending push or
        // location event resumes here, for example on return from the settings screen; after a
        // recreate this waits for handleOnPageFinished.
        if (!isRestoreInstanceState) {
            processRestoreInstanceState()
        }
        // The charge callback needs a loaded page; if the page has not finished,
        // handleOnPageFinished sends it, and the key is removed once sent so it fires only once.
        if (MiniAppTransHelper.hasTransferredFromMiniAppToCharge(this) && isWebViewPageFinished) {
            responseChargeScreenClosed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels the back-press notice so it does not keep showing over another screen.
        if (invalidOperationToast != null && invalidOperationToast?.view?.isShown == true) {
            invalidOperationToast?.cancel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Open dialogs are dismissed so they do not outlive this window; their shown state was
        // already written in onSaveInstanceState.
        if (isShownLocationAddressPermissionDialog()) {
            locationAddressPermissionDialog?.dismiss()
        }
        if (isShownPushSettingPermissionDialog()) {
            pushSettingPermissionDialog?.dismiss()
        }
        if (isShownPushAppSettingDialog()) {
            pushAppSettingDialog?.dismiss()
        }
        if (isShownVtktErrorDialog()) {
            vtktErrorDialog?.dismiss()
        }
    }

    companion object {

        private const val AUTO_LOGIN_URL_QUERY_PARAMETER_NAME = "autoLogin"

        private const val EXTERNAL_BROWSER_QUERY_PARAMETER_NAME = "externalBrowser"

        private const val TARGET_URL_QUERY_PARAMETER_NAME = "targeturl"
        private const val SERVICE_NAME_QUERY_PARAMETER_NAME = "service"

        private const val BALANCE_INQUIRY_URL = "aupay://miniapp/balance"
        private const val PUSH_SETTINGS_URL = "aupay://miniapp/permission/push"
        private const val CAMERA_URL = "aupay://miniapp/camera"
        private const val LOCATION_ADDRESS_URL = "aupay://miniapp/location"
        private const val CHARGE_SCHEME_URL = "aupay://miniapp/charge"
        private const val PAYMENT_SCHEME_URL = "aupay://miniapp/payment"

        private const val REQUEST_PAYMENT_SERVICE_CODE = 10001

        private const val STATE_ON_EVENT_URL = "onEventUrl"
        private const val STATE_IS_SHOW_LOCATION_ADDRESS_PERMISSION_DIALOG = "isShowLocationAddressPermissionDialog"
        private const val STATE_IS_SHOW_PUSH_SETTING_PERMISSION_DIALOG = "isShowPushSettingPermissionDialog"
        private const val STATE_IS_SHOW_PUSH_APP_SETTING_DIALOG = "isShowPushAppSettingDialog"


        /**
         * Carries no data URI, so getLoadUrl passes a null redirect URI to the presenter;
         * CLEAR_TOP with SINGLE_TOP reuses an instance already on top.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, MiniAppActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }

        /**
         * The URL becomes the intent data, which onCreate reads both as the scheme URL and as the
         * redirect source.
         */
        fun createIntent(context: Context, url: String): Intent =
            Intent(context, MiniAppActivity::class.java).apply {
                data = Uri.parse(url)
            }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_mini_app)
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.miniAppCloseButton)?.apply {
            setOnClickListener {
                // Ignores a rapid second tap so the close dialog or finish runs only once.
                if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
                setCloseEvent()
            }
        }

        findViewById<ImageView>(R.id.miniAppRefreshButton)?.apply {
            setOnClickListener {
                setRefreshEvent()
            }
        }
    }

    /**
     * Combines the intent data with the configured redirect URL resource through the presenter;
     * subclasses may override it to load another page.
     */
    open fun getLoadUrl(): String? {
        val redirectUrl = intent.data
        val miniAppRedirectUrl = getString(R.string.mini_app_redirect_url)
        return presenter.getRedirectUrl(redirectUrl, miniAppRedirectUrl)
    }

    /**
     * Returns true when the navigation is handled natively and false to let the WebView load it.
     * Branches are tried top to bottom and the first match wins, so the login-URL check runs
     * before the scheme checks. Balance, charge, camera and location need the exact URL, so a
     * query appended to them falls through to later branches; payment and push setting match by
     * prefix.
     */
    open fun handleOnEvent(view: WebView?, url: String?): Boolean {
        LogUtil.d("onEvent( $url )")
        // Recorded for every URL before matching, so onSaveInstanceState can keep it.
        savedInstanceStateOnEventUrl = url
        when {
            shouldRefreshVtkt(url) -> {
                // Starts with one retry left, so at most two checks run before a logout.
                refreshVTKT(1)
            }

            isCanceledInAgreementScreen(url) -> {
                // An error_description query value equal to the fixed code closes the mini app.
                finish()
            }

            isBalanceInquiry(url) -> {
                // The indicator stays visible until the presenter's response path hides it.
                setProgressIndicator(true)
                presenter.balanceInquiry()
                sendGAActionEvent(GaFbConstants.Category.MINI_APP_CLICK.categoryName, MiniAppApiType.BALANCE_INQUIRY.apiName)
            }

            isChargeSchemeUrl(url) -> {
                setProgressIndicator(true)
                // The indicator is hidden right after the charge screen starts; the page learns of
                // the return through callbackCharge in onResume or handleOnPageFinished.
                MiniAppTransHelper.moveChargeScreen(this)
                sendGAActionEvent(GaFbConstants.Category.MINI_APP_CLICK.categoryName, MiniAppApiType.CHARGE.apiName)
                setProgressIndicator(false)
            }

            isCamera(url) -> {
                setProgressIndicator(true)
                presenter.launchScanCamera()
                sendGAActionEvent(GaFbConstants.Category.MINI_APP_CLICK.categoryName, MiniAppApiType.CAMERA.apiName)
            }

            isLocationAddress(url) -> {
                setProgressIndicator(true)
                presenter.locationAddress()
                sendGAActionEvent(GaFbConstants.Category.MINI_APP_CLICK.categoryName, MiniAppApiType.LOCATION_ADDRESS.apiName)
            }

            isPaymentSchemeUrl(url) -> {
                setProgressIndicator(true)
                // When payment info is already cached, the URL is consumed without starting
                // another payment screen, and the progress indicator is left shown.
                if (SchemePaymentInfoCacheHelper.existsPaymentInfo()) {
                    // 決済情報キャッシュを保持していたら処理しない
                    return true
                }
                if (PaymentInfoCacheHelper.getCoupon() != null) {
                    // クーポン情報が残っていればクリアする
                    PaymentInfoCacheHelper.clear()
                }
                moveToPaymentService(url)
                // Caches the URL with the mini-app root; processResultPayment later reads its
                // callback and error state and clears the cache.
                SchemePaymentInfoCacheHelper.set(url.orEmpty(),
                    SchemePaymentInfoCacheHelper.ReadPaymentRoot.MINI_APP
                )
                sendGAActionEvent(GaFbConstants.Category.MINI_APP_CLICK.categoryName, MiniAppApiType.PAYMENT.apiName)
                setProgressIndicator(false)
            }

            isPushSettingsSchemeUrl(url) -> {
                setProgressIndicator(true)
                presenter.pushSettingStatus()
                sendGAActionEvent(GaFbConstants.Category.MINI_APP_CLICK.categoryName, MiniAppApiType.PUSH_SETTING.apiName)
            }

            shouldOpenExternalBrowser(url) or isInBlackListAndNotInWhiteList(url) -> {
                val uri = Uri.parse(url)
                presenter.openExternalBrowser(this, uri)
            }

            // Whitelisted URLs meant for a new window open in the in-app WebView screen instead.
            MiniAppTransHelper.shouldOpenNewWindowInWhiteList(url) -> {
                WebViewBrowserTransHelper.moveWebView(this, url)
                setProgressIndicator(false)
            }

            shouldStartDial(url) -> {
                // tel: URLs open the dialer with the number filled in, without placing a call.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
            }
            shouldStartMailTo(url) -> {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(url)
                }
                // The chooser lists the apps that can handle the mailto: URI.
                startActivity(Intent.createChooser(intent, "メール"))
            }

            else -> return false
        }
        return true
    }

    fun handleOnPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // A new page start hides any indicator left over from an earlier event.
        setProgressIndicator(false)
    }

    open fun handleOnPageFinished(view: WebView?, url: String?) {
        url?.apply {
            // autoLogin=1 in the finished page's URL makes the page run autoLoginByOIDC.
            if (shouldAutoLogin(this)) {
                autoLogin()
            }
        }
        // Replays the event that was in flight before the recreate, now that the page can receive
        // JavaScript; the camera case sends the QR result stored by processResultQrCode, which may
        // be null.
        if (isRestoreInstanceState) {
            savedInstanceStateOnEventUrl?.let {
                when (it) {
                    CAMERA_URL -> {
                        presenter.resultQrCode(resultQrCode)
                    }
                    LOCATION_ADDRESS_URL -> {
                        updateLocationAddress()
                    }
                    PUSH_SETTINGS_URL -> {
                        if (isShownPushSettingPermissionDialogSavedInstanceState) {
                            showPushSettingDialog()
                        } else if (isShownPushAppDialogSavedInstanceState || shouldShowPushAppSettingDialog()) {
                            showPushAppSettingDialog()
                        } else {
                            responsePushSettingStatus(MiniAppPushSetting(isPushSettingEnabled()).toJson())
                        }
                    }
                    else -> {
                    }
                }
            }
            // Cleared after the first finished page so later loads do not replay, and so onResume
            // takes over resuming pending events.
            isRestoreInstanceState = false
        }
        if (findViewById<RelativeLayout>(R.id.progress_layout).isVisible) {
            setProgressIndicator(false)
        }

        // Set before the charge check so that onResume can also send the charge callback later.
        isWebViewPageFinished = true
        if (MiniAppTransHelper.hasTransferredFromMiniAppToCharge(this)) {
            responseChargeScreenClosed()
        }
    }


    protected fun setCloseEvent() {
        // The close modal is shown until the openCloseMessageModalInMiniApp preference is true;
        // after that the screen closes directly.
        if (shouldShowCloseActionModal()) {
            showCloseMessageDialog()
        } else {
            finish()
        }
    }

    protected fun setRefreshEvent() {
        // Hides the error sheet and shows the indicator before reloading; handleOnPageStarted
        // hides the indicator again.
        setNetworkErrorBottomSheetBehavior(false)
        setProgressIndicator(true)
        findViewById<WebView>(R.id.miniAppWebView).reload()
    }

    protected fun setNetworkErrorBottomSheetBehavior(enable: Boolean) {
        val networkErrorBottomSheet: BottomSheetBehavior<ConstraintLayout>? =
            BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.internetErrorWebViewLayout))
        networkErrorBottomSheet?.apply {
            // Enable shows the gray overlay and pins the sheet collapsed; disable hides both.
            if (enable) {
                findViewById<View>(R.id.grayLayoutView).visible()
                state = BottomSheetBehavior.STATE_COLLAPSED
                isHideable = false
            } else {
                findViewById<View>(R.id.grayLayoutView).gone()
                // The sheet must be hideable before STATE_HIDDEN is set, so this order matters;
                // the enable branch sets the state first and then turns hiding off.
                isHideable = true
                state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    private fun responseChargeScreenClosed() {
        // Tells the page that the charge screen has closed, then removes the transfer key so the
        // callback is sent only once.
        miniAppWebViewClient.loadJavaScript("javascript: callbackCharge()")
        MiniAppTransHelper.removeKeyTransferredFromMiniAppToCharge(this)
    }

    private fun moveToPaymentService(url: String?) {
        LogUtil.d("toPaymentService( $url )")
        if (url != null) {
            val intent = Intent(this, PaymentServiceActivity::class.java)
            // The URL is sent under the PAYMENT_SERVICE_MINI scheme URL as the extra key; the
            // result returns to onActivityResult with REQUEST_PAYMENT_SERVICE_CODE.
            intent.putExtra(SchemeType.PAYMENT_SERVICE_MINI.schemeUrl, url)
            startActivityForResult(intent, REQUEST_PAYMENT_SERVICE_CODE)
            overridePendingTransition(0, 0)
        }
    }

    private fun setWebViewClient() {

        // Routes the WebView callbacks to the open handle methods so subclasses receive them; a
        // load error raises the network error sheet.
        miniAppWebViewClient = WalletWebViewClient(findViewById(R.id.miniAppWebView),
                                                   object : WebViewClientContract {
                                                       override fun onEvent(view: WebView?, url: String?): Boolean {
                                                           return handleOnEvent(view, url)
                                                       }

                                                       override fun onReceivedError(view: WebView?, errorCode: Int, description: String, url: String) {
                                                           showNetworkErrorLayout()
                                                       }

                                                       override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                                           handleOnPageStarted(view, url, favicon)
                                                       }

                                                       override fun onPageFinished(view: WebView?, url: String?) {
                                                           handleOnPageFinished(view, url)
                                                       }
                                                   })
    }

    /**
     * onFinish shows an error dialog that closes the screen; each onError recurses with one fewer
     * retry and logs the user out at zero. Starting from 1: error, retry with 0, error, logout.
     */
    private fun refreshVTKT(retryLeft: Int) {
        LogUtil.d("refreshVTKT(MiniAppActivity) リトライ残回数 ${retryLeft}回 start")
        VTKTHelper.isVTKTEnabled(
            this,
            // auIDログインのリクエストコード
            310,
            object : GetAstTokenCallbackNoRedirect.Callback {
                override fun onFinish() {
                    LogUtil.d("refreshVTKT(MiniAppActivity) リトライ残回数 ${retryLeft}回 onFinish")
                    showVtktErrorDialog()
                }

                override fun onError(reason: AuidLogoutReason?) {
                    LogUtil.d("refreshVTKT(MiniAppActivity) リトライ残回数 ${retryLeft}回 onError reason=${reason?.value}")
                    if (retryLeft > 0) {
                        refreshVTKT(retryLeft - 1)
                    } else {
                        AuIdLoginUtil.logoutByUserAction(this@MiniAppActivity)
                    }
                }
            }
        )
    }

    private fun getTargetUrl(uri: Uri?): String? {
        return uri?.getQueryParameter(TARGET_URL_QUERY_PARAMETER_NAME)
    }

    private fun showNetworkErrorLayout() {
        setNetworkErrorBottomSheetBehavior(true)
        // The listener is set each time the sheet appears and replaces any earlier one; a tap
        // hides the sheet, shows the indicator and reloads.
        findViewById<Button>(R.id.internetErrorRefreshButton).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            setNetworkErrorBottomSheetBehavior(false)
            findViewById<RelativeLayout>(R.id.progress_layout).visible()
            findViewById<WebView>(R.id.miniAppWebView).reload()
        }
    }

    private fun shouldAutoLogin(url: String): Boolean {
        // runCatching turns a parse or query failure into false; only the exact value 1 counts, so
        // autoLogin=true gives false.
        return runCatching {
            Uri.parse(url).getQueryParameter(AUTO_LOGIN_URL_QUERY_PARAMETER_NAME) == "1"
        }.getOrDefault(false)
    }

    private fun isBalanceInquiry(url: String?): Boolean {
        return url == BALANCE_INQUIRY_URL
    }

    private fun isChargeSchemeUrl(url: String?): Boolean {
        return url == CHARGE_SCHEME_URL
    }

    private fun isCamera(url: String?): Boolean {
        return url == CAMERA_URL
    }

    private fun isLocationAddress(url: String?): Boolean {
        return url == LOCATION_ADDRESS_URL
    }

    private fun isPaymentSchemeUrl(url: String?): Boolean {
        // Prefix match, so any query on the payment URL still matches; a null URL gives false.
        return url?.startsWith(PAYMENT_SCHEME_URL) ?: false
    }

    private fun isPushSettingsSchemeUrl(url: String?): Boolean {
        return url?.startsWith(PUSH_SETTINGS_URL) ?: false
    }

    private fun shouldOpenExternalBrowser(url: String?): Boolean {
        return runCatching {
            Uri.parse(url).getQueryParameter(EXTERNAL_BROWSER_QUERY_PARAMETER_NAME) == "1"
        }.getOrDefault(false)
    }

    private fun shouldRefreshVtkt(url: String?): Boolean {
        // The prefix comes from a string resource, so the login URL matches with any query
        // appended.
        return url?.startsWith(getString(R.string.mini_app_au_id_login_url)) ?: false
    }

    private fun shouldStartDial(url: String?): Boolean {
        return url?.startsWith("tel:") ?: false
    }

    private fun shouldStartMailTo(url: String?): Boolean {
        return url?.startsWith("mailto:") ?: false
    }

    private fun autoLogin() {
        miniAppWebViewClient.loadJavaScript("javascript: autoLoginByOIDC();")
    }

    private fun processResultQrCode(qrCode: String? = null) {
        // During a restore the page may not be ready yet, so the result waits for
        // handleOnPageFinished.
        if (!isRestoreInstanceState) {
            presenter.resultQrCode(qrCode)
        } else {
            resultQrCode = qrCode
        }
    }

    /**
     * Clears the coupon cache first. A canceled result only clears the scheme cache. Otherwise a
     * non-empty callback URL is loaded in the mini app; with no callback, a payment error just
     * ends, and any other case goes home and finishes this screen. The scheme cache is cleared on
     * every path.
     */
    private fun processResultPayment(resultCode: Int) {
        LogUtil.d("processResultPayment resultCode $resultCode")

        setProgressIndicator(false)
        PaymentInfoCacheHelper.clear()
        // ミニアプリからの決済終了
        if (resultCode == WebViewActivity.RESULT_PAYMENT_SERVICE_COMMUNICATION_CANCELED) {
            SchemePaymentInfoCacheHelper.clear()
            return
        }

        val callBack = SchemePaymentInfoCacheHelper.callBack
        LogUtil.d("callBack $callBack")
        when {
            !callBack.isNullOrEmpty() -> {
                miniAppWebViewClient.load(callBack)
            }
            SchemePaymentInfoCacheHelper.isMiniAppPaymentError -> {
                // ミニアプリから決済起動時の決済エラーは処理終了
                SchemePaymentInfoCacheHelper.clear()
                return
            }
            else -> {
                moveToHome()
            }
        }
        SchemePaymentInfoCacheHelper.clear()
    }

    private fun processResultLocationAddressSettings(resultCode: Int) {
        // RESULT_OK retries the location fetch; any other code reports through the presenter's
        // no-argument result.
        return if (resultCode != Activity.RESULT_OK) {
            // RESULT_OK以外で設定画面から戻ってきた場合（BACKボタンタップ時等）は位置情報を取得できない
            presenter.resultLocationAddress()
        } else {
            // RESULT_OKで設定画面から戻ってきたら、位置情報取得を再度実行する
            presenter.locationAddress()
        }
    }

    private fun processResultLocationAddressPermissionDenied() {
        // Sends the not-available JSON to the same page callback used for a location result, hides
        // the indicator and drops the pending event.
        responseLocationAddressPermissionDenied(MiniAppLocationAddress().toJsonFromNotAvailable())
        setProgressIndicator(false)
        clearSavedInstanceStateOnEventUrl()
    }

    /**
     * Continues a pending location request on resume or page finish. An open dialog leaves the
     * event pending, and a dialog saved before the recreate is shown again and keeps it. Otherwise
     * the fetch or the denial runs and the event is cleared.
     */
    private fun updateLocationAddress() {
        when {
            isShownLocationAddressPermissionDialog() -> {
                // ダイアログ表示中はEventUrlをクリアしない
                return
            }
            isShownLocationAddressPermissionDialogSavedInstanceState -> {
                showLocationAddressPermissionDialog()
                return
            }
            LocationAddressHelper.checkPermissions(this) -> {
                presenter.locationAddress()
            }
            else -> {
                processResultLocationAddressPermissionDenied()
            }
        }
        clearSavedInstanceStateOnEventUrl()
    }

    private fun showLocationAddressPermissionDialog() {
        // The lambda sends the denied response; LocationAddressHelper decides which dialog action
        // calls it.
        locationAddressPermissionDialog =
            LocationAddressHelper.createLocationAddressSettingDialog(
                this
            ) { processResultLocationAddressPermissionDenied() }

        locationAddressPermissionDialog?.setCanceledOnTouchOutside(false)
        locationAddressPermissionDialog?.show()
    }

    private fun isShownLocationAddressPermissionDialog(): Boolean {
        return locationAddressPermissionDialog?.isShowing == true
    }

    private fun isShownPushSettingPermissionDialog(): Boolean {
        return pushSettingPermissionDialog?.isShowing == true
    }

    private fun isShownPushAppSettingDialog(): Boolean {
        return pushAppSettingDialog?.isShowing == true
    }

    private fun responseLocationAddressPermissionDenied(json: String) {
        miniAppWebViewClient.loadJavaScript("javascript: callbackLocationAddress('$json');")
    }

    /**
     * Same order as the restore branch in handleOnPageFinished: an open dialog waits, then the
     * saved permission dialog is shown again, then the app dialog, and only a direct status reply
     * clears the pending event.
     */
    private fun processOnResumePushSetting() {
        if (isShownPushSettingPermissionDialog() || isShownPushAppSettingDialog()) {
            // ダイアログ表示中は何もしない
        } else if (isShownPushSettingPermissionDialogSavedInstanceState) {
            showPushSettingDialog()
        } else if (isShownPushAppDialogSavedInstanceState || shouldShowPushAppSettingDialog()) {
            showPushAppSettingDialog()
        } else {
            responsePushSettingStatus(MiniAppPushSetting(isPushSettingEnabled()).toJson())
            clearSavedInstanceStateOnEventUrl()
        }
    }

    /**
     * Only what is pending is saved: the event URL when non-empty and a true flag for each open
     * dialog; missing keys come back as null or false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (!savedInstanceStateOnEventUrl.isNullOrEmpty()) {
            outState.putString(STATE_ON_EVENT_URL, savedInstanceStateOnEventUrl)
        }
        if (isShownLocationAddressPermissionDialog()) {
            outState.putBoolean(STATE_IS_SHOW_LOCATION_ADDRESS_PERMISSION_DIALOG, true)
        }
        if (isShownPushSettingPermissionDialog()) {
            outState.putBoolean(STATE_IS_SHOW_PUSH_SETTING_PERMISSION_DIALOG, true)
        }
        if (isShownPushAppSettingDialog()) {
            outState.putBoolean(STATE_IS_SHOW_PUSH_APP_SETTING_DIALOG, true)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onCreate, so these values are ready for onResume and for the first
     * handleOnPageFinished.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceStateOnEventUrl = savedInstanceState.getString(STATE_ON_EVENT_URL)
        isShownLocationAddressPermissionDialogSavedInstanceState =
            savedInstanceState.getBoolean(STATE_IS_SHOW_LOCATION_ADDRESS_PERMISSION_DIALOG, false)
        isShownPushSettingPermissionDialogSavedInstanceState =
            savedInstanceState.getBoolean(STATE_IS_SHOW_PUSH_SETTING_PERMISSION_DIALOG, false)
        isShownPushAppDialogSavedInstanceState =
            savedInstanceState.getBoolean(STATE_IS_SHOW_PUSH_APP_SETTING_DIALOG, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult( $requestCode $resultCode $data )")
        when (requestCode) {
            IntentIntegrator.REQUEST_CODE -> {
                val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                // A null parse result passes null content on to the QR handling.
                processResultQrCode(result?.contents)
            }
            // 位置情報設定画面からの戻り
            LocationAddressHelper.REQUEST_CHECK_SETTINGS -> {
                processResultLocationAddressSettings(resultCode)
            }
            REQUEST_PAYMENT_SERVICE_CODE -> {
                processResultPayment(resultCode)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            // 位置情報パーミッションのリクエスト
            LocationAddressHelper.REQUEST_PERMISSIONS -> {
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.isEmpty()) {
                    processResultLocationAddressPermissionDenied()
                } else if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    // The settings dialog opens only when the rationale helper reported false both
                    // before the request and now; any true means a repeated refusal and sends the
                    // denied response.
                    if (!shouldRedisplayLocationAddressRequestPermissionDialog &&
                        !LocationAddressHelper.shouldRedisplayPermissionDialog(this)
                    ) {
                        // 初回リクエスト拒否による初回ダイアログ出現
                        showLocationAddressPermissionDialog()
                    } else {
                        // 2回目以降のリクエスト拒否時のレスポンス
                        processResultLocationAddressPermissionDenied()
                        clearSavedInstanceStateOnEventUrl()
                    }
                } else {
                    // All granted, so the presenter restarts the fetch, which now passes the
                    // permission check in getLocationAddress.
                    presenter.locationAddress()
                    clearSavedInstanceStateOnEventUrl()
                }
            }
        }
    }

    /**
     * super is never called, so Back never closes the mini app; it only shows a notice, and not
     * again while one is visible.
     */
    override fun onBackPressed() {
        if (invalidOperationToast != null && invalidOperationToast?.view?.isShown == true) {
            // すでに表示済みの際に無効な操作の通知を行わないようにする処理
            return
        }
        invalidOperationToast =
            Toast.makeText(this, getString(R.string.mini_app_invalid_operation_message), Toast.LENGTH_SHORT)
        invalidOperationToast?.show()
    }

    /**
     * @params active true:全画面ローディング アニメーション表示
     */
    override fun setProgressIndicator(active: Boolean) {
        findViewById<RelativeLayout>(R.id.progress_layout)?.let {
            if (active) {
                it.visible()
            } else {
                it.gone()
            }
        }
    }

    override fun responseBalanceInquiry(json: String) {
        miniAppWebViewClient.loadJavaScript("javascript: callbackBalance('$json');")
    }

    override fun launchScanCamera() {
        IntentIntegrator(this)
            .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            .setCaptureActivity(MiniAppScannerActivity::class.java)
            .setOrientationLocked(false)
            .setBeepEnabled(false)
            .setBarcodeImageEnabled(false)
            .initiateScan()
    }

    override fun responseQrCode(json: String) {
        // 読み取り内容をJavaScriptの文字列リテラルとして埋め込むためにエスケープする
        val escapedJson = json.replace("\\", "\\\\").replace("'", "\\'")
        miniAppWebViewClient.loadJavaScript("javascript: callbackQrCode('$escapedJson');")
    }

    override fun showPushSettingDialog() {
        // Cancel and outside touch are off, so only a button closes it. The positive button opens
        // the application details settings screen for the package named in the URI without
        // replying to the page; the reply comes when the flow resumes.
        pushSettingPermissionDialog = AlertDialog.Builder(this).setCancelable(false)
            .setMessage(getString(R.string.mini_app_push_setting_message))
            .setPositiveButton(getString(R.string.mini_app_push_positive_button)) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:jp.bravovel.wallet"))
                startActivity(intent)
            }
            .setNegativeButton(getString(R.string.mini_app_push_close_button)) { _, _ ->
                responsePushSettingStatus(MiniAppPushSetting(isPushSettingEnabled()).toJson())
            }
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
            }
        pushSettingPermissionDialog?.show()
    }

    override fun showPushAppSettingDialog() {
        // Writing the key before showing makes shouldShowPushAppSettingDialog false afterwards, so
        // this dialog is offered once per stored preferences.
        PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "key_mini_app_push_setting_dialog_flag", true)
        pushAppSettingDialog = AlertDialog.Builder(this).setCancelable(false)
            .setMessage(getString(R.string.mini_app_notification_setting_message))
            .setPositiveButton(getString(R.string.mini_app_notification_positive_button)) { _, _ ->
                PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "pushOptoutMaintenance", true)
                responsePushSettingStatus(MiniAppPushSetting(isPushSettingEnabled()).toJson())
            }
            .setNegativeButton(getString(R.string.mini_app_notification_close_button)) { _, _ ->
                responsePushSettingStatus(MiniAppPushSetting(isPushSettingEnabled()).toJson())
            }
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
            }
        pushAppSettingDialog?.show()
    }

    override fun shouldShowPushAppSettingDialog(): Boolean {
        // True only when system notifications are on, the in-app switch is off and the dialog has
        // never been shown.
        return areNotificationsEnabled() && !isPushAppSettingEnabled() &&
                !PrefUtil.hasSpKey(WalletApplication.getInstance(), "key_mini_app_push_setting_dialog_flag")
    }

    private fun isPushAppSettingEnabled(): Boolean {
        return PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "pushOptoutMaintenance", false)
    }

    override fun isPushSettingEnabled(): Boolean {
        // Both the system notification setting and the in-app preference must be on.
        return areNotificationsEnabled() && isPushAppSettingEnabled()
    }

    override fun responsePushSettingStatus(json: String) {
        miniAppWebViewClient.loadJavaScript("javascript: callbackPermissionPush('$json');")
        // Any push status reply ends the pending push event.
        clearSavedInstanceStateOnEventUrl()
    }

    override fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(WalletApplication.getInstance()).areNotificationsEnabled()
    }

    override fun getLocationAddress() {
        // Without permission, the rationale state is recorded before the request so
        // onRequestPermissionsResult can compare it with the state after the user answers.
        if (LocationAddressHelper.checkPermissions(this)) {
            LocationAddressHelper.startGettingLocationAddress(
                this, fusedLocationClient
            ) { latitude, longitude ->
                presenter.resultLocationAddress(latitude, longitude)
            }
        } else {
            shouldRedisplayLocationAddressRequestPermissionDialog =
                LocationAddressHelper.shouldRedisplayPermissionDialog(this)

            LocationAddressHelper.requestPermissions(this)
        }
    }

    override fun responseLocationAddress(json: String) {
        miniAppWebViewClient.loadJavaScript("javascript: callbackLocationAddress('$json');")
    }

    override fun clearSavedInstanceStateOnEventUrl() {
        if (savedInstanceStateOnEventUrl != null) {
            savedInstanceStateOnEventUrl = null
        }
    }

    override fun showErrorDialog() {
        errorDialog = AlertDialog.Builder(this).setCancelable(false)
            .setMessage(getString(R.string.mini_app_error_message))
            .setPositiveButton(getString(R.string.dialog_ok)) { _, _ ->
                finish()
            }
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
            }
        errorDialog?.show()
    }

    /**
     * Reads the service query parameter of the launch URL, falling back to a resource string when
     * it is missing or empty. It is formatted into the launch action, or into the API action when
     * an API name is given; for example, service=shop with CAMERA formats shop and カメラ機能API.
     */
    private fun sendGAActionEvent(category: String, apiName: String? = null) {
        val uri = miniAppSchemeUrl?.let { Uri.parse(it) }
        val serviceName = uri?.getQueryParameter(SERVICE_NAME_QUERY_PARAMETER_NAME)
        val serviceNameValue = if (serviceName.isNullOrEmpty()) {
            getString(R.string.mini_app_unknown_service_name)
        } else {
            serviceName
        }
        val action = if (apiName != null) {
            String.format(GaFbConstants.Action.MINI_APP_API_LAUNCHED.actionName, serviceNameValue, apiName)
        } else {
            String.format(GaFbConstants.Action.MINI_APP_LAUNCHED.actionName, serviceNameValue)
        }
        WalletLogger.sendGaCxaCategoryActionLog(category, action)
    }

    override fun shouldUpdateTopScreenInquiry(): Boolean {
        // True when the stored scheme type is MINI_APP; onCreate resets that preference after
        // working out the load URL.
        return SchemeUtil.getSchemePref(WalletApplication.getInstance()) == SchemeType.MINI_APP
    }

    override fun shouldShowCloseActionModal(): Boolean {
        return !PrefUtil.getSpValBoolean(WalletApplication.getInstance(),
                                         "openCloseMessageModalInMiniApp",
                                         false
        )
    }

    private fun showCloseMessageDialog() {
        // Uses the title and image of the entry the presenter finds for the launch URL, or the
        // default dialog when it returns none.
        val dialog = presenter.findConvenientEntityByUrl(miniAppSchemeUrl)?.run {
            MiniAppCloseMessageDialogFragment.createDialog(this.convenientTitle, this.convenientImg)
        } ?: run {
            MiniAppCloseMessageDialogFragment.createDialog()
        }
        dialog.show(supportFragmentManager, "closeMessageModal")
    }

    @Suppress("ClassName")
    private enum class MiniAppApiType(val apiName: String) {
        PUSH_SETTING("Push設定API"),
        CAMERA("カメラ機能API"),
        LOCATION_ADDRESS("位置情報API"),
        BALANCE_INQUIRY("残高照会API"),
        PAYMENT("決済API"),
        CHARGE("チャージAPI")
    }

    /**
     * Only push-setting and location events are resumed here; other saved URLs are left untouched.
     */
    private fun processRestoreInstanceState() {
        savedInstanceStateOnEventUrl?.let {
            when (it) {
                PUSH_SETTINGS_URL -> {
                    processOnResumePushSetting()
                }
                LOCATION_ADDRESS_URL -> {
                    updateLocationAddress()
                }
                else -> {
                }
            }
        }
    }

    private fun showVtktErrorDialog() {
        LogUtil.d("showVtktErrorDialog")
        vtktErrorDialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.mini_app_vtkt_error_dialog_message))
            .setNegativeButton(getString(R.string.mini_app_vtkt_error_dialog_close)) { dialog, _ ->
                finish()
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
            }

        // The result may arrive after the screen has started finishing, and the dialog is then not
        // shown.
        if (!isFinishing) {
            vtktErrorDialog?.show()
        }
    }

    private fun isShownVtktErrorDialog(): Boolean {
        return vtktErrorDialog?.isShowing == true
    }

    private fun moveToHome() {
        // Stores the home tab id for the main screen to select, then starts it with NEW_TASK and
        // CLEAR_TOP and finishes this screen.
        PrefUtil.putSpValInt(
                this,
                "tabIdWhenCompleteChargePage",
                R.id.navigation_home
        )
        val intent = Intent(this, WalletMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * True only for a non-empty URL that does not contain the excluded path, is in the
     * control-info blacklist and is not in its whitelist; missing control info gives false in
     * either check.
     */
    private fun isInBlackListAndNotInWhiteList(url: String?): Boolean {
        return url?.isNotEmpty() == true && !url.contains("enjoy.point.bravovel.jp/gacha/")
                && ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance()).run {
            this?.hasBlackList(url) ?: false &&
                    ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance()).run {
                !(this?.hasWhiteList(url) ?: true)
            }
        }
    }

    private fun isCanceledInAgreementScreen(url: String?): Boolean {
        return runCatching {
            val uri = Uri.parse(url)
            uri?.getQueryParameter("error_description") == "HNY31004"
        }.getOrDefault(false)
    }
}
