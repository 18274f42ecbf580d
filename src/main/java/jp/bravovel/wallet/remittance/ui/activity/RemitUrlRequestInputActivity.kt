/*
 * Hosts a web page where the user enters a remittance request and passes each URL the page
 * triggers to RemitUrlRequestInputPresenter, which answers through the
 * RemitUrlRequestInputContract methods here. onCreate restores the saved query string, builds the
 * presenter, then loads the input page with that query appended. When the presenter reports a
 * one-time code, showRemitUrlRequestConfirm saves the amount and message as urlParam and starts
 * RemitUrlRequestActivity for a result, and a matching result closes this screen. onEvent,
 * onResume and showErrorDialog share protectionFastDoubleClick, so the presenter handles one URL
 * event at a time.
 */
package jp.bravovel.wallet.remittance.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout

import jp.bravovel.wallet.R

import java.net.URLEncoder

import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.remittance.enums.GetParameterType
import jp.bravovel.wallet.remittance.presenter.RemitUrlRequestInputPresenter
import jp.bravovel.wallet.remittance.presenter.contract.RemitUrlRequestInputContract
import jp.bravovel.wallet.remittance.ui.dialog.RemitAlertDialog
import jp.bravovel.wallet.remittance.util.HtmlUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class RemitUrlRequestInputActivity : BaseActivity(), RemitUrlRequestInputContract {

    private lateinit var remitUrlRequestInputPresenter: RemitUrlRequestInputPresenter
    /**
     * Query string appended to the input page URL; onSaveInstanceState saves it and onCreate
     * restores it, so a recreated activity reloads the page with the last amount and message.
     */
    private var urlParam : String = ""
    /**
     * Last URL seen by onEvent, passed to the presenter again in onResume when its vtktResultCode
     * is 310.
     */
    private var inputUrl = ""
    /**
     * Set when a URL event is forwarded to the presenter; cleared in onResume and showErrorDialog.
     */
    private var protectionFastDoubleClick = false

    companion object {
        /**
         * Request code for RemitUrlRequestActivity; onActivityResult finishes only for this code
         * paired with result 30, so Activity.RESULT_OK (-1) does not match.
         */
        private const val REMIT_REQUEST_URL_REQUEST = 20
        private const val REMIT_REQUEST_URL_RESULT_OK = 30
    }
    private lateinit var appContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(jp.bravovel.wallet.R.layout.activity_remit_static_view)

        // Restored before setWebView runs, because setWebView reads urlParam to build the page
        // URL.
        if(savedInstanceState != null){
            val url = savedInstanceState.getString(GetParameterType.URL.paramType)
            if(url != null) {
                urlParam = url
            }
        }

        // The presenter must exist before the page loads, since onEvent forwards page URLs to it.
        appContext = applicationContext
        remitUrlRequestInputPresenter = RemitUrlRequestInputPresenter(this, appContext)

        setWebView()
        setToolBar()
    }

    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REMIT_REQUEST_URL_INPUT.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REMIT_REQUEST_URL_INPUT.screenName)
        // Paired with the presenter's onPause, which both onPause and the close icon call.
        remitUrlRequestInputPresenter.createInstance()
        // Clearing the flag here lets the page send one more URL event after returning from
        // another screen.
        protectionFastDoubleClick = false

        // VTKTアプリ側へ結果を渡してもらう
        if (remitUrlRequestInputPresenter.vtktResultCode == 310) {
            // inputUrl is not saved in the bundle, so after recreation this passes the empty
            // string until onEvent sets it again.
            remitUrlRequestInputPresenter.htmlEventDetection(inputUrl)
        }
    }

    override fun onPause() {
        LogUtil.d("onPause()")
        remitUrlRequestInputPresenter.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after the super call so the bundle carries the current query string back to
        // onCreate.
        outState.putString(GetParameterType.URL.paramType, urlParam)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // リクエストが送金依頼URL作成完了の場合
        if(requestCode == REMIT_REQUEST_URL_REQUEST && resultCode == REMIT_REQUEST_URL_RESULT_OK) {
            finish()
        }
    }

    /**
     * プログレスを表示制御する。
     *
     * @param isVisible 表示可否
     */
    override fun showProgress(isVisible: Boolean) {
        LogUtil.d("showProgress(): $isVisible")

        // If the layout has no progress_layout, the call does nothing.
        val progressLayout = this.findViewById<RelativeLayout>(jp.bravovel.wallet.R.id.progress_layout)
        if (progressLayout != null) {
            progressLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * VTKT SDK起動の確認処理。
     *
     * @param resultCode 画面間遷移コード
     * @return true 表示
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() $this")
        return VTKTHelper.isVTKTEnabled(this, resultCode)
    }

    /**
     * 送金依頼の確認画面に遷移。
     */
    override fun showRemitUrlRequestConfirm(oneTimeCode: String, limitTime: String, amountValue: String, message: String) {
        LogUtil.d("showRemitUrlRequestConfirm() oneTimeCode: $oneTimeCode limitTime: $limitTime message: $message")

        // For amount "1000" and message "hi", the map holds both under their parameter names and
        // HtmlUtil.makeParam turns it into urlParam, so a later recreation reloads the input page
        // with these values.
        val map: MutableMap<String, String> = mutableMapOf(Pair(GetParameterType.AMOUNT.paramType, amountValue),
            Pair(GetParameterType.MESSAGE.paramType, message))
        urlParam = HtmlUtil.makeParam(map)

        // The code is UTF-8 URL-encoded before being appended to the one-time code base URL, so "a
        // b" becomes "a+b".
        val onetimeCode = URLEncoder.encode(oneTimeCode, "utf-8")
        val url = getString(jp.bravovel.wallet.R.string.remit_url_request_onetimecode) + onetimeCode
        // Only the message is encoded for the next screen; the amount is passed as given.
        val encodeMessage = URLEncoder.encode(message, "utf-8")

        val intent = Intent(appContext, RemitUrlRequestActivity::class.java).apply {
            putExtra(GetParameterType.URL.paramType, url)
            putExtra(GetParameterType.MESSAGE.paramType, encodeMessage)
            putExtra(GetParameterType.AMOUNT.paramType, amountValue)
        }
        // Skips the launch while the activity is closing, for example after the close icon.
        if (isFinishing) {
            return
        }
        startActivityForResult(intent, REMIT_REQUEST_URL_REQUEST)
    }

    override fun showErrorDialog(errorType: Int) {
        LogUtil.d("showErrorDialog() $errorType")
        // Clearing the flag lets the next page event reach the presenter again, so the user can
        // retry.
        protectionFastDoubleClick = false
        val errMessage = getString(jp.bravovel.wallet.R.string.money_transfer_onetime_code_error_message)
        val errOk = getString(jp.bravovel.wallet.R.string.money_transfer_onetime_code_error_btn)
        val errDialog = RemitAlertDialog.createDialog("", errMessage, "",
            errOk)

        // Skips showing the dialog on an activity that is already finishing.
        if (isFinishing) {
            return
        }
        errDialog.show(supportFragmentManager, "dialog")
    }

    override fun finishActivity() {
        LogUtil.d("finishActivity()")
        finish()
    }

    /**
     * WebViewをセットする。
     */
    private fun setWebView() {
        LogUtil.d("setWebView()")

        val walletWebView = WalletWebViewClient(findViewById<WebView>(jp.bravovel.wallet.R.id.remitView), webViewLogic)
        var baseUrl = getString(jp.bravovel.wallet.R.string.remit_url_request_input)
        // urlParam is empty on first start, so the page loads from the bare base URL.
        if (urlParam.isNotEmpty()) {
            baseUrl += urlParam
        }
        walletWebView.load(baseUrl)
    }

    /**
     * ツールバーの設定を行う。
     */
    private fun setToolBar() {
        LogUtil.d("setToolBar()")

        val toolbar = findViewById<View>(R.id.toolbar)
        if (toolbar != null) {
            (toolbar as WalletToolBar).apply {
                setDisplayLeftItemEnabled(false)
                setDisplayCenterItemEnabled(true)
                setDisplayRightItemEnabled(true)
                setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
                // Placeholder title; onPageFinished replaces it with the page title.
                setTitleText(getString(jp.bravovel.wallet.R.string.webview_loading))
                setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)

                setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                    override fun onClick() {
                        // Taps that CoreSupport.isFastDoubleClick reports as too quick are
                        // ignored, so the close log is not sent twice.
                        if (CoreSupport.isFastDoubleClick()) {
                            return
                        }
                        // GA計測：クリック
                        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.REMIT_REQUEST_URL_INPUT_CLICK.categoryName, GaFbConstants.Action.REMIT_REQUEST_URL_INPUT_CLOSE.actionName, null)
                        // The presenter is paused here before finish, and the activity's own
                        // onPause will call it again as the screen closes.
                        remitUrlRequestInputPresenter.onPause()
                        finish()
                    }
                })
            }
        }
    }

    /**
     * A property initializer runs during construction, so this object already exists when onCreate
     * calls setWebView even though it is declared further down.
     */
    private val webViewLogic = object : WebViewClientContract {
        /**
         * ページ読込開始。
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            LogUtil.d("onPageStarted(): $url")
            showProgress(true)
        }

        /**
         * ページ読み込み終了。
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            LogUtil.d("onPageFinished(): $url")
            showProgress(false)
            // The title set by setToolBar is replaced here with the loaded page's title.
            initToolBar(view)
        }

        /**
         * ページエラー。
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String, url: String) {
            // Load errors are only logged; no dialog or retry follows.
            LogUtil.d("onReceivedError(): errorCode: $errorCode description :$description url: $url")
        }

        /**
         * URL実行受付。
         *
         * @param url URL
         * @return true：URLをアプリで実行する
         */
        override fun onEvent(view: WebView?, url: String): Boolean {
            LogUtil.d("onEvent(): $url")
            // VTKTアプリに渡すようWebViewから取得
            inputUrl = url
            // Only the first URL event after each onResume or error dialog reaches the presenter.
            // Later ones return true, so the WebView does not load them, until onResume or an
            // error dialog clears the flag again.
            return if (!protectionFastDoubleClick) {
                protectionFastDoubleClick = true
                // The presenter's return value becomes this method's result, which decides whether
                // the WebView leaves the URL to the app.
                remitUrlRequestInputPresenter.htmlEventDetection(url)
            } else {
                true
            }
        }

        /**
         * ツールバーを設定する。
         *
         * @param view タイトルを取得するWebView
         */
        private fun initToolBar(view: WebView?) {
            val toolbar = findViewById<View>(R.id.toolbar)
            if (toolbar != null) {
                (toolbar as WalletToolBar).apply {
                    setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
                    setDisplayCenterItemEnabled(true)
                    // A null view passes a null title to the toolbar.
                    setTitleText(view?.title)
                }
            }
        }
    }

}
