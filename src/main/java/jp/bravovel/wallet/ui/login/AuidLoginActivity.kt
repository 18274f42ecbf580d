/*
 * Runs a WebView-based login, token refresh or logout, choosing its behaviour from a request type
 * read from the launch intent. onCreate creates the presenter and wraps the layout's WebView in a
 * WalletWebViewClient. startLoadingUrl reads the type and loads the intent's URL. The client's
 * page callbacks then branch on that type: they write login cookies, count connect-host visits
 * against a limit, or finish a logout on the redirect URL. The activity ends through
 * finishSuccessActivity or finishErrorActivity, which post a VTKT_ACTION_SUCCESS or
 * VTKT_ACTION_ERROR event on RxBus, flush cookies and finish.
 */
package jp.bravovel.wallet.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.webkit.WebView
import android.widget.RelativeLayout
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.activity.PrivacyPolicyManagerActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.ACSTHelper
import jp.bravovel.wallet.core.util.AuIdLoginHelper
import jp.bravovel.wallet.core.util.CCAANCHHelper
import jp.bravovel.wallet.core.util.CookieHelper
import jp.bravovel.wallet.core.util.NetworkHelper
import jp.bravovel.wallet.core.util.RxBus
import jp.bravovel.wallet.core.util.TwoStepAuthHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.enums.AuIdLoginRequestType
import jp.bravovel.wallet.enums.AuidLogoutReason
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo
import jp.bravovel.wallet.presentation.login.AuidLoginContract
import jp.bravovel.wallet.presentation.login.AuidLoginPresenter
import jp.bravovel.wallet.qr.remote.model.AgreementModel
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.twostepauth.TwoStepAuthActivity
import jp.bravovel.wallet.util.CocoaUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract

class AuidLoginActivity : BaseActivity(), AuidLoginContract.View {

    companion object {
        private const val MANUAL_REDIRECT_URL = "MANUAL_REDIRECT_URL"
        const val VTKT_ACTION_SUCCESS = "VTKT_ACTION_SUCCESS"
        const val VTKT_ACTION_ERROR = "VTKT_ACTION_ERROR"

        /**
         * The flags allow starting from a non-activity context. A null url leaves data unset,
         * which startLoadingUrl reports as URL_NOT_SET.
         */
        fun createIntent(context: Context, url: String?): Intent {
            return Intent(context, AuidLoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                url?.let {
                    data = Uri.parse(it)
                }
            }
        }
    }

    override lateinit var presenter: AuidLoginContract.Presenter
    /**
     * Stays GET_VTKT unless startLoadingUrl finds intent extras. Every page callback branches on
     * this value.
     */
    private var auIdLoginRequestType: AuIdLoginRequestType = AuIdLoginRequestType.GET_VTKT

    /**
     * Set to true once a login cookie write succeeds in onEvent or onPageStarted.
     */
    private var alreadyEasyLogin = false
    /**
     * Read from the extras in startLoadingUrl. While it is null, redirectLoadingUrl does nothing.
     */
    private var manualRedirectUrl: String? = null

    lateinit var auidLoginWebViewClient: WalletWebViewClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //画面遷移や回収アニメーションを挟まない
        overridePendingTransition(0, 0)

        presenter = AuidLoginPresenter(this)
        setContentView(R.layout.activity_auid_login)

