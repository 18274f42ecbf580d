/*
 * Shows a web page in a WebView inside a tab, loading either a default URL resource or a browse
 * URL derived from a scheme URL that setSchemeUrl stores. Loads are started from onResume, and
 * only when lifecycle.shouldUpdate() and the user-visible hint both hold; setUserVisibleHint calls
 * onResume again when the tab becomes visible while resumed. The WebViewClientContract callbacks
 * switch a progress layout, show an error overlay for failed loads, set the toolbar title and send
 * intercepted URLs to another WebView screen, an external browser or the home tab. The firstLoad,
 * footerTabRoot and loadSchemeUrl fields decide whether loadWebView does a fresh load, a reload or
 * nothing.
 */
package jp.bravovel.wallet.ui.pfm

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class PfmFragment : Fragment() {

    private var appContext: Context? = null
    /**
     * Last URL recorded by onPageStarted (below Android M) or onPageFinished; reloadWebView sets
     * it to null so a reload of the same URL still shows progress.
     */
    private var loadUrl: String? = null
    /**
     * Scheme URL for the next fresh load, where empty means the default URL; it is cleared after
     * an error-free page finish or a reload, so it is used only once.
     */
    private var loadSchemeUrl = ""
    private var client: WalletWebViewClient? = null
    /**
     * Set when the tab is reselected while resumed; loadWebView reads it to reload an already
     * loaded page and then always clears it.
     */
    private var footerTabRoot: Boolean = false
    /**
     * True until setPfmWebView has run; setSchemeUrl and the reload button on the error overlay
     * set it again to force a new client and URL.
     */
    private var firstLoad: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pfm, container, false)
    }

    override fun onDestroy() {
        client?.destroy(this@PfmFragment)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d("onResume() ${lifecycle.shouldUpdate()} $userVisibleHint")
        // Both views are hidden on every resume; only loadWebView makes the WebView visible again,
        // so when the condition below fails it stays invisible.
        requireView().findViewById<FrameLayout>(R.id.internet_error_webview_layout).gone()
        requireView().findViewById<WebView>(R.id.pfmWebView).invisible()
        if (lifecycle.shouldUpdate() && userVisibleHint) {
            ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_PFM)
            loadWebView()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser) = (${isResumed} ,${isVisibleToUser})")
        // When the hint arrives before the fragment is resumed, nothing happens here; the later
        // onResume checks userVisibleHint itself.
        if (isResumed && isVisibleToUser) {
            initToolBar()
            footerTabRoot = true
            onResume()
        }
    }

    companion object {
        fun newInstance(): PfmFragment {
            return PfmFragment()
        }
    }

    fun initToolBar() {
        activity?.findViewById<WalletToolBar>(R.id.toolbar)?.also { toolbar ->
            toolbar.setDisplayLeftItemEnabled(true)
            toolbar.setDisplayCenterItemEnabled(true)
            toolbar.setDisplayRightItemEnabled(true)
            toolbar.setLeftItemType(WalletToolBar.LeftItemType.GLOBAL_MENU_ICON)
            // A missing DrawerLayout makes initToolBar return here, leaving the center and right
            // items unset.
            activity?.findViewById<DrawerLayout>(R.id.drawerLayout)?.also {
                toolbar.setWithDrawerLayout(it)
            } ?: return
            toolbar.setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            toolbar.setTitleText(requireView().findViewById<WebView>(R.id.pfmWebView).title)
            toolbar.setRightItemType(WalletToolBar.RightItemType.RELOAD_ICON)
            toolbar.setOnReloadIconClickListener(object : WalletToolBar.OnReloadIconClickListener {
                override fun onClick() {
                    // Taps are ignored while the progress layout is visible or absent. With the
                    // error overlay shown, a fresh load rebuilds the client; otherwise the current
                    // page is reloaded.
                    if (CoreSupport.isFastDoubleClick()) return
                    val progressLayout = requireView().findViewById<RelativeLayout>(R.id.progress_layout)
                    if (progressLayout?.isGone == true) {
                        if (requireView().findViewById<FrameLayout>(
                                R.id.internet_error_webview_layout
                            ).isVisible
                        ) {
                            firstLoad = true
                            loadWebView()
                        } else {
                            reloadWebView()
                        }
                    }
                }
            })
        }
    }

    /**
     * A new client is made on every call. A non-empty scheme URL first resets the scheme
     * preferences and is then mapped to a browse URL.
     */
    fun setPfmWebView(schemeUrl: String = "") {
        LogUtil.d("setPfmWebView() schemeUrl= $schemeUrl")
        setWebViewClient()

        val browseUrl = when {
            schemeUrl.isNotEmpty() -> {
                SchemeUtil.resetSchemePref(context)
                SchemeUtil.getBrowseUrl(schemeUrl)
            }
            else -> getString(R.string.pfm_url)
        }
        client?.load(browseUrl)
    }

    /**
     * Only stores state; the load happens on the next loadWebView. Clearing footerTabRoot makes
     * that load a fresh one rather than a reload.
     */
    fun setSchemeUrl(schemeUrl: String) {
        LogUtil.d("setSchemeUrl $schemeUrl")
        firstLoad = true
        footerTabRoot = false
        loadSchemeUrl = schemeUrl
    }

    private fun setWebViewClient() {
        client = WalletWebViewClient(requireView().findViewById(
            R.id.pfmWebView),
            object : WebViewClientContract {

                // Per-page flag: onPageStarted resets it, onReceivedError sets it, and
                // onPageFinished reads it to choose between the error overlay and the page.
                var isReceivedError = false

                override fun onEvent(view: WebView?, url: String?): Boolean {
                    return handleOverrideUrlLoading(view, url)
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String,
                    url: String,
                ) {
                    isReceivedError = true
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    LogUtil.d("onPageStarted url=$url")
                    isReceivedError = false

                    // Below Android M the same URL may start more than once; show progress only for a new URL
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // onPageFinished also records loadUrl, so a start for the page that just
                        // finished is skipped as well.
                        if (url == loadUrl) return
                        loadUrl = url
                    }
                    setProgressIndicator(true)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    LogUtil.d("onPageFinished url=$url")
                    setLayoutOnReceivedError(isReceivedError)
                    setProgressIndicator(false)
                    activity?.findViewById<BottomNavigationView>(R.id.navigation)?.also {
                        // The title is updated only while this tab is the selected navigation
                        // item, so another tab's toolbar title is left alone.
                        if (it.selectedItemId == R.id.navigation_pfm && view != null) {
                            setWebViewTitle(view.title)
                        }
                    }
                    loadUrl = url
                }
            })
    }

    private fun reloadWebView() {
        loadUrl = null
        // After a reload, any later fresh load falls back to the default URL instead of the
        // earlier scheme URL.
        loadSchemeUrl = ""
        requireView().findViewById<WebView>(R.id.pfmWebView).reload()
    }

    private fun setProgressIndicator(isActive: Boolean) {
        requireView().findViewById<RelativeLayout>(
            R.id.progress_layout
        )?.also {
            if (isActive) it.visible() else it.gone()
        }
    }

    private fun setLayoutOnReceivedError(isReceivedError: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.internet_error_webview_layout)?.also { frameLayout ->
            if (isReceivedError) {
                requireView().findViewById<TextView>(R.id.errorTxt)?.also {
                    it.text = getText(R.string.connect_error)
                }
                frameLayout.visible()
                // While the overlay is shown, tapping it reloads the page, subject to the fast
                // double-click guard.
                frameLayout.isClickable = true
                frameLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (CoreSupport.isFastDoubleClick()) return
                        reloadWebView()
                    }
                })
            } else {
                frameLayout.gone()
                // A page that finishes without error uses up the pending scheme URL.
                loadSchemeUrl = ""
            }
        }
    }

    private fun setWebViewTitle(value: String?) {
        if (value == null) return

        activity?.findViewById<WalletToolBar>(R.id.toolbar)?.also { toolbar ->
            when {
                // A title containing the domain string resource is replaced with the fixed title
                // resource; any other title is shown unchanged.
                value.contains(getString(R.string.pfm_domain))-> toolbar.setTitleText(getString(R.string.pfm_title))
                else -> toolbar.setTitleText(value)
            }
        }
    }

    /**
     * Checks run in order: a WebView scheme opens in another WebView screen and stops this load, a
     * URL matched by the black list opens in the browser, then home schemes switch tabs. Only the
     * browser case returns true. If the activity is not a WalletMainActivity, the home case does
     * nothing.
     */
    private fun handleOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.run {
            getLaunchWebViewUrl(this)?.let {
                WebViewBrowserTransHelper.moveWebView(context, it)
                view?.stopLoading()
                return false
            }

            if (shouldLaunchBrowser(this)) {
               WebViewBrowserTransHelper.moveBrowser(context, this)
                return true
            }

            if (shouldMoveToHome(this)) {
                (activity as? WalletMainActivity)?.also { activity ->
                    activity.moveToHomeTab()
                    view?.stopLoading()
                }
            }
        }

        return false
    }

    private fun getLaunchWebViewUrl(url: String): String? {
        val scheme = SchemeType.getScheme(url)
        return when(scheme.isWebViewScheme) {
            true -> SchemeUtil.getBrowseUrl(url)
            false -> null
        }
    }

    private fun shouldLaunchBrowser(url: String): Boolean {
        // The returns inside let exit the method directly. The result is true only when control
        // info exists and the URL is on the black list but not on the white list, so the white
        // list takes precedence; a null context or missing control info gives false.
        return this.context?.let { context ->
            val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication().get(context))
            controlUrlInfo?.let {
                if (!it.hasWhiteList(url)) {
                    if (it.hasBlackList(url)) {
                        return true
                    }
                }
            }
            return false
        } ?: false
    }

    /**
     * Only the DEFAULT and AUWALLETTOP schemes lead to the home tab.
     */
    private fun shouldMoveToHome(url: String): Boolean {
        val scheme = SchemeType.getScheme(url)
        return when (scheme) {
            SchemeType.DEFAULT,
            SchemeType.AUWALLETTOP, -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Example: the first visible resume has firstLoad true, so it loads the default URL.
     * Reselecting the tab sets footerTabRoot, so the next call reloads. A plain resume with both
     * flags false only shows the WebView again.
     */
    private fun loadWebView() {
        LogUtil.d("loadWebView() $firstLoad $loadSchemeUrl")
        requireView().findViewById<WebView>(R.id.pfmWebView).visible()
        if (firstLoad || client == null) {
            setPfmWebView(loadSchemeUrl)
            firstLoad = false
        } else if (footerTabRoot) {
            reloadWebView()
        }
        footerTabRoot = false
    }
}
