/*
 * Shows a post-login tutorial page in a WebView and closes once the user leaves it. onCreate wires
 * the WalletWebViewClient, builds the tutorial URL with a carrier parameter taken from the launch
 * intent, logs the screen, loads the page and sends a first-time Adjust event. Page callbacks
 * toggle a progress view and, on load failure, swap in a tap-to-reload error layout. Every exit
 * path here (back press, skip, charge link and other app-scheme links) first stores true under
 * KEY_TOP_TUTORIAL_SHOW and then finishes; the link paths also try to open the next screen.
 */
package jp.bravovel.wallet.ui.tutorial

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.encode
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.JbankDao
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.remittance.util.HtmlUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class TutorialWebViewActivity : AppCompatActivity() {

    /**
     * Assigned in setWebViewClient, which onCreate calls before the first load.
     */
    private lateinit var tutorialWebViewClient : WalletWebViewClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_web_view)
        // Zero for both animations turns off the opening transition.
        overridePendingTransition(0, 0)
        initToolBar()

        setWebViewClient()

        // Defaults to false when the intent lacks the extra, for example when it was not built by
        // createIntent.
        val isAuUser = intent.getBooleanExtra(PARAM_KEY_MOBILE_CARRIER, false)

        // URL作成
        val url = getString(R.string.tutorial_afterlogin)
        val requestUrl = createRequestUrlInfo(url, isAuUser)
        if (requestUrl != null) {
            LogUtil.d(requestUrl)

            if (isAuUser == true) {
                WalletLogger.sendGaCxaDispLog(Screen.TUTORIAL_AFTER_LOGIN_au.screenName)
            } else {
                WalletLogger.sendGaCxaDispLog(Screen.TUTORIAL_AFTER_LOGIN_other.screenName)
            }

            tutorialWebViewClient.load(requestUrl)
            sendAdjustEvent()
        } else {
            finish()
        }
    }

    /**
     * Back does not navigate inside the WebView. It marks the tutorial as shown and closes the
     * activity.
     */
    override fun onBackPressed() {
        LogUtil.d("onBackPressed")
        // top_tutorial_show を true に変更
        PrefUtil.putSpValBoolean(
            WalletApplication.getInstance(),
            KEY_TOP_TUTORIAL_SHOW,
            true
        )
        finish()
    }

    /**
     * ToolBarの初期化
     */
    private fun initToolBar() {
        val toolBar: WalletToolBar? = findViewById(R.id.toolbar)
        // Does nothing when the layout has no toolbar view.
        toolBar?.run {
            // タイトルバー設定:スキップボタンのみのToolBar
            WalletToolBarPresetComposable.setActionBarSkip(this,  object  : WalletToolBar.OnSkipTextClickListener {
                override fun onClick() {
                    LogUtil.d("Skip")
                    if (CoreSupport.isFastDoubleClick()) { // 連続アクション防止
                        return
                    }
                    WalletLogger.sendGaCxaCategoryActionLog(
                        Category.TUTORIAL_AFTER_LOGIN_CLICK.categoryName,
                        Action.TUTORIAL_AFTER_LOGIN_SKIP.actionName
                    )
                    // top_tutorial_show を true に変更
                    PrefUtil.putSpValBoolean(
                        WalletApplication.getInstance(),
                        KEY_TOP_TUTORIAL_SHOW,
                        true
                    )
                    finish()
                }
            })
        }
    }

    private fun moveCharge() {
        // Reads the stored Jbank row, and when there is none, no charge screen is opened. The
        // stored status string must match a JbankStatus name, since valueOf throws
        // IllegalArgumentException otherwise.
        val jbankDao = JbankDao(DbManager(this))
        val jbank = jbankDao.getJbank()
        if(jbank!=null){
            val status = JbankStatus.valueOf(jbank.jbankStatus)
            ChargeTransHelper.moveCharge(this, status, false)
        }
    }

    private fun setWebViewClient() {
        tutorialWebViewClient = WalletWebViewClient(
            findViewById(R.id.tutorialWebView),
            object : WebViewClientContract {

                // Returns true when the URL was handled here and false otherwise. Only the exact
                // charge URL and URLs starting with the DEFAULT scheme prefix are handled. The
                // charge check comes first, so the exact charge URL never reaches the generic
                // branch.
                override fun onEvent(webView: WebView?, url: String?): Boolean {

                    url?.apply {
                        //チャージへ
                        if (SchemeType.CHARGE.schemeUrl == url) {
                            // A rapid repeat tap skips all of this and falls through to return
                            // false.
                            if (!CoreSupport.isFastDoubleClick()) {
                                WalletLogger.sendGaCxaCategoryActionLog(
                                    Category.TUTORIAL_AFTER_LOGIN_CLICK.categoryName,
                                    Action.TUTORIAL_AFTER_LOGIN_CHARGE.actionName
                                )
                                // top_tutorial_show を true に変更
                                PrefUtil.putSpValBoolean(
                                    WalletApplication.getInstance(),
                                    KEY_TOP_TUTORIAL_SHOW,
                                    true
                                )
                                moveCharge()
                                finish()
                                return true // auWallet独自スキーム のため true
                            }
                        } else if (isAuWalletScheme(url)) {
                            // The action name serves as a format string with the URL filled in, so
                            // each link is logged with its own action text.
                            WalletLogger.sendGaCxaCategoryActionLog(
                                Category.TUTORIAL_AFTER_LOGIN_CLICK.categoryName,
                                String.format(Action.TUTORIAL_AFTER_LOGIN_URL.actionName, url)
                            )
                            // top_tutorial_show を true に変更
                            PrefUtil.putSpValBoolean(
                                WalletApplication.getInstance(),
                                KEY_TOP_TUTORIAL_SHOW,
                                true
                            )
                            CoreDataManager.setIntentFlg(true)
                            WebViewBrowserTransHelper.moveWebView(this@TutorialWebViewActivity, url)
                            finish()
                            return true // auWallet独自スキーム のため true
                        }
                    }
                    return false // auWallet独自スキームでないため false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    LogUtil.d("onPageStarted url=$url")
                    setProgressIndicator(true)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    LogUtil.d("onPageFinished url :$url")
                    setProgressIndicator(false)
                }

                // Any load error hides the progress view and replaces the WebView with the error
                // layout until the user taps it.
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String,
                    url: String
                ) {
                    setProgressIndicator(false)
                    onSetErrorLayout()
                }
            })

    }

    // URL作成
    private fun createRequestUrlInfo(url: String, isAuUser: Boolean): String {
        // If isAuUser is true, addition_param is built from "mobile_carrier=au" passed through
        // encode(); if false, from "mobile_carrier=open". HtmlUtil.makeParam then turns the map
        // into the suffix appended to url.
        val paramMap = mutableMapOf(
            "target" to "afterlogin",
            "addition_param" to ("$PARAM_KEY_MOBILE_CARRIER=" + if (isAuUser) "au" else "open").encode()
        )
        return url + HtmlUtil.makeParam(paramMap)
    }

    private fun setProgressIndicator(isShowingProgressIndicator: Boolean) {
        if (isShowingProgressIndicator) {
            findViewById<View>(R.id.progressDialog).visible()
        } else {
            findViewById<View>(R.id.progressDialog).gone()
        }
    }

    /**
     * Hides the WebView and shows a clickable error layout. A tap restores the WebView, shows
     * progress and reloads the current page, after which the page callbacks drive the progress
     * view again.
     */
    private fun onSetErrorLayout() {
        findViewById<WebView>(R.id.tutorialWebView).gone()
        findViewById<FrameLayout>(R.id.internet_error_webview_layout).visible()

        findViewById<FrameLayout>(R.id.internet_error_webview_layout).isClickable = true
        findViewById<FrameLayout>(R.id.internet_error_webview_layout).apply {
            // Each error sets a new listener that replaces the previous one, because a view holds
            // a single click listener.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (CoreSupport.isFastDoubleClick()) { // 連続アクション防止
                        return
                    }
                    this@TutorialWebViewActivity.findViewById<WebView>(R.id.tutorialWebView).visible()
                    this@TutorialWebViewActivity.findViewById<FrameLayout>(R.id.internet_error_webview_layout).gone()
                    setProgressIndicator(true)
                    this@TutorialWebViewActivity.findViewById<WebView>(R.id.tutorialWebView)?.let {
                        it.reload()
                    }
                }
            })
        }
    }

    private fun isAuWalletScheme(url: String?): Boolean {
        return url != null && url.startsWith(SchemeType.DEFAULT.schemeUrl)
    }


    private fun sendAdjustEvent() {
        // Tracks the event only while the stored flag is false. The flag is set right after
        // tracking, so later launches skip it.
        if (!QrPreferences.getQrAgreementFirst(this)) {
            Adjust.trackEvent(AdjustEvent(getString(R.string.adjust_event_token_qr)))
            QrPreferences.putQrAgreementFirst(this, true)
        }
    }

    /**
     * createIntent supplies the carrier flag under the private key that onCreate reads. Its flags
     * start the activity in a new task and clear any activities above an existing instance.
     */
    companion object {
        const val KEY_TOP_TUTORIAL_SHOW = "top_tutorial_show"
        private const val PARAM_KEY_MOBILE_CARRIER = "mobile_carrier"

        fun createIntent(context: Context, isAuUser: Boolean) =
            Intent(context, TutorialWebViewActivity::class.java).apply {
                putExtra(PARAM_KEY_MOBILE_CARRIER, isAuUser)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
    }
}
