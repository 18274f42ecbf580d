/*
 * Runs the CokeOn linking flow in a WebView, driven by a CokeOnPresenter built from two
 * repositories. onCreate creates the presenter, wires the WebView client and the close toolbar,
 * then reads requestToken from the "coke_on_url" extra. The presenter is started in onResume,
 * stopped in onPause and finished in onDestroy, and it reports back through the View callbacks. A
 * successful check loads the execute or the failed page, and errors swap the WebView for a
 * tappable retry layout. Taps inside the page either run the linking with requestToken or jump to
 * the QR tab of the main screen.
 */
package jp.bravovel.wallet.ui.cokeon

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.presentation.cokeon.CokeOnContract
import jp.bravovel.wallet.presentation.cokeon.CokeOnPresenter
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class CokeOnActivity : AppCompatActivity(), CokeOnContract.View {

    /**
     * Assigned at the end of onCreate, before onResume starts the presenter, so the callbacks that
     * read it find it set.
     */
    private lateinit var requestToken: String

    private lateinit var cokeOnWebViewClient: WalletWebViewClient

    override lateinit var presenter: CokeOnContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coke_on)
        // Passing 0 for both animations turns off the transition when this screen opens.
        overridePendingTransition(0, 0)

        presenter = CokeOnPresenter(
            Injection.provideCokeOnPayCheckInfoRepository(),
            Injection.provideCokeOnPayExecuteRepository(),
            this
        )

        setWebViewClient()

        initToolBar()

        // Only the requestToken query parameter of the passed URL is kept. A query of
        // requestToken=abc gives "abc", and a URL without the parameter gives an empty string.
        requestToken = Uri.parse(intent.getStringExtra("coke_on_url"))
            .getQueryParameter("requestToken").orEmpty()
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onFinish()
    }

    /**
     * The layout is looked up as nullable, so nothing happens if it is not in the current layout.
     */
    override fun setProgressIndicator(active: Boolean) {
        //プログレスバー表示
        findViewById<RelativeLayout?>(R.id.progress_layout)?.apply {
            if (active) visible() else gone()
        }
    }

    /**
     * Shows the WebView and hides the error layout first, so a retry after onCooperateCheckError
     * brings the page back. It then loads one of two page URLs taken from string resources.
     */
    override fun onCooperateChecked(cooperatable: Boolean) {
        //CokeOnのWebView表示
        findViewById<WebView>(R.id.cokeOnWebView).visible()
        findViewById<FrameLayout?>(R.id.internet_error_webview_layout)?.gone()

        if (cooperatable) {
            LogUtil.d("CokeOn連携可能")
            cokeOnWebViewClient.load(
                getString(R.string.coke_on_relation_execute)
            )
        } else {
            LogUtil.d("CokeOn連携不可")
            // Both QR agreement dates are overwritten with Long.MIN_VALUE before the failure page
            // is loaded.
            QrPreferences.putQrAgreementErrorDate(WalletApplication.getInstance(), Long.MIN_VALUE)
            QrPreferences.putQrAgreementDate(WalletApplication.getInstance(), Long.MIN_VALUE)

            cokeOnWebViewClient.load(
                getString(R.string.coke_on_relation_failed)
            )
        }
    }

    /**
     * Tapping the error layout repeats the whole check through presenter.onLoad. isFastDoubleClick
     * drops rapid repeat taps.
     */
    override fun onCooperateCheckError() {
        findViewById<WebView>(R.id.cokeOnWebView).gone()
        setProgressIndicator(false)

        findViewById<FrameLayout?>(R.id.internet_error_webview_layout)?.apply {
            visibility = View.VISIBLE
            isClickable = true
            setOnClickListener {
                if (!CoreSupport.isFastDoubleClick()) {
                    presenter.onLoad()
                }
            }
        }
    }

    /**
     * Unlike onCooperateCheckError, a tap here retries only the execute step, with the same
     * requestToken.
     */
    override fun onCoopearateExecuteError() {
        findViewById<WebView>(R.id.cokeOnWebView).gone()
        setProgressIndicator(false)

        findViewById<FrameLayout?>(R.id.internet_error_webview_layout)?.apply {
            visibility = View.VISIBLE
            isClickable = true
            setOnClickListener {
                if (!CoreSupport.isFastDoubleClick()) {
                    presenter.executeCokeOnCooperate(requestToken)
                }
            }
        }
    }

    /**
     * The activity finishes only after startActivity succeeds. If no app can handle the scheme,
     * the exception is caught and a dialog is shown instead.
     */
    override fun moveToCokeOnApp(schemeUrl: String?) {
        setProgressIndicator(false)
        findViewById<WebView>(R.id.cokeOnWebView).visible()
        LogUtil.d("CokeOn連携: CokeOnアプリ遷移先:　$schemeUrl")
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl)))
            finish()
        } catch (e: Exception) {
            showRetryDialog(R.string.error_related_app_not_found)
        }
    }

    /**
     * The dialog has only one button, and pressing it closes this activity.
     */
    override fun showRetryDialog(message: Int) {
        setProgressIndicator(false)
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                finish()
            }
            .show()
    }

    private fun initToolBar() {
        findViewById<View>(R.id.toolbar)?.let {
            // The toolbar view is cast to WalletToolBar, and its close icon finishes the activity.
            val toolBar = it as WalletToolBar
            WalletToolBarPresetComposable.setActionBarClose(toolBar,
                object : WalletToolBar.OnCloseIconClickListener {
                    override fun onClick() {
                        finish()
                    }
                }
            )
        }
    }

    private fun setWebViewClient() {
        cokeOnWebViewClient = WalletWebViewClient(
            findViewById(R.id.cokeOnWebView),
            object : WebViewClientContract {
                // Returns true for every URL, including null, whichever branch runs.
                override fun onEvent(view: WebView?, url: String?): Boolean {
                    if (url != null) {
                        // The permit button is recognised by exact equality with a resource
                        // string. Any other URL that does not start with the QR pay scheme is
                        // ignored.
                        if (url == getString(R.string.coke_on_relation_permit_button)) {
                            presenter.executeCokeOnCooperate(requestToken)
                        } else if (url.startsWith(SchemeType.QR_PAY.schemeUrl)) {
                            val dstIntent = WalletMainActivity.createIntent(this@CokeOnActivity)
                            // The QR tab id is stored under "tabIdWhenCompleteChargePage" before
                            // the main activity starts. This activity is not finished here.
                            PrefUtil.putSpValInt(
                                this@CokeOnActivity,
                                "tabIdWhenCompleteChargePage",
                                R.id.navigation_qr
                            )
                            startActivity(dstIntent)
                        }
                    }
                    return true
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    LogUtil.d("onPageStarted url=$url")
                }

                // The progress indicator is hidden after each page finishes loading, but only if
                // it is still visible.
                override fun onPageFinished(view: WebView?, url: String?) {
                    if (findViewById<RelativeLayout>(R.id.progress_layout).isVisible()) {
                        setProgressIndicator(false)
                    }
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String,
                                             url: String) {
                    // Nothing
                }
            }
        )
    }

}
