/*
 * Hosts the web page for entering a QR remittance request and passes the page's scheme events to
 * RemitQrRequestInputPresenter, which answers through the RemitQrRequestInputContract methods.
 * onCreate builds the presenter, restores the saved query string, loads the page with that string
 * appended and sets up the toolbar. Page events go through webViewLogic.onEvent to
 * htmlEventDetection behind the protectionFastDoubleClick gate. When the presenter calls
 * showRemitQrRequestConfirm, the amount is kept in qrParam and the next screen is started for
 * result. qrParam is saved with the instance state so a recreated activity reloads the page with
 * the same amount.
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
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.remittance.enums.GetParameterType
import jp.bravovel.wallet.remittance.presenter.RemitQrRequestInputPresenter
import jp.bravovel.wallet.remittance.presenter.contract.RemitQrRequestInputContract
import jp.bravovel.wallet.remittance.ui.dialog.RemitAlertDialog
import jp.bravovel.wallet.remittance.util.HtmlUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class RemitQrRequestInputActivity : BaseActivity(), RemitQrRequestInputContract {

    /**
     * Created in onCreate; it is lateinit, so every lifecycle, toolbar and web view callback below
     * relies on onCreate having run first.
     */
    private lateinit var remitQrRequestInputPresenter: RemitQrRequestInputPresenter
    /**
     * Application context, handed to the presenter and used to build the confirmation Intent.
     */
    private lateinit var appContext: Context
    /**
     * Query string appended to the page URL; "" means the page loads with no parameter. It is set
     * in showRemitQrRequestConfirm and carried across recreation through the saved state.
     */
    private var qrParam = ""
    /**
     * Event gate read by webViewLogic.onEvent: true once an event has been forwarded, and false
     * again after onResume or showErrorDialog.
     */
    private var protectionFastDoubleClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remit_static_view)
        appContext = applicationContext
        remitQrRequestInputPresenter = RemitQrRequestInputPresenter(this, appContext)

        // Read under the same AMOUNT key that onSaveInstanceState writes; on a first launch
        // savedInstanceState is null and qrParam stays "".
        val restorePrm = savedInstanceState?.getString(GetParameterType.AMOUNT.paramType)
        if (null != restorePrm) {
            qrParam = restorePrm
        }
        // Must come after the restore above, because setWebView reads qrParam when it builds the
        // URL.
        setWebView()
        setToolBar()
    }

    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        // GA ディスパッチログ
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REMIT_REQUEST_QR_INPUT.screenName);
        // Firebase Analytics Screenイベント
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REMIT_REQUEST_QR_INPUT.screenName)
        // Runs on every resume, before the result code check below reads the presenter's state.
        remitQrRequestInputPresenter.createInstance()
        // Reopens the gate, so after coming back from the confirmation screen the page can send a
        // new event.
        protectionFastDoubleClick = false
        // When the presenter reports result code 310, the forward-input scheme is replayed
        // straight to the presenter; this path skips onEvent and does not set the gate.
        if (remitQrRequestInputPresenter.getVtktResultCode() == 310) {
            remitQrRequestInputPresenter.htmlEventDetection(SchemeType.REMIT_REQUEST_GO_FORWARD_INPUT_QR.schemeUrl)
        }
    }

    override fun onPause() {
        LogUtil.d("onPause()")
        // The presenter is paused before the platform's own onPause runs.
        remitQrRequestInputPresenter.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after super, under the key that onCreate reads back.
        outState.putString(GetParameterType.AMOUNT.paramType, qrParam)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 20 (started in showRemitQrRequestConfirm) together with result 30 closes
        // this screen; any other return leaves it open with qrParam unchanged.
        if (requestCode == 20 &&
                resultCode == 30) {
            finish()
        }
    }

    override fun showProgress(isVisible: Boolean) {
        LogUtil.d("showProgress(): $isVisible")
        val progressLayout = findViewById<RelativeLayout>(R.id.progress_layout)
        // With ?. a layout that has no progress_layout turns this into a no-op.
        progressLayout?.visibility = if (!isVisible) View.GONE else View.VISIBLE
    }

    override fun showRemitQrRequestConfirm(oneTimeCode: String, limitTime: String, amountValue: String) {
        LogUtil.d("showRemitUrlRequestConfirm() oneTimeCode: $oneTimeCode limitTime: $limitTime amountValue: $amountValue")
        // The amount becomes the AMOUNT parameter string from HtmlUtil.makeParam; if the activity
        // is recreated while the next screen is showing, the input page reloads with that amount.
        qrParam = HtmlUtil.makeParam(mutableMapOf(GetParameterType.AMOUNT.paramType to amountValue))
        val intent = Intent(appContext, RemitQrRequestActivity::class.java)
        intent.putExtra("oneTimeCode", oneTimeCode)
        intent.putExtra("limitTime", limitTime)
        intent.putExtra("amountValue", amountValue)
        // Request code 20 is the one onActivityResult checks.
        startActivityForResult(intent, 20)
    }

    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() $this")
        // The retry decision is left entirely to VTKTHelper, with this activity as its context.
        return VTKTHelper.isVTKTEnabled(this, resultCode)
    }

    override fun showErrorDialog(errorType: Int) {
        LogUtil.d("showErrorDialog() $errorType")
        // Reopens the gate so the user can retry from the page after closing the error.
        protectionFastDoubleClick = false

        val remitAlertDialog = RemitAlertDialog.createDialog("",
                getString(R.string.money_transfer_onetime_code_error_message),
                "",
                getString(R.string.money_transfer_onetime_code_error_btn))
        // The dialog is built first; if the activity is already finishing, it is dropped without
        // being shown.
        if (isFinishing) {
            return
        }
        remitAlertDialog.show(supportFragmentManager, "dialog")
    }

    override fun finishActivity() {
        LogUtil.d("finishActivity() RemitQrRequestInputActivity")
        finish()
    }

    private fun setWebView() {
        LogUtil.d("setWebView()")
        // webViewLogic is a property set when the object is constructed, so it is already non-null
        // here even though it is declared further down.
        val webElement : WalletWebViewClient = WalletWebViewClient(findViewById(R.id.remitView), webViewLogic)
        var baseUrl = getString(R.string.remit_qr_request_input)
        // Plain concatenation with no separator added, so qrParam must carry its own leading
        // characters.
        if (qrParam.isNotEmpty()) {
            baseUrl += qrParam
        }
        webElement.load(baseUrl)
    }

    private fun setToolBar() {
        LogUtil.d("setToolBar()")
        val toolbar = findViewById<View>(jp.bravovel.wallet.R.id.toolbar)
        if (null != toolbar) {
            // Unchecked cast: a toolbar view that is not a WalletToolBar throws
            // ClassCastException.
            val remitToolBar = toolbar as WalletToolBar
            remitToolBar.setDisplayLeftItemEnabled(false)
            remitToolBar.setDisplayCenterItemEnabled(true)
            remitToolBar.setDisplayRightItemEnabled(true)
            remitToolBar.setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            // Placeholder title until onPageFinished replaces it with the page title.
            remitToolBar.setTitleText(getString(R.string.webview_loading))
            remitToolBar.setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            remitToolBar.setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // The close action runs only when CoreSupport.isFastDoubleClick returns false.
                    if (!CoreSupport.isFastDoubleClick()) {
                        // GA カテゴリアクションログ
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.REMIT_REQUEST_QR_INPUT_CLICK.categoryName,
                                GaFbConstants.Action.REMIT_REQUEST_QR_INPUT_CLOSE.actionName,null)
                        // The presenter is paused before finish() starts tearing the activity
                        // down.
                        remitQrRequestInputPresenter.onPause()
                        finish()
                    }
                }
            })
        }
    }

    private val webViewLogic = object : WebViewClientContract {
        override fun onEvent(view: WebView?, request: String): Boolean {
            LogUtil.d("onEvent(): $request")
            // Only the first event after each onResume or error dialog reaches the presenter, and later events are
            // dropped. This stops repeated taps on the page from starting duplicate requests.
            if (!protectionFastDoubleClick) {
                protectionFastDoubleClick = true
                remitQrRequestInputPresenter.htmlEventDetection(request)
            }
            // Returns true for every request, whether it was forwarded or dropped by the gate.
            return true
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
            // Load errors are only logged; the progress overlay and the page are left as they are.
            LogUtil.d("onReceivedError(): errorCode: $errorCode description :$description url: $failingUrl")
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            LogUtil.d("onPageStarted(): $url")
            showProgress(true)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            LogUtil.d("onPageFinished(): $url")
            showProgress(false)
            // Replaces the loading placeholder set in setToolBar with the loaded page's title.
            initToolBar(view);
        }

        /**
         * toolbarの初期設定
         * @param webview Webviewインスタンス
         */
        private fun initToolBar(webview: WebView?) {
            // If the layout has no toolbar view, the ?. skips the whole block.
            findViewById<View>(jp.bravovel.wallet.R.id.toolbar)?.apply {
                (this as WalletToolBar).apply {
                    setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT);
                    setDisplayCenterItemEnabled(true);
                    setTitleText(webview?.title);
                }
            }
        }
    }


}
