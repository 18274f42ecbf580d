/*
 * Shows a remittance QR request page in a WebView and draws the caller's one-time code into it as
 * a QR image. setWebView loads a URL that carries the amount as a query parameter. When each page
 * finishes loading, the toolbar title is set from the page and the code is turned into a base64
 * PNG and passed to the page's setQrCode script. The presenter receives link events from the page
 * and runs the expiry check, which starts on resume and is cancelled on pause. It calls back into
 * showErrorDialog, and the dialog's OK button closes the screen.
 */
package jp.bravovel.wallet.remittance.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout

import java.io.ByteArrayOutputStream

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.qr.domain.QrCodeHelper
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.enums.GetParameterType
import jp.bravovel.wallet.remittance.presenter.RemitQrRequestPresenter
import jp.bravovel.wallet.remittance.presenter.contract.RemitQrRequestContract
import jp.bravovel.wallet.remittance.ui.dialog.RemitAlertDialog
import jp.bravovel.wallet.remittance.util.HtmlUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * Class that handles QR code screen.
 */
class RemitQrRequestActivity : BaseActivity(),
    RemitQrRequestContract,
    RemitAlertDialog.RemitOnclickListener {
    /**
     * Assigned only in setWebView, and each use first checks it is not null.
     */
    private var remitQrRequestView: WalletWebViewClient? = null
    /**
     * Must be assigned before setWebView, because the WebView callbacks in webViewLogic call the
     * presenter as soon as a page loads or raises an event.
     */
    private lateinit var remitQrRequestPresenter: RemitQrRequestPresenter

    /**
     * The process when the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remit_static_view)
        // Created before setWebView so the presenter exists by the time onEvent can first run.
        remitQrRequestPresenter = RemitQrRequestPresenter(this)
        setWebView()
        // Runs after setWebView and shows a loading title, which the page-finished callback later
        // replaces with the page's own title.
        initToolBar()
    }

    /**
     * The process when the activity is resumed
     */
    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        //GA screen tracking
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REMIT_REQUEST_QR.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REMIT_REQUEST_QR.screenName)
        // The check runs again on every resume because onPause cancels the timer; when no
        // limitTime extra was passed, no expiry check runs at all.
        val limitTime = intent.getStringExtra("limitTime")
        if (limitTime != null) {
            remitQrRequestPresenter.checkLimitTime(limitTime)
        }
    }

    /**
     * The process when the activity is paused
     */
    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()
        // Stops the expiry timer while the screen is not visible; onResume starts the check again.
        remitQrRequestPresenter.cancelTimer()
    }

    /**
     * The process when back key is pressed
     */
    override fun backEvent() {
        LogUtil.d("backEvent()")
        WalletLogger.sendGaCxaCategoryActionLog(
            (GaFbConstants.Category.REMIT_REQUEST_QR_CLICK.categoryName),
            (GaFbConstants.Action.REMIT_REQUEST_QR_BACK.actionName), null
        )
        // Closes without setting a result code, unlike the toolbar close icon, which returns 30.
        finish()
    }

    /**
     * Process to display the dialog expiration
     */
    override fun showErrorDialog(errorType: Int) {
        LogUtil.d("showErrorDialog() $errorType")
        var title: String
        var message: String
        var messageOver: String

        //GA screen tracking
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.REMIT_REQUEST_DIALOG_URL.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.REMIT_REQUEST_DIALOG_URL.screenName)
            // Only ERROR_TYPE_DEFAULT supplies text; any other type still shows a dialog, but its
            // title, message and button text are all empty.
            when (errorType) {
                // The expiry dialog has a message and an OK label but an empty title.
                RemitDefinitionConstants.ERROR_TYPE_DEFAULT -> run {
                    getString(R.string.transfer_request_over_limit_text).also { message = it }
                    getString(R.string.transfer_request_over_limit_ok).also { messageOver = it }
                    "".also { title = it }
                }
                else -> {
                    message = ""
                    title = ""
                    messageOver = ""
                }
            }
        // Tapping the positive button calls positiveClick on this activity.
        RemitAlertDialog.createDialog(title, message, positiveText = messageOver)
            .show(supportFragmentManager, "dialog")
    }

    /**
     * Process events when there is a click in dialog
     */
    override fun positiveClick(param: Int?) {
        //GA action tracking
        WalletLogger.sendGaCxaCategoryActionLog(
            (GaFbConstants.Category.REMIT_REQUEST_QR_CLICK.categoryName),
            (GaFbConstants.Action.DIALOG_EXPIRATION_DATE_OK.actionName), null
        )
        // Closes the screen once the expiry dialog is acknowledged.
        finish()
    }

    /**
     * Setting the display state of the progress
     *
     * @param visible display/non-display
     */
    private fun showProgress(visible: Boolean) {
        LogUtil.d("showProgress(): $visible")
        val progressLayout: RelativeLayout? = findViewById(R.id.progress_layout)
        // Does nothing when the layout has no progress view.
        progressLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Initializes WebView
     */
    private fun setWebView() {
        LogUtil.d("setWebView()")

        // A missing amount falls back to AMOUNT_DEFAULT ("0"), so the URL always carries the amount
        // parameter.
        val amountValue = intent.getStringExtra("amountValue") ?: RemitDefinitionConstants.AMOUNT_DEFAULT
        // Builds the query string from the map; for example, with no amount extra the parameter
        // value is AMOUNT_DEFAULT.
        val getEventDetectionParam = HtmlUtil.makeParam(
            mutableMapOf(GetParameterType.AMOUNT.paramType to amountValue))
        remitQrRequestView =
            WalletWebViewClient(findViewById(R.id.remitView), webViewLogic)
        // The parameter string is appended directly to the URL taken from the string resource.
        val url = getString(R.string.remit_url_request_qr_confirm) + getEventDetectionParam
        if (remitQrRequestView != null) {
            remitQrRequestView!!.load(url)
        }
    }

    /**
     * Initialized when the activity object is constructed, so it already exists when onCreate
     * passes it to WalletWebViewClient.
     */
    private val webViewLogic = object : WebViewClientContract {

            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                LogUtil.d("onPageStarted(): $url")
                // The progress overlay is shown on every page start and hidden again in
                // onPageFinished.
                showProgress(true)
            }

            override fun onPageFinished(view: WebView?, url: String) {
                LogUtil.d("onPageFinished(): $url")
                showProgress(false)
                // Replaces the loading title set in onCreate with the loaded document's title.
                initToolBar(view)
                // The QR image is injected only after the page has finished, so that the page's
                // setQrCode script is available; it is injected again after every page load.
                val oneTimeCode = intent.getStringExtra("oneTimeCode")
                 if (oneTimeCode != null) {
                    setQrCode(oneTimeCode)
                 }
            }

            override fun onEvent(view: WebView?, url: String): Boolean {
                LogUtil.d("onEvent(): $url")
                // The presenter decides how the page's URL event is handled, and its Boolean is
                // returned unchanged to the WebView client.
                return remitQrRequestPresenter.htmlEventDetection(url)
            }

            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String, url: String
            ) {
                LogUtil.d("onReceivedError(): errorCode: $errorCode description :$description url: $url")
            }

            /** update the title of toolbar after finish loading WebView
             * @param view webView
             */
            private fun initToolBar(view: WebView?) {
                // Returns quietly when the layout has no toolbar view.
                val toolBar = findViewById<View?>(R.id.toolbar) as WalletToolBar? ?: return
                toolBar.setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
                toolBar.setDisplayCenterItemEnabled(true)
                toolBar.setTitleText(view?.title)
            }
        }

    /**
     * initialize the toolbar
     */
    private fun initToolBar() {
        LogUtil.d("initToolBar()")
        val toolBar = findViewById<View?>(R.id.toolbar) as WalletToolBar? ?: return
        toolBar.setDisplayLeftItemEnabled(true)
        toolBar.setDisplayCenterItemEnabled(true)
        toolBar.setDisplayRightItemEnabled(true)
        toolBar.setLeftItemType(WalletToolBar.LeftItemType.CLOSE_BACK_ICON)
        toolBar.setOnBackCloseIconClickListener(object : WalletToolBar.OnBackCloseIconClickListener {
            override fun onClick() {
                // Ignores rapid repeated taps so finish is not triggered twice.
                if (!CoreSupport.isFastDoubleClick()) {
                    finish()
                }
            }
        })
        toolBar.setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
        toolBar.setTitleText(getString(R.string.webview_loading))
        toolBar.setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
        toolBar.setOnCloseIconClickListener(object : WalletToolBar.OnCloseIconClickListener {
            override fun onClick() {
                if (!CoreSupport.isFastDoubleClick()) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        (GaFbConstants.Category.REMIT_REQUEST_QR_CLICK.categoryName),
                        (GaFbConstants.Action.REMIT_REQUEST_QR_CLOSE.actionName), null
                    )
                    // Result code 30 tells the caller that the close icon was used, as opposed to
                    // back, which sets no result.
                    setResult(30)
                    finish()
                }
            }
        })
    }

    /**
     * Create and display QRCode
     */
    private fun setQrCode(oneTimeCode: String) {
        // When no bitmap is produced, nothing is sent to the page.
        val bmp = QrCodeHelper.createQrCode(oneTimeCode)
        if (bmp != null) {
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val bytes = baos.toByteArray()
            // Base64.DEFAULT wraps its output with newlines, and these are removed so the whole
            // string fits in one JavaScript string literal; the base64 alphabet has no single
            // quote, so the data cannot close the literal early.
            val base64 = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "")
            // For example, encoded data "abc=" produces the URL javascript:setQrCode('abc=').
            val javaScript = String.format("javascript:setQrCode('%s')", base64)
            if (remitQrRequestView != null) {
                remitQrRequestView!!.loadJavaScript(javaScript)
            }
        }
    }

}
