/*
 * Wraps one WebView to configure it, load pages, run scripts and tear it down, forwarding
 * navigation, page lifecycle and error callbacks to a WebViewClientContract. load applies the
 * settings, installs a freshly built android.webkit.WebViewClient, then loads the URL. That client
 * logs each event and delegates to the contract. destroy detaches both clients and destroys the
 * WebView, so it belongs last.
 */
package jp.bravovel.wallet.view.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.core.extension.basicAuthInDevelopment
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.util.LogUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class WebViewClient(
        private val webView: WebView,
        private val webViewClientContract: WebViewClientContract
) {

    /**
     * evaluateJavascript exists only from API 19 (KITKAT), so older devices pass the string to
     * loadUrl, where it must be a javascript: URL; the null callback discards any script result.
     */
    fun loadJavaScript(url: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(url)
        } else {
            webView.evaluateJavascript(url, null)
        }
    }

    /**
     * Settings and client go in before loadUrl so the first request already carries the user
     * agent; each call builds a new client, resetting preUrl.
     */
    fun load(url: String) {
        setCustomWebViewSettings()
        webView.webViewClient = createWebViewClient()
        webView.loadUrl(url)
    }

    fun destroy(fragment: Fragment? = null) {
        // Stop loading and detach clients before destroying the WebView
        webView.run {
            stopLoading()
            webChromeClient = null
            webViewClient = null
            if (fragment != null) {
                fragment.unregisterForContextMenu(this)
            }
            destroy()
        }
    }

    private fun setCustomWebViewSettings() {
        // custom user agent
        webView.settings.run {
            // This appends the ApiHelper agent to the current string unless it is already there.
            val appAgent = ApiHelper.getUserAgent()
            // Settings persist across load calls, so without this check the agent would be
            // appended again each time; with agent "App/1", a string ending in " App/1" is left as
            // is.
            if (!userAgentString.endsWith(" $appAgent")) {
                userAgentString = "$userAgentString $appAgent"
            }
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            setSupportZoom(true)
            displayZoomControls = false
            javaScriptEnabled = true
            blockNetworkImage = false
        }
    }

    private fun createWebViewClient(): android.webkit.WebViewClient {
        return object : android.webkit.WebViewClient() {

            /**
             * Last URL passed to either override; empty until the first navigation.
             */
            private var preUrl: String = ""

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtil.d("shouldOverrideUrlLoading url=" + url)
                // A repeat of the previous URL is dropped only when isFastDoubleClick also returns
                // true; returning true stops the WebView loading it, otherwise the contract's
                // result decides.
                if (preUrl == url && CoreSupport.isFastDoubleClick()) {
                    return true
                }

                if (url != null) {
                    preUrl = url
                    return handleOverrideUrlLoading(view, url)
                }
                return false
            }

            /**
             * This overload serves API 24 and later, the String one older versions; both share
             * preUrl.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                LogUtil.d("shouldOverrideUrlLoading url=" + request?.url)
                if (preUrl == request?.url.toString() && CoreSupport.isFastDoubleClick()) {
                    return true
                }

                return if (request != null) {
                    preUrl = request.url.toString()
                    handleOverrideUrlLoading(view, request.url.toString())
                } else {
                    false
                }
            }

            /**
             * Any certificate error cancels the load, and the contract is not told.
             */
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
            }

            override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
            ) {
                LogUtil.d("onPageStarted url=" + url)
                webViewClientContract.onPageStarted(view, url, favicon)
            }


            override fun onReceivedError(view: WebView, errorCode: Int, description: String, url: String) {
                LogUtil.d("onReceivedError errorCode=" + errorCode + " description=" + description + " url=" + url)
                handleReceivedError(view, errorCode, description, url)
            }

            /**
             * From API 23 this fires for failed subresources too, not only the main page, so the
             * contract may receive those as well.
             */
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                LogUtil.d("onReceivedError errorCode=" + error.errorCode + " description=" + error.description + " url=" + request.url)
                handleReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
            }

            // special handled for development
            override fun onReceivedHttpAuthRequest(
                    view: WebView,
                    handler: HttpAuthHandler,
                    host: String,
                    realm: String
            ) {
                handler.basicAuthInDevelopment()
            }

            override fun onPageFinished(
                    view: WebView?,
                    url: String?
            ) {
                LogUtil.d("onPageFinished url=" + url)
                webViewClientContract.onPageFinished(view, url)
            }

        }
    }

    private fun handleOverrideUrlLoading(view: WebView?, url: String): Boolean {
        return webViewClientContract.onEvent(view, url)
    }

    private fun handleReceivedError(view: WebView, errorCode: Int, description: String, url: String) {
        webViewClientContract.onReceivedError(view, errorCode, description, url)
    }
}
