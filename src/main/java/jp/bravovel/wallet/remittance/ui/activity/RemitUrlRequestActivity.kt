/*
 * Shows a remittance request page in a WebView and sends the user's taps on it to a presenter.
 * onCreate reads the amount, message and URL extras, builds the presenter from them, loads the
 * page with all three values in the query, and then sets up the toolbar. Each time a page finishes
 * loading, the toolbar title becomes the page title and the escaped URL is passed into the page's
 * setUrl script. The presenter shares a double-tap flag with this activity: onEvent sets it,
 * onResume clears it, and when it reports an error it calls back into showErrorDialog, which can
 * lead on to positiveClick.
 */
package jp.bravovel.wallet.remittance.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import jp.bravovel.wallet.R

import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.enums.GetParameterType
import jp.bravovel.wallet.remittance.presenter.RemitUrlRequestPresenter
import jp.bravovel.wallet.remittance.presenter.contract.RemitUrlRequestContract
import jp.bravovel.wallet.remittance.ui.dialog.RemitAlertDialog
import jp.bravovel.wallet.remittance.util.HtmlUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class RemitUrlRequestActivity : BaseActivity(), RemitUrlRequestContract, RemitAlertDialog.RemitOnclickListener {

    private lateinit var remitUrlRequestPresenter: RemitUrlRequestPresenter
    private lateinit var remitUrlRequestView: WalletWebViewClient
    private lateinit var appContext: Context
    /**
     * These three fields hold the intent extras, and each is set in onCreate before setWebView
     * reads it.
     */
    private lateinit var amountValue: String
    private lateinit var message: String
    private lateinit var remitUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(jp.bravovel.wallet.R.layout.activity_remit_static_view)
        appContext = applicationContext
        // A missing extra becomes an empty string, so every lateinit field is set and later reads
        // cannot throw.
        amountValue = intent.getStringExtra(GetParameterType.AMOUNT.paramType) ?: ""
        message = intent.getStringExtra(GetParameterType.MESSAGE.paramType) ?: ""
        remitUrl = intent.getStringExtra(GetParameterType.URL.paramType) ?: ""
        // The presenter must exist before setWebView starts loading, because WebView callbacks in
        // webViewLogic read its protectionFastDoubleClick flag.
        remitUrlRequestPresenter = RemitUrlRequestPresenter(this, appContext, message, remitUrl)
        setWebView()
        setToolBar()
    }

    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REMIT_REQUEST_URL.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REMIT_REQUEST_URL.screenName)
        // Once set by onEvent, the flag blocks every later page event, and in this class only
        // onResume clears it, so returning from another screen lets page taps through again.
        remitUrlRequestPresenter.protectionFastDoubleClick = false
    }

    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()
    }

    override fun finishRemitUrlRequest() {
        finish()
    }

    override fun showErrorDialog(errorType: Int) {
        LogUtil.d("showErrorDialog() $errorType")
        // LINE errors get both buttons, MAIL errors get only a positive button with an empty
        // negative label, and any other type leaves all three texts empty.
        var contents = ""
        var positiveText = ""
        var negativeText = ""
        when (errorType) {
            RemitDefinitionConstants.ERROR_TYPE_LINE -> {
                contents = getString(jp.bravovel.wallet.R.string.transfer_request_url_dialog_text)
                positiveText = getString(jp.bravovel.wallet.R.string.transfer_request_url_dialog_ok)
                negativeText = getString(jp.bravovel.wallet.R.string.transfer_request_url_dialog_cancel)
            }
            RemitDefinitionConstants.ERROR_TYPE_MAIL -> {
                contents = getString(jp.bravovel.wallet.R.string.transfer_request_url_dialog_text)
                positiveText = getString(jp.bravovel.wallet.R.string.transfer_request_url_dialog_ok)
            }
            else -> {
            }
        }
        // The dialog receives errorType, and positiveClick branches on the same error constants.
        val dialog = RemitAlertDialog.createDialog("", contents, negativeText, positiveText, errorType)
        // The dialog is not shown while the activity is finishing, so it is not attached to a
        // closing screen.
        if (!isFinishing) {
            dialog.show(supportFragmentManager, "dialog")
        }
    }

    override fun positiveClick(param: Int?) {
        when (param) {
            RemitDefinitionConstants.ERROR_TYPE_LINE -> {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // The target URI is two string resources joined with no separator.
                intent.data = Uri.parse(getString(jp.bravovel.wallet.R.string.remit_url_request_store) + getString(jp.bravovel.wallet.R.string.transfer_request_url_line))
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    private val webViewLogic = object : WebViewClientContract {
        // This always returns true, so the WebView never handles the URL itself, and only the
        // first event is passed to the presenter until the flag is cleared.
        override fun onEvent(view: WebView?, url: String?): Boolean {
            LogUtil.d("onEvent(): $url")
            if (!remitUrlRequestPresenter.protectionFastDoubleClick) {
                remitUrlRequestPresenter.protectionFastDoubleClick = true
                remitUrlRequestPresenter.htmlEventDetection(url)
            }
            return true
        }

        override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String,
                url: String) {
            LogUtil.d("onReceivedError(): errorCode: $errorCode description :$description url: $url")
        }

        override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?) {
            LogUtil.d("onPageStarted(): $url")
        }

        override fun onPageFinished(
                view: WebView?,
                url: String?) {
            LogUtil.d("onPageFinished(): $url")
            initToolBar(view)
            val callJavaScript = String.format("javascript:setUrl('%s')", escapeJavaScriptString(remitUrl))
            remitUrlRequestView.loadJavaScript(callJavaScript)
        }

        // ページ遷移してきた場合はツールバー再設定する
        private fun initToolBar(view: WebView?) {
            val toolBar = findViewById<View>(R.id.toolbar)
            if (toolBar != null) {
                val walletToolBar = toolBar as WalletToolBar
                walletToolBar.setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
                walletToolBar.setDisplayCenterItemEnabled(true)
                walletToolBar.setTitleText(view?.title)
            }
        }
    }

    private fun escapeJavaScriptString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') {
                sb.append(c)
            } else {
                val hex = Integer.toHexString(c.toInt())
                sb.append("\\u").append("0000".substring(hex.length)).append(hex)
            }
        }
        return sb.toString()
    }

    private fun setWebView() {
        LogUtil.d("setWebView()")
        // The WebView with id remitView is wrapped together with webViewLogic, which then receives
        // its navigation and load callbacks.
        remitUrlRequestView = WalletWebViewClient(findViewById(jp.bravovel.wallet.R.id.remitView), webViewLogic)
        val remitUrlRequestUrl = getString(jp.bravovel.wallet.R.string.remit_url_request)
        val hashParams = mutableMapOf(
                GetParameterType.AMOUNT.paramType to amountValue,
                GetParameterType.MESSAGE.paramType to message,
                GetParameterType.URL.paramType to remitUrl
        )
        // The query string built by makeParam is appended straight onto the base page URL.
        val paramsString = HtmlUtil.makeParam(hashParams)
        remitUrlRequestView.load(remitUrlRequestUrl + paramsString)
    }

    private fun setToolBar() {
        LogUtil.d("setToolBar()")
        val toolBar = findViewById<View>(R.id.toolbar)
        if (toolBar != null) {
            val walletToolBar = toolBar as WalletToolBar
            walletToolBar.setDisplayLeftItemEnabled(true)
            walletToolBar.setDisplayCenterItemEnabled(true)
            walletToolBar.setDisplayRightItemEnabled(true)
            walletToolBar.setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            // This loading title lasts until onPageFinished replaces it with the page title.
            walletToolBar.setTitleText(getString(jp.bravovel.wallet.R.string.webview_loading))
            walletToolBar.setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            walletToolBar.setLeftItemType(WalletToolBar.LeftItemType.CLOSE_BACK_ICON)

            walletToolBar.setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // A second tap in quick succession is dropped, so the log is not sent twice
                    // and finish is not called twice.
                    if (CoreSupport.isFastDoubleClick()) return
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.REMIT_REQUEST_URL_CLICK.categoryName,
                            GaFbConstants.Action.REMIT_REQUEST_URL_CLOSE.actionName, null)
                    // The close icon finishes with result code 30, while the back-close icon below
                    // finishes without setting a result.
                    setResult(30)
                    finish()
                }
            })

            // 送金アクションのツールバー閉じるボタン設定
            walletToolBar.setOnBackCloseIconClickListener(object : WalletToolBar.OnBackCloseIconClickListener {
                override fun onClick() {
                    // The back-close icon uses the same double-tap guard and logs a separate back
                    // action before finishing.
                    if (CoreSupport.isFastDoubleClick()) return
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.REMIT_REQUEST_URL_CLICK.categoryName,
                            GaFbConstants.Action.REMIT_REQUEST_URL_BACK.actionName, null)
                    finish()
                }
            })
        }
    }
}