        // Must follow setContentView, because the client is built around a view looked up by id.
        setWebViewClient()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is started on every resume and stopped on every pause, so it runs only
        // while the screen is in the foreground.
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    /**
     * A back press during LOGOUT is ignored. For any other type it ends the screen with BACK_KEY.
     */
    override fun onBackPressed() {
        when (auIdLoginRequestType) {
            AuIdLoginRequestType.LOGOUT -> {
                //ログアウト処理中は何もしない
            }
            else -> {
                finishErrorActivity(AuidLogoutReason.BACK_KEY)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The isInitialized check covers an activity torn down before setWebViewClient ran, and
        // runCatching discards any exception thrown by destroy.
        runCatching {
            if (this::auidLoginWebViewClient.isInitialized) {
                auidLoginWebViewClient.destroy(this)
            }
        }

    }

    /**
     * Trace: a null url gives false. If getExpiresWithVtkt returns null or an empty string, the
     * also block sees a value other than true, so it removes the stored VTKT for the fixed wallet
     * URL; the elvis operator then turns a null into false. Otherwise the result of encrypt is
     * returned, and a false result also triggers the removal.
     */
    override fun saveVtktToLocalStorage(url: String?): Boolean {
        return url?.let { it ->
            VTKTHelper.getExpiresWithVtkt(application, it)?.let {
                if (it.isNotEmpty()) {
                    VTKTHelper.encrypt(application, it)
                } else {
                    false
                }
            }.also {
                if (it != true) {
                    LogUtil.d("[VTKT refresh flow]saveVtktToLocalStorage failed")
                    VTKTHelper.removeVTKT("https://wallet.example/")
                }
            }
        } ?: false
    }

    private fun setWebViewClient() {
        auidLoginWebViewClient = WalletWebViewClient(findViewById(R.id.auidLoginWebView), object : WebViewClientContract {
            // Returns true to claim the URL whenever easy login applies, even when the cookie
            // write fails. Other URLs return false.
            override fun onEvent(view: WebView?, url: String?): Boolean {
                LogUtil.d("[VTKT refresh flow] onEvent url=$url")
                return if (shouldEasyLogin(url)) {
                    if (writeLoginCookie(url)) {
                        alreadyEasyLogin = true
                    }
                    true
                } else {
                    false
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String, url: String) {
                LogUtil.d("[VTKT refresh flow] onReceivedError url=$url")
                // During LOGOUT, processLogout is handed the fixed wallet URL, so the forced
                // logout runs if the presenter treats that URL as the redirect. The error finish
                // below happens in every case.
                if (auIdLoginRequestType == AuIdLoginRequestType.LOGOUT) {
                    processLogout(view, "https://wallet.example/")
                }
                finishErrorActivity(AuidLogoutReason.PAGE_ERROR)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogUtil.d("[VTKT refresh flow] onPageStarted auIdLoginRequestType=$auIdLoginRequestType, url=$url")
                when (auIdLoginRequestType) {
                    AuIdLoginRequestType.GET_VTKT -> {
                        // cocoaLimitCheck counts this visit before it tests the limit. The return
                        // skips the cookie handling once the limit is hit.
                        if (cocoaLimitCheck(url)) {
                            finishErrorActivity(AuidLogoutReason.COCOA_LIMIT)
                            return
                        }

                        if (shouldEasyLogin(url) && writeLoginCookie(url)) {
                            alreadyEasyLogin = true
                        }
                    }
                    AuIdLoginRequestType.REFRESH_NO_REDIRECT -> {
                        if (cocoaLimitCheck(url)) {
                            finishErrorActivity(AuidLogoutReason.COCOA_LIMIT)
                            return
                        }
                        presenter.updateLoginCookie(url)
                    }
                    // NEED_VTKT only counts connect-host visits and handles their errors; it
                    // writes no cookie.
                    AuIdLoginRequestType.NEED_VTKT -> {
                        errorCocoaAccessAction(url)
                    }
                    AuIdLoginRequestType.REFRESH_VTKT -> {
                        if (cocoaLimitCheck(url)) {
                            finishErrorActivity(AuidLogoutReason.COCOA_LIMIT)
                            return
                        }

                        presenter.refreshLoginCookie(url)
                    }
                    AuIdLoginRequestType.LOGOUT -> {
                        processLogout(view, url)
                    }
                    else -> {
                    }
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                LogUtil.d("[VTKT refresh flow] onPageFinished url=$url")
                // Hides the spinner that startLoadingUrl showed, on every finished page.
                setProgressIndicator(false)
                hookUrlOnPageFinished(url)
            }
        })

        CookieHelper.connectWebView(findViewById<WebView>(R.id.auidLoginWebView))
    }

    private fun writeLoginCookie(url: String?): Boolean {
        // Nothing below runs unless the presenter's cookie write succeeds.
        if (!presenter.writeLoginCookie(url)) {
            return false
        }

        sendACST(url)
        sendCCAANCH(url)
        // From here on true is returned on every path, and this method does not itself finish the
        // activity.
        WalletApplication.getInstance().disableRefreshedVTKT()

        // While the flag reads false, it is set and the register screen opens instead of two-step
        // auth or the policy check. Later logins skip this step.
        if (!PrefUtil.getSpValBoolean(this, "auPAYRegisterSkipEnabled")) {
            PrefUtil.putSpValBoolean(this, "auPAYRegisterSkipEnabled", true)
            startActivity(AuPayRegisterActivity.createIntent(this))
            return true
        }

        if (shouldTwoStepAuth()) {
            startActivity(TwoStepAuthActivity.createIntent(this))
        } else {
            processPPM()
        }

        return true
    }

    private fun hookUrlOnPageFinished(url: String?) {
        // The error prefix comes from resources. For example, a URL starting with it and
        // containing ID=iCSBravoVelLogin passes, while one without that marker ends with
        // AST_ERROR.
        val astErrorUrl = getString(R.string.login_ast_error_url)

        url?.let {
            // Any URL under the AST error prefix finishes with AST_ERROR, unless it carries
            // ID=iCSBravoVelLogin.
            if (it.startsWith(astErrorUrl)) {
                LogUtil.e("hookUrlOnPageFinished<Hit>:$it")
                if (!it.contains("ID=iCSBravoVelLogin")) {
                    finishErrorActivity(AuidLogoutReason.AST_ERROR)
                }
            }
        }
    }

    private fun processLogout(view: WebView?, url: String?) {
        // Non-redirect URLs are ignored, so the logout page keeps loading until the redirect
        // arrives.
        if (!presenter.isRedirectUrl(url)) {
            return
        }

        AuIdLoginHelper.forceLogoutAction(this)
        finishSuccessActivity()

        // On K3 devices the WebView is left untouched after the success finish.
        if (WalletCommon.isK3()) {
            return
        }

        // Below KITKAT the WebView is stopped and destroyed by hand, inside runCatching, after the
        // activity has already been finished.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            runCatching {
                view?.apply {
                    stopLoading()
                    webChromeClient = null
                    destroy()
                    // destroy()した後は一切参照しないこと！(destroy()はwebviewの参照をnullに設定しないため)
                }
            }
        }
    }

    private fun shouldTwoStepAuth(): Boolean {
        // Two-step auth is needed whenever the stored verified flag is false.
        return !(TwoStepAuthHelper.getTwoStepAuthVerifiedInfo(application).twoStepAuthVerified)
    }

    private fun processPPM() {
        // The terms version is recorded before any agreement check, including on the early-return
        // path.
        AgreementModel.setTermsLastAgreedAppVersion()

        val model = PrivacyPolicyManagerModelImpl(mContext = this)
        // If the last agreement date has not expired, no remote lookup happens.
        if (!model.isLastAgreementDateExpired()) {
            startActivity(WalletMainActivity.createIntent(this))
            return
        }
        model.getAgreementStateInfoAsync(object : PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<GetAgreementStateInfo> {
            override fun onFinish(result: GetAgreementStateInfo) {
                // If the lookup fails or its result code does not pass isVTKTEnabled, the user
                // still goes to the main screen.
                if (result.isError || !VTKTHelper.isVTKTEnabled(this@AuidLoginActivity, result.resultCode)) {
                    startActivity(WalletMainActivity.createIntent(this@AuidLoginActivity))
                    return
                }

                if (result.shouldShowAgreement()) {
                    startActivity(PrivacyPolicyManagerActivity.createIntent(this@AuidLoginActivity))
                } else {
                    // Refreshing the date means later logins take the early-return path above
                    // until it expires again.
                    model.updateLastAgreementDate()
                    startActivity(WalletMainActivity.createIntent(this@AuidLoginActivity))
                }
            }
        })
    }

    override fun startLoadingUrl() {
        intent.extras?.let {
            // Bundle.getInt returns 0 for a missing key, so that value is what reaches valueOf in
            // that case.
            auIdLoginRequestType = AuIdLoginRequestType.valueOf(it.getInt("AUID_LOGIN_REQUEST_TYPE"))
            manualRedirectUrl = it.getString(MANUAL_REDIRECT_URL)
        }
        LogUtil.d("[VTKT refresh flow] startLoadingUrl auIdLoginRequestType=$auIdLoginRequestType manualRedirectUrl=$manualRedirectUrl")
        when (auIdLoginRequestType) {
            // The spinner is shown only for these two types and is hidden again in onPageFinished.
            AuIdLoginRequestType.GET_VTKT, AuIdLoginRequestType.REFRESH_NO_REDIRECT -> setProgressIndicator(true)
            else -> {
                //nop
            }
        }
        intent.data?.let {
            val url = SchemeUtil.getBrowseUrl(it.toString())
            LogUtil.d("[VTKT refresh flow] startLoadingUrl $url")
            if (this::auidLoginWebViewClient.isInitialized) {
                auidLoginWebViewClient.load(url)
            } else {
                finishErrorActivity(AuidLogoutReason.WEB_INIT)
            }
        } ?: apply {
            finishErrorActivity(AuidLogoutReason.URL_NOT_SET)
            return
        }

        // The network check runs after the load has already been issued, so an offline device
        // starts the load and then finishes with NET_ERROR.
        if (!NetworkHelper.isConnected(applicationContext)) {
            finishErrorActivity(AuidLogoutReason.NET_ERROR)
        }
    }

    /**
     * 任意のURLを再ロードする
     */
    override fun redirectLoadingUrl() {
        LogUtil.d("[VTKT refresh flow] redirectLoadingUrl $manualRedirectUrl")
        manualRedirectUrl?.also {
            auidLoginWebViewClient.load(it)
        }
    }

    override fun setProgressIndicator(active: Boolean) {
        if (active) {
            findViewById<RelativeLayout>(R.id.progress_layout).visible()
        } else {
            findViewById<RelativeLayout>(R.id.progress_layout).gone()
        }
    }

    override fun finishSuccessActivity() {
        LogUtil.d("[VTKT refresh flow] call finishSuccessActivity")
        // Flushing before finish writes the cookies set during login to storage.
        RxBus.getInstance().send(VTKT_ACTION_SUCCESS)
        CookieHelper.flush()
        finish()
    }

    private fun finishErrorActivity(reason: AuidLogoutReason = AuidLogoutReason.OTHER) {
        LogUtil.d("[VTKT refresh flow] call finishErrorActivity $reason")
        // The event is the error constant, a hyphen, then the reason's string form. Callers that
        // omit a reason send OTHER.
        RxBus.getInstance().send("$VTKT_ACTION_ERROR-$reason")
        CookieHelper.flush()
        finish()
    }

    private fun shouldEasyLogin(url: String?): Boolean {
        // Easy login applies only to GET_VTKT pages on the presenter's redirect URL.
        return auIdLoginRequestType == AuIdLoginRequestType.GET_VTKT && presenter.isRedirectUrl(url)
    }

    private fun sendACST(url: String?) {
        // The cookie is read for the page URL under a name taken from resources. An empty or
        // missing value is skipped, and the value is sent only if storing it as "ACST=value"
        // encrypts successfully.
        CookieHelper.getValue(application, url, application.getString(R.string.acst_cookie_name))?.takeIf {
            it.isNotEmpty()
        }?.let {
            if (ACSTHelper.encrypt(application, "ACST=$it")) {
                ACSTHelper.send(it)
            }
        }
    }

    private fun sendCCAANCH(url: String?) {
        // Unlike sendACST, this sends the value with no encryption step.
        CookieHelper.getValue(application, url, application.getString(R.string.ccaanch_cookie_name))?.takeIf {
            it.isNotEmpty()
        }?.let { value ->
            CCAANCHHelper.send(application, value)
        }
    }

    /**
     * Only URLs under the fixed connect prefix count. Each such page start increments the
     * true-mode counter, then tests whether that counter has reached its limit.
     */
    private fun cocoaLimitCheck(url: String?): Boolean {
        return url?.let {
            if (!it.startsWith("https://connect.example")) {
                false
            } else {
                CocoaUtil.increment(application, true)
                CocoaUtil.isLimit(application, true)
            }
        } ?: false
    }

    /**
     * This uses the false-mode counter. A URL that is both a honey error and over the limit calls
     * errorCocoaAccess twice.
     */
    private fun errorCocoaAccessAction(url: String?) {
        url?.let {
            if (!it.startsWith("https://connect.example")) {
                return
            }

            CocoaUtil.increment(application, false)

            if (CocoaUtil.isHoneyError(it)) {
                errorCocoaAccess("CocoaAccessHNYError")
            }

            if (CocoaUtil.isLimit(application, false)) {
                errorCocoaAccess("CocoaAccessWebViewFinished")
            }
        }
    }

    /**
     * This resets the false-mode counter and expiry. After 1000 ms on the main looper it clears
     * all cookies and finishes through the success path, not the error path.
     */
    private fun errorCocoaAccess(errorCode: String) {
        CocoaUtil.showErrorMessage(application, false)
        CocoaUtil.sendGa(errorCode)
        CocoaUtil.setCounter(application, false)
        CocoaUtil.setExpires(application, false)
        Handler(application.mainLooper).postDelayed({
            CookieHelper.removeAllCookie(application)
            finishSuccessActivity()
        }, 1000)
    }
}
