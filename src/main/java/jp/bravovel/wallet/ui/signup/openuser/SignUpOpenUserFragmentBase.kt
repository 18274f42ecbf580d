/*
 * Base fragment for sign-up steps that each show one web page chosen by a SignUpOpenUserType: it
 * inflates the type's layout once, loads the type's URL through a WalletWebViewClient, and answers
 * the client's page callbacks by toggling a progress overlay, a network-error overlay and the
 * toolbar title. Subclasses must implement onEvent and may override hookParseScheme and
 * hookWebBack; a scheme string passed in the arguments is parsed before the page loads. Error
 * dialogs come from SignUpDialogHelper with this fragment as hook receiver, and the hooks either
 * navigate onward, finish the host SignUpOpenUserActivity or restart WalletMainActivity. The view,
 * client and dialog live in fields so the retained instance reuses them.
 */
package jp.bravovel.wallet.ui.signup.openuser

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.decode
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.NetworkHelper
import jp.bravovel.wallet.core.util.SignUpDialogHelper
import jp.bravovel.wallet.core.util.SignUpOpenUserTransHelper
import jp.bravovel.wallet.data.repository.OpenUserEditRepository
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.SignUpActionResultCode
import jp.bravovel.wallet.enums.SignUpAppShowErrorType
import jp.bravovel.wallet.enums.SignUpOpenUserType
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * registType decides the layout (layoutId), the page URL (urlId), the screen logged in onResume
 * and whether the back key is allowed (canBackKey).
 */
abstract class SignUpOpenUserFragmentBase(private val registType: SignUpOpenUserType) : Fragment(), WebViewClientContract, SignUpDialogHelper.SignUpDialogHookAction {
    /**
     * Last URL seen by the page callbacks; before Android M it suppresses repeated spinners for
     * the same URL, and reloadWebView clears it so the reloaded page shows the spinner again.
     */
    private var loadUrl: String? = null
    /**
     * Result code remembered by loadJavaScript; hookErrorDialog formats it into the fallback
     * message when the URI has no message parameter.
     */
    private var hookResultCd: String? = null
    private var client: WalletWebViewClient? = null
    private var content: View? = null
    private var alertDialog: AlertDialog? = null

    companion object {
        const val KEY_SCHEME: String = "scheme"
        const val USER_JSON: String = "json"
    }

    private var firstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The instance is retained across configuration changes, which is what lets content and
        // client survive and be reused below.
        retainInstance = true

        // 初回ロード時のみonCreateViewを実行
        if (null != content) {
            // Later calls hand back the view inflated the first time, so the loaded WebView and
            // its page state are kept.
            return content
        }
        content = inflater.inflate(registType.layoutId, container, false)
        firstLoad = true

