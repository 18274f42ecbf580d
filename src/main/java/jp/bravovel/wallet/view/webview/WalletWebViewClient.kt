/*
 * Drives an optional WebView: load applies settings, installs a new WebViewClient and opens a URL;
 * loadJavaScript runs script; destroy tears the view down. The client forwards navigation, page
 * start and finish and load errors to WebViewClientContract, cancels every SSL error and hands
 * HTTP auth challenges to basicAuthInDevelopment. Each call does nothing when webView is null, and
 * most WebView calls sit in runCatching, so their exceptions are swallowed. The client remembers
 * the last navigated URL so a repeated tap on the same link during a fast double click is
 * consumed.
 */
package jp.bravovel.wallet.view.webview

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import jp.bravovel.wallet.core.extension.basicAuthInDevelopment
import jp.bravovel.wallet.core.extension.restrictLength
import jp.bravovel.wallet.data.source.remote.api.ApiHelper
import jp.bravovel.wallet.enums.FirebaseEvents
import jp.bravovel.wallet.enums.FirebaseParams
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class WalletWebViewClient(
    private val webView: WebView?,
    private val webViewClientContract: WebViewClientContract
) {
    /**
     * Below KitKat evaluateJavascript does not exist, so the same string goes to loadUrl instead;
     * from KitKat on it is evaluated with no result callback.
     */
    fun loadJavaScript(url: String) {
        webView?.apply {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                runCatching { loadUrl(url) }
            } else {
                runCatching { evaluateJavascript(url, null) }
            }
        }
    }

    fun load(url: String) {
        // Settings come first so the very first request already carries the extended user agent.
        setCustomWebViewSettings()

        webView?.apply {
            // A new client per call, so its remembered URL starts empty on every load.
            webViewClient = createWebViewClient()
            runCatching { loadUrl(url) }
        }
    }

    /**
     * Stops loading and drops the chrome client before the view is destroyed; unregistering the
     * context menu runs just before destroy in the same runCatching block.
     */
    fun destroy(fragment: Fragment? = null) {
        webView?.apply {
            runCatching { stopLoading() }
            webChromeClient = null
            runCatching {
                fragment?.unregisterForContextMenu(this)
                destroy()
            }
        }
    }

    fun destroy(activity: Activity? = null) {
        webView?.apply {
            runCatching { stopLoading() }
            webChromeClient = null
            runCatching {
                activity?.unregisterForContextMenu(this)
                destroy()
            }
        }
    }

    private fun setCustomWebViewSettings() {
        webView?.settings?.apply {
            val appUserAgent = ApiHelper.getUserAgent()
            // The suffix check adds the app user agent once even if load runs many times, e.g. "UA
            // App" is left as is on the second call.
            if (!userAgentString.endsWith(" $appUserAgent")) {
                userAgentString = "$userAgentString $appUserAgent"
            }
            // Lays the page out at its viewport width, zooms it out to fit the screen and allows
            // pinch zoom without on-screen buttons.
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            runCatching { setSupportZoom(true) }
            displayZoomControls = false // ズームのコントロールを非表示
            javaScriptEnabled = true
            blockNetworkImage = false // 画像の読み込みを行うようにする
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Last URL seen by either shouldOverrideUrlLoading overload.
             */
            private var preUrl = ""

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtil.d("shouldOverrideUrlLoading url=" + url)
                // isFastDoubleClick is asked only when the URL equals the previous one; a fast
                // repeat returns true, so the WebView ignores it. A null url returns false and
                // leaves preUrl unchanged.
                return if (preUrl != url || !CoreSupport.isFastDoubleClick()) {
                    url?.let { preUrl = it }
                    handleOverrideUrlLoading(view, url ?: return false)
                } else {
                    true
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                LogUtil.d("shouldOverrideUrlLoading url=" + request?.url)
                // A null request gives the string "null" here and then returns false.
                return if (preUrl != request?.url.toString() || !CoreSupport.isFastDoubleClick()) {
                    request?.let {
                        preUrl = it.url.toString()
                        handleOverrideUrlLoading(view, it.url.toString())
                    } ?: false
                } else {
                    true
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                LogUtil.d("onReceivedSslError error=" + error.primaryError)
                // No certificate error is ever let through; the load is cancelled.
                handler.cancel()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogUtil.d("onPageStarted url=" + url)
                webViewClientContract.onPageStarted(view, url, favicon)
            }

            /**
             * Both error overloads feed handleReceivedError, so the contract gets the same code,
             * description and URL either way; the newer one is also called for subresources.
             */
            @Suppress("DEPRECATION")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, url: String) {
                LogUtil.d("onReceivedError errorCode=" + errorCode + " description=" + description + " url=" + url)
                handleReceivedError(
                    view,
                    errorCode,
                    description,
                    url
                )
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                LogUtil.d("onReceivedError errorCode=" + error.errorCode + " description=" + error.description + " url=" + request.url)
                handleReceivedError(
                    view,
                    error.errorCode,
                    error.description.toString(),
                    request.url.toString()
                )
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView,
                handler: HttpAuthHandler,
                host: String,
                realm: String
            ) {
                handler.basicAuthInDevelopment()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                LogUtil.d("onPageFinished url=" + url)
                // The URL is cut by restrictLength(100) for the LINK_URL parameter; a null URL
                // logs the event with no parameters. Analytics runs before the contract callback.
                val map = if (url == null) {
                    emptyMap()
                } else {
                    mapOf(Pair(FirebaseParams.LINK_URL.paramName, url.restrictLength(100)))
                }
                FirebaseAnalyticsHelper.logEvents(FirebaseEvents.WEBVIEW_FINISHED.eventName, map)
                webViewClientContract.onPageFinished(view, url)
            }
        }
    }

    private fun handleOverrideUrlLoading(
        view: WebView?, url: String
    ): Boolean {
        // The contract's answer is returned as is: true keeps the WebView from loading the URL
        // itself, false lets it load.
        return webViewClientContract.onEvent(view, url)
    }

    private fun handleReceivedError(
        view: WebView, errorCode: Int, description: String, url: String
    ) {
        webViewClientContract.onReceivedError(view, errorCode, description, url)
    }
}
