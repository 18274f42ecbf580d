/*
 * Hosts a registration flow in a WebView and routes the URLs that the page visits. onCreate builds
 * the presenter, the toolbar and a WalletWebViewClient whose callbacks send each URL through
 * startBlistBrowser, the new-window whitelist and isAppHookUrl, in that order. targetUrl and
 * firstLoad are shared across these callbacks and decide which URL counts as the exit point, which
 * ends in presenter.onFinish. finishActivity then leads to two-step auth, to the agreement check
 * in processPPM, or straight to WalletMainActivity. Load failures, offline state and missing
 * intent data all show the same retry overlay.
 */
package jp.bravovel.wallet.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.activity.PrivacyPolicyManagerActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.extension.decode
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.NetworkHelper
import jp.bravovel.wallet.core.util.QuicheConnectStatusHelper
import jp.bravovel.wallet.core.util.TwoStepAuthHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo
import jp.bravovel.wallet.presentation.login.AuPayRegisterContract
import jp.bravovel.wallet.presentation.login.AuPayRegisterPresenter
import jp.bravovel.wallet.qr.remote.model.AgreementModel
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.twostepauth.TwoStepAuthActivity
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WebViewHelper
import jp.bravovel.wallet.util.trans.PontaRelationTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract

class AuPayRegisterActivity : BaseActivity(), AuPayRegisterContract.View {

    /**
     * Assigned in onCreate before any other callback reads it; it is built with this activity as
     * its view.
     */
    override lateinit var presenter: AuPayRegisterContract.Presenter
    /**
     * Created in setWebViewClient; startLoadingUrl checks isInitialized before using it, but
     * onDestroy and onActivityResult use it unchecked.
     */
    private lateinit var aupayRegisterWebViewClient: WalletWebViewClient

    /**
     * The exit URL. startLoadingUrl resets it to the pay_register_target_url resource, and onEvent
     * may replace it with a targeturl query value; isTargetUrl compares against it exactly.
     */
    private var targetUrl = ""
    /**
     * Stays true until a URL carrying a non-empty targeturl parameter is seen, so only the first
     * such URL sets targetUrl; if none appears, every event keeps checking.
     */
    private var firstLoad = true