        return content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初回ロード時のみWebViewの読込を行う
        if (firstLoad || client == null) {
            setWebView(arguments?.getString(KEY_SCHEME))
            firstLoad = false
        }
    }

    override fun onDestroyView() {
        // The dialog is tied to this view's window, so it is dismissed and dropped before the view
        // goes away.
        alertDialog?.dismiss()
        alertDialog = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The client is destroyed here rather than in onDestroyView because the same view and
        // WebView are reused while the fragment lives.
        client?.destroy(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Only runs for a fragment that is visible to the user, so hidden pages neither toggle the
        // error overlay nor log screens.
        if (lifecycle.shouldUpdate() && userVisibleHint) {
            context?.let {
                // Shows the error overlay when offline and hides it when connected.
                setLayoutOnReceivedError(!NetworkHelper.isConnected(it))
            }

            // GAログ送信
            when (registType) {
                SignUpOpenUserType.AGREEMENT -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.AUPAY_REGISTER_AGREEMENT.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.AUPAY_REGISTER_AGREEMENT.screenName)

                }
                SignUpOpenUserType.SMS -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.AUPAY_REGISTER_SMS.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.AUPAY_REGISTER_SMS.screenName)
                }
                SignUpOpenUserType.REGISTRATION -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.AUPAY_REGISTER_REGISTRATION.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.AUPAY_REGISTER_REGISTRATION.screenName)
                }
                SignUpOpenUserType.CONFIRMATION -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.AUPAY_REGISTER_CONFIRM.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.AUPAY_REGISTER_CONFIRM.screenName)
                }
                else -> {}
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isResumed && isVisibleToUser) {
            // onResume is not called again when a resumed fragment becomes visible, so the page is
            // reloaded and onResume's checks and logging are run by hand.
            reloadWebView()
            onResume()
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, url: String) {
        setLayoutOnReceivedError(true)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // From M on the spinner shows on every page start; older versions show it only when the
        // URL differs from loadUrl, so repeated start callbacks for one URL don't reshow it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setProgressIndicator(true)
        }
        else if (url != loadUrl) {
            loadUrl = url
            setProgressIndicator(true)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        setProgressIndicator(false)
        view?.let {
            // The toolbar is updated from the finished page's title.
            setWebViewTitle(it.title)
        }
        loadUrl = url
    }

    abstract override fun onEvent(view: WebView?, url: String?): Boolean

    open fun hookParseScheme(uri: Uri) {

    }

    override fun hookRetry() {

    }

    open fun hookWebBack() {

    }

    /**
     * hookWebBack is always called, even when the type forbids going back; the return value is
     * just the type's canBackKey.
     */
    open fun canBackKeyPressed(): Boolean {
        LogUtil.d("($registType) back key push => " + registType.canBackKey)
        hookWebBack()
        return registType.canBackKey
    }

    override fun hookNextRegistration() {
        view?.let {
            val bundle = Bundle()
            Navigation.findNavController(it).navigate(R.id.action_next_registration, bundle)
        }
    }

    override fun hookOkAuIDCreate() {
        // Order matters: the sign-up activity is finished with an error result, the main screen is
        // restarted on the home tab, then the au ID creation flow is started.
        finishErrorActivity()
        toTopScreen()
        SignUpOpenUserTransHelper.moveAuIDCreate(this)
    }

    override fun hookFinish() {
        finishErrorActivity()
    }

    fun hookErrorDialog(uri: Uri, signUpActionResultCode: SignUpActionResultCode? = null) {
        LogUtil.d("hookErrorDialog($uri)")
        context?.let {

            // A decoded message query parameter wins; otherwise the resource message is formatted
            // with hookResultCd, or with an empty string when no code was stored, e.g. stored code
            // E01 and no message gives the generic API error text containing E01.
            val errorMsg = uri.getQueryParameter("message")?.decode()
                    ?: it.getString(R.string.signup_openuser_api_error, hookResultCd ?: "")
            val errorAction = uri.getQueryParameter("action") ?: ""

            // An explicitly passed code takes priority over the URI's action parameter.
            val actionResultCode = signUpActionResultCode
                    ?: SignUpActionResultCode.valueOfCode(errorAction)

            // Keeping the dialog lets isShownDialog report it and onDestroyView dismiss it.
            alertDialog = SignUpDialogHelper.showErrorDialog(it, errorMsg, actionResultCode, this)
        }
    }

    fun showErrorDialog(signUpAppShowErrorType: SignUpAppShowErrorType, resultCode: String? = null) {
        LogUtil.d("showErrorDialog($signUpAppShowErrorType)")
        context?.let {
            // Without a result code the message resource is used as is; with one, e.g. "500", it
            // is formatted into the message.
            alertDialog = if (resultCode.isNullOrEmpty()) {
                val errorMsg = it.getString(signUpAppShowErrorType.messageId)
                SignUpDialogHelper.showErrorDialog(it, errorMsg, signUpAppShowErrorType.actionResultCode, this)
            } else {
                val errorMsg = it.getString(signUpAppShowErrorType.messageId, resultCode)
                SignUpDialogHelper.showErrorDialog(it, errorMsg, signUpAppShowErrorType.actionResultCode, this)
            }
        }
    }

    fun showParamErrorDialog() {
        showErrorDialog(SignUpAppShowErrorType.PARAM_ERROR)
    }

    fun showSystemErrorDialog() {
        showErrorDialog(SignUpAppShowErrorType.SYSTEM_ERROR)
    }

    fun isShownDialog(): Boolean {
        // False when no dialog was ever shown.
        return alertDialog?.isShowing ?: false
    }

    fun loadJavaScript(script: String, resultCd: String? = null) {
        LogUtil.d("loadJavascript:$script")
        client?.loadJavaScript(script)
        // Stored after the script is sent; passing null clears any earlier code, so a later error
        // dialog then formats an empty code.
        hookResultCd = resultCd
    }

    fun finishSuccessActivity() {
        (activity as? SignUpOpenUserActivity)?.okFinish()
    }

    fun setProgressIndicator(active: Boolean) {
        // Nothing is changed if this is called before the view exists or after it is gone.
        val progressLayout: RelativeLayout? = view?.findViewById(R.id.progress_layout)
        progressLayout?.apply {
            if (active) {
                visible()
            } else {
                gone()
            }
        }
    }

    fun provideOpenUserEditRepository(): OpenUserEditRepository {
        // Unlike the safe casts used for finishing, these accessors cast hard and throw if the
        // host is not SignUpOpenUserActivity.
        return (activity as SignUpOpenUserActivity).openUserEditRepository
    }

    fun getAgreementInfoList(): ArrayList<AgreementInfo> {
        return (activity as SignUpOpenUserActivity).agreementInfoList
    }

    fun getPrepaidStatus(): PrepaidCardStatus {
        return (activity as SignUpOpenUserActivity).prepaidStatus
    }

    private fun finishErrorActivity() {
        (activity as? SignUpOpenUserActivity)?.errorFinish()
    }

    private fun toTopScreen() {
        activity?.applicationContext?.let {
            // The home tab id is saved before the main activity starts so it can open on that tab.
            PrefUtil.putSpValInt(it, "tabIdWhenCompleteChargePage", R.id.navigation_home)
            val intentTop = Intent(it, WalletMainActivity::class.java)
            // CLEAR_TOP drops activities above an existing WalletMainActivity; NEW_TASK is set
            // because an application context is used.
            intentTop.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intentTop)
        }
    }

    /**
     * WebViewを再読込する
     */
    internal fun reloadWebView() {
        // requireView throws if called when no view exists.
        loadUrl = null
        requireView().findViewById<WebView>(R.id.registWebView).reload()
    }

    /*
        start webview 関連
     */
    private fun setWebView(schemeUrl: String? = "") {
        //保存したschemeを表示タイミングでparseする
        LogUtil.d("setWebView($registType) schemeUrl= $schemeUrl")
        if (!schemeUrl.isNullOrEmpty()) {
            // The scheme is parsed before the client is created, so subclasses can read its
            // parameters before the page loads.
            val uri = Uri.parse(schemeUrl)
            hookParseScheme(uri)
        }

        client = WalletWebViewClient(requireView().findViewById(R.id.registWebView), this).apply {
            // A new client is created and loads the page URL given by the type's string resource.
            load(getString(registType.urlId))
        }
    }

    /**
     * 通信異常エラーレイアウトの表示切り替え
     *
     * @param isError trueで表示、falseで非表示
     */
    private fun setLayoutOnReceivedError(isError: Boolean) {
        val frameLayout: FrameLayout? = view?.findViewById(R.id.internet_error_webview_layout)
        frameLayout?.apply {
            if (isError) {
                visible()
                isClickable = true
                setOnClickListener {
                    // Rapid repeat taps are ignored so the page is not reloaded twice.
                    if (CoreSupport.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    reloadWebView()
                    // The overlay is hidden as soon as the reload starts; a new failure shows it
                    // again through onReceivedError.
                    gone()
                }
            } else {
                gone()
            }
        }
    }

    private fun setWebViewTitle(title: String?) {
        if (null != title) {
            val toolBar: WalletToolBar? = activity?.findViewById(R.id.toolbar)
            toolBar?.let {
                // When the title is a web URL the logo is shown instead of the raw URL text.
                if (SchemeUtil.isWebUrl(title)) {
                    it.setCenterItemType(WalletToolBar.CenterItemType.TITLE_LOGO_IMAGE)
                } else {
                    it.setTitleText(title)
                }
            }
        }
    }
}