    companion object {
        /**
         * Request code matched in onActivityResult for the result that returns the scanned id.
         */
        const val PONTA_RELATION_REQUEST_CODE = 49374

        /**
         * With a null context the intent gets no data URI, and startLoadingUrl then shows the
         * error overlay instead of loading.
         */
        fun createIntent(context: Context?): Intent {
            return Intent(context, AuPayRegisterActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context?.getString(R.string.pay_register_start)?.let { data = Uri.parse(it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0,0)
        // The presenter is built before the layout exists, but start is called last, once the
        // toolbar and WebView client are set, so any loading it triggers finds the client
        // initialized.
        presenter = AuPayRegisterPresenter(
            Injection.provideTopScreenInfoRepository(WalletApplication.getInstance()),
            this
        )
        setContentView(R.layout.activity_aupay_register)
        initToolBar()
        setWebViewClient()
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        // The client is released before super.onDestroy so that the WebView is torn down while the
        // activity is still alive.
        aupayRegisterWebViewClient.destroy(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK goes to super unchanged; an OK result with an unknown
        // request code is dropped.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        when (requestCode) {
            PONTA_RELATION_REQUEST_CODE -> {
                if (data != null) {
                    // The PontaRelation extra must hold at least 15 characters, since
                    // convertPontaIdToJavaScript splits it at fixed offsets.
                    val text = data.getStringExtra("PontaRelation")
                    if (text != null) {
                        val javaScript = convertPontaIdToJavaScript(text)

                        aupayRegisterWebViewClient.loadJavaScript(javaScript)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.aupayRegisterWebView) == null) {
            return
        }

        // Back steps through WebView history first and only leaves the flow when there is no page
        // to return to.
        if (findViewById<WebView>(R.id.aupayRegisterWebView).canGoBack()) {
            findViewById<WebView>(R.id.aupayRegisterWebView).goBack()
        } else {
            finishActivity()
        }
    }

    /**
     * Turns the progress overlay on; onPageFinished turns it off again. targetUrl is reset to its
     * default on every call, so a value found earlier by onEvent is lost on reload.
     */
    override fun startLoadingUrl() {
        setProgressIndicator(true)

        val data = intent.data
        data?.toString()?.let { fullUrl ->
            // SchemeからURLを取得
            val url = SchemeUtil.getBrowseUrl(fullUrl)
            targetUrl = getString(R.string.pay_register_target_url)
            LogUtil.d("[AuPayRegister] startLoadingUrl $url")
            LogUtil.d("[AuPayRegister] targetUrl default $targetUrl")

            if (this::aupayRegisterWebViewClient.isInitialized) {
                aupayRegisterWebViewClient.load(url)
            } else {
                setLayoutOnReceivedError()
            }
        } ?: setLayoutOnReceivedError()

        // Even when a load was started, being offline shows the error overlay on top of it.
        if (!NetworkHelper.isConnected(applicationContext)) {
            setLayoutOnReceivedError()
        }
    }

    /**
     * Unverified two-step auth takes priority; otherwise the agreement check decides where to go
     * next.
     */
    override fun finishActivity() {
        setProgressIndicator(false)
        if (shouldTwoStepAuth()) {
            startActivity(TwoStepAuthActivity.createIntent(this))
        } else {
            processPPM()
        }
    }

    override fun setProgressIndicator(active: Boolean) {
        val progressLayout = findViewById<RelativeLayout>(R.id.progress_layout)
        if (progressLayout != null) {
            if (active) {
                progressLayout.visible()
            } else {
                progressLayout.gone()
            }
        }
    }

    private fun setWebViewClient() {
        aupayRegisterWebViewClient = WalletWebViewClient(findViewById(R.id.aupayRegisterWebView), object : WebViewClientContract {
            // Returning true reports the URL as handled, so the client does not load it in this
            // WebView; false lets it load normally.
            override fun onEvent(webView: WebView?, url: String?): Boolean {
                LogUtil.d("[AuPayRegister] onEvent url=$url")
                if (firstLoad) {
                    // Extract the targeturl parameter.
                    // If one was supplied we will use the targetUrl to exit the wallet.
                    if (!url.isNullOrEmpty()) {
                        val uri = Uri.parse(url)
                        val queryParam = uri.getQueryParameter("targeturl")
                        if (!queryParam.isNullOrEmpty()) {
                            // Query values from Uri are already percent-decoded once, and the
                            // decode extension is applied to the result on top of that.
                            targetUrl = queryParam.decode().orEmpty()
                            LogUtil.d("[AuPayRegister] targetUrl reset $targetUrl")
                            firstLoad = false
                        }
                    }
                }
                // Order matters: an external-browser match wins over the new-window whitelist, and
                // both win over the app hooks, so a blacklisted target URL would never reach
                // isTargetUrl.
                return when {
                    startBlistBrowser(url) -> true
                    WebViewHelper.shouldNewWindowWhiteList(url) -> {
                        startNewWebView(url)
                        true
                    }
                    isAppHookUrl(url) -> true
                    else -> false
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                LogUtil.d("[AuPayRegister] onReceivedError url=$failingUrl")

                setLayoutOnReceivedError()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogUtil.d("[AuPayRegister] onPageStarted url=$url")

                // A page whose URL starts with the pay_register_complete resource marks the
                // connection status as true, before the page has finished loading.
                if (isAuPayRegisterCompleted(url)) {
                    QuicheConnectStatusHelper.updateQuicheConnectStatus(
                        WalletApplication.getInstance(), true
                    )
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                LogUtil.d("[AuPayRegister] onPageFinished url=$url")

                // The toolbar follows the page title; setWebViewTitle falls back to the default
                // text when the title is itself a URL.
                view?.title?.let { title -> setWebViewTitle(title) }

                setProgressIndicator(false)
            }
        })
    }

    /**
     * Checks run in a fixed order and the first match wins, so an exact targetUrl match ends the
     * flow even if it would also match a later rule.
     */
    private fun isAppHookUrl(url: String?): Boolean {
        return when {
            isTargetUrl(url) -> {
                presenter.onFinish()
                true
            }
            isPontaCaptureUrl(url) -> {
                PontaRelationTransHelper.movePontaRelationCapture(this)
                true
            }
            isWalletCloseWindowUrl(url) -> {
                onBackPressed()
                true
            }
            isMarketUrl(url) -> {
                // The store link counts as handled even when no app can open it, so the WebView
                // never tries to load such a URL itself.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } catch (e: Exception) {
                    // do nothing
                }
                true
            }
            // Any URL recognised as a login scheme, not only the target, also ends the flow.
            isSchemeUrl(url) -> {
                presenter.onFinish()
                true
            }
            else -> {
                false
            }
        }
    }

    private fun isWalletCloseWindowUrl(url: String?): Boolean {
        return url?.startsWith("auwallet-javascript://close") ?: false
    }

    private fun isSchemeUrl(url: String?): Boolean {
        return SchemeType.getLoginScheme(url) != SchemeType.NOT_SCHEME
    }

    private fun isMarketUrl(url: String?): Boolean {
        // Matches the market and auonemkt schemes and the HTTPS store details address, all by
        // prefix.
        return url != null && (url.startsWith("market://") ||
                url.startsWith("auonemkt://") ||
                url.startsWith("https://play.google.com/store/apps/details?id="))
    }

    private fun isPontaCaptureUrl(url: String?): Boolean {
        if (url == null) {
            return false
        }
        val pontaCaptureUrl = getString(R.string.ponta_relation_camera)
        // Uses contains rather than a prefix, so the capture URL may appear anywhere, such as
        // inside a query.
        return url.contains(pontaCaptureUrl)
    }

    private fun isTargetUrl(url: String?): Boolean {
        return url == targetUrl
    }

    private fun shouldTwoStepAuth(): Boolean {
        return !TwoStepAuthHelper.getTwoStepAuthVerifiedInfo(application).twoStepAuthVerified
    }

    private fun isAuPayRegisterCompleted(url: String?): Boolean {
        return url?.startsWith(getString(R.string.pay_register_complete)) ?: false
    }

    private fun processPPM() {
        // The current app version is recorded as the last agreed terms version before any branch
        // runs, including the shortcut to the main screen.
        AgreementModel.setTermsLastAgreedAppVersion()
        val ppmModel = PrivacyPolicyManagerModelImpl(this)
        // While the stored agreement date has not expired, no network check is made and the main
        // screen opens at once.
        if (ppmModel.isLastAgreementDateExpired().not()) {
            startActivity(WalletMainActivity.createIntent(this))
        } else {
            ppmModel.getAgreementStateInfoAsync(object : PrivacyPolicyManagerModel.PrivacyPolicyManagerCallback<GetAgreementStateInfo> {
                override fun onFinish(result: GetAgreementStateInfo) {
                    // An error, or a result code for which VTKT is not enabled, skips the
                    // agreement screen and goes straight to the main screen.
                    if (!result.isError && VTKTHelper.isVTKTEnabled(this@AuPayRegisterActivity, result.resultCode)) {
                        // WalletMainActivity表示前にPPM（同意確認）のチェックを行う
                        if (result.shouldShowAgreement()) {
                            val intent = PrivacyPolicyManagerActivity.createIntent(this@AuPayRegisterActivity)
                            startActivity(intent)
                        } else {
                            // The agreement date is refreshed only when the check succeeded and no
                            // agreement is needed, which restarts the expiry window.
                            ppmModel.updateLastAgreementDate()
                            startActivity(WalletMainActivity.createIntent(this@AuPayRegisterActivity))
                        }
                    } else {
                        startActivity(WalletMainActivity.createIntent(this@AuPayRegisterActivity))
                    }
                }
            })
        }
    }

    /**
     * Opens black-listed URLs that are not white-listed in an external browser.
     */
    fun startBlistBrowser(url: String?): Boolean {
        // Empty URLs, the gacha path and the default target URL always stay in the WebView.
        // Otherwise a URL opens externally only when the control info blacklists it and does not
        // whitelist it; with no control info, both lists read false and nothing opens externally.
        if (url.isNullOrEmpty() ||
            url.contains("enjoy.point.wallet.example/gacha/") ||
            url == getString(R.string.pay_register_target_url)
        ) {
            return false
        } else if (hasBlackList(url).not()) {
            return false
        } else if (hasWhiteList(url)) {
            return false
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            // do nothing
        }
        // True is returned even when no activity could handle the intent, so the URL is not loaded
        // here either.
        return true
    }

    private fun hasWhiteList(key: String): Boolean {
        return ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
            ?.hasWhiteList(key) ?: false
    }

    private fun hasBlackList(key: String): Boolean {
        return ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
            ?.hasBlackList(key) ?: false
    }

    private fun startNewWebView(url: String?) {
        LogUtil.d("[AuPayRegister] startNewWebView $url")
        WebViewBrowserTransHelper.moveWebView(this, url)
    }

    private fun convertPontaIdToJavaScript(pontaId: String): String {
        // Fills four input fields from fixed slices of the id: for 123456789012345 they get 1234,
        // 5678, 9012 and 345. Fewer than 15 characters makes substring throw. Joining the lines
        // leaves one string of javascript: statements for loadJavaScript.
        return """
            javascript:document.getElementById('pid1').value = ${
            toJavaScriptString(pontaId.substring(
                0,
                4
            ))
        };
            javascript:document.getElementById('pid2').value = ${
            toJavaScriptString(pontaId.substring(
                4,
                8
            ))
        };
            javascript:document.getElementById('pid3').value = ${
            toJavaScriptString(pontaId.substring(
                8,
                12
            ))
        };
            javascript:document.getElementById('pid4').value = ${toJavaScriptString(pontaId.substring(12, 15))};
            """.trimIndent().replace("\n", "")
    }

    private fun toJavaScriptString(value: String): String {
        val builder = StringBuilder("'")
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') {
                builder.append(c)
            } else {
                builder.append(String.format("\\u%04x", c.code))
            }
        }
        return builder.append("'").toString()
    }

    private fun initToolBar() {
        findViewById<View>(jp.bravovel.wallet.R.id.toolbar)?.let { toolbar ->
            val title = getString(R.string.webview_title_text)
            WalletToolBarPresetComposable.setActionBarWebView(
                toolbar as WalletToolBar,
                title,
                object : WalletToolBar.OnCloseIconClickListener {
                    override fun onClick() {
                        // Closing from the toolbar goes through the presenter, the same path as
                        // reaching the target URL.
                        presenter.onFinish()
                    }
                }
            )
        }
    }

    private fun setWebViewTitle(title: String?) {
        // Titles that SchemeUtil sees as web URLs are replaced by the default title text.
        if (title != null) {
            findViewById<View>(jp.bravovel.wallet.R.id.toolbar)?.let { toolbar ->
                if (SchemeUtil.isWebUrl(title)) {
                    (toolbar as WalletToolBar).setTitleText(
                        getString(R.string.webview_title_text)
                    )
                } else {
                    (toolbar as WalletToolBar).setTitleText(title)
                }
            }
        }
    }

    private fun setLayoutOnReceivedError() {
        if (findViewById<FrameLayout>(R.id.internet_error_webview_layout) != null) {
            findViewById<FrameLayout>(R.id.internet_error_webview_layout).visible()
            findViewById<FrameLayout>(R.id.internet_error_webview_layout).isClickable = true
            // Tapping the overlay hides it and reloads the current page; a new failure calls this
            // method again and shows the overlay once more.
            findViewById<FrameLayout>(R.id.internet_error_webview_layout).setOnClickListener {
                it.gone()
                findViewById<WebView>(R.id.aupayRegisterWebView).reload()
            }
        }
    }
}
