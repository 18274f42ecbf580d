/*
 * Hosts a shopping mini-app web view and decides, for each clicked URL, whether to open it in a
 * new copy of this activity, hand it to an external app, or let the base class load it while
 * sending analytics events. The first URL comes from the intent data when it matches one of two
 * configured prefixes; otherwise the base class supplies it. The OPEN_AU_PAY_MARKET_ITEM extra
 * reads as true when absent, which marks an outer instance. Copies started from a click carry
 * false, so they never spawn further copies and their close button just finishes.
 */
package jp.bravovel.wallet.ui.miniapp.aupaymarket

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.WebRequestConst
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.ui.miniapp.MiniAppActivity
import jp.bravovel.wallet.ui.miniapp.MiniAppActivityInterface
import jp.bravovel.wallet.ui.miniapp.MiniAppToolBar
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class MiniAppAuPayMarketActivity : MiniAppActivity(), MiniAppActivityInterface {

    override fun setContentView() {
        setContentView(R.layout.activity_mini_app_au_pay_market)
    }

    override fun initViews() {
        initToolBar()
    }

    override fun getLoadUrl(): String? {
        // A null or non-matching intent URI falls back to the base class URL.
        return when (isAuPayMarketItem(intent?.data?.toString())) {
            true -> intent?.data?.toString()
            false -> super.getLoadUrl()
        }
    }

    override fun handleOnEvent(view: WebView?, clickedURL: String?): Boolean {
        return when {
            // Only an instance whose extra is absent or true opens a new copy. A null URL returns
            // false before anything starts. The copy gets false, so item links clicked inside it
            // fall through to the later branches.
            isAuPayMarketItem(clickedURL) && intent.getBooleanExtra(OPEN_AU_PAY_MARKET_ITEM, true) -> {
                startActivity(
                    createIntent(this, clickedURL ?: return false)
                        .putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
                        .putExtra(OPEN_AU_PAY_MARKET_ITEM, false)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                true
            }
            // For non-web URLs the base class gets the first try. An external app is launched only
            // when the base class declines, and the launch result becomes the return value.
            shouldLaunchApp(clickedURL) ->
                if (!super.handleOnEvent(view, clickedURL))
                    launchExternalApp(clickedURL)
                else true
            else -> {
                // The analytics event is sent before the base class handles the URL. A URL
                // matching no known page yields null, and nothing is sent.
                sendReproEvents(
                    getReproEventName(clickedURL)
                )
                super.handleOnEvent(view, clickedURL)
            }
        }
    }

    override fun handleOnPageFinished(view: WebView?, url: String?) {
        super.handleOnPageFinished(view, url)
        // The title is read once loading has finished, so the toolbar shows the loaded page's
        // title.
        findViewById<MiniAppToolBar>(R.id.toolbar).setTitle(findViewById<WebView>(R.id.miniAppWebView)?.title)
    }

    private fun initToolBar() =
        (findViewById<View>(R.id.toolbar) as MiniAppToolBar?)?.apply {
            setOnBackClickListener(object : MiniAppToolBar.OnBackClickListener {
                override fun onClick() {
                    // Taps that come too quickly are ignored, so a double tap cannot go back twice
                    // or finish twice.
                    if (CoreSupport.isFastDoubleClick()) return
                    setNetworkErrorBottomSheetBehavior(false)
                    // Back walks the web view history first and finishes the activity only when
                    // there is no history left.
                    when (this@MiniAppAuPayMarketActivity.findViewById<WebView>(R.id.miniAppWebView).canGoBack()) {
                        true -> this@MiniAppAuPayMarketActivity.findViewById<WebView>(R.id.miniAppWebView).goBack()
                        false -> finish()
                    }
                }
            })
            setOnRefreshClickListener(object : MiniAppToolBar.OnRefreshClickListener {
                override fun onClick() {
                    if (CoreSupport.isFastDoubleClick()) return
                    setRefreshEvent()
                }
            })
            setOnCloseClickListener(object : MiniAppToolBar.OnCloseClickListener {
                override fun onClick() {
                    if (CoreSupport.isFastDoubleClick()) return
                    // An outer instance runs the base close handling, while a copy opened for an
                    // item only finishes itself.
                    when (intent.getBooleanExtra(OPEN_AU_PAY_MARKET_ITEM, true)) {
                        true -> {
                            setCloseEvent()
                        }
                        false -> finish()
                    }
                }
            })
        }

    private fun isAuPayMarketItem(url: String?) =
        when {
            url != null -> {
                // Both prefixes come from string resources, and a null URL is never treated as an
                // item.
                url.startsWith(getString(R.string.wowma_affid_url)) ||
                    url.startsWith(getString(R.string.wowma_plus_url))
            }
            else -> false
        }

    private fun shouldLaunchApp(url: String?): Boolean = (url != null && !SchemeUtil.isWebUrl(url))

    private fun launchExternalApp(url: String?): Boolean {
        return try {
            // A parse failure, or startActivity finding no handler, throws. The catch turns this
            // into false so the click is reported as unhandled.
            Intent.parseUri(url ?: return false, Intent.URI_INTENT_SCHEME).let { intent ->
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing the component and selector and adding the BROWSABLE category leaves the
                // target to normal intent resolution instead of a class named in the URL.
                intent.component = null
                intent.selector = null
                when (isIntentScheme(url, intent)) {
                    false -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    true -> startActivity(intent)
                }
                true
            }
        } catch (e: Throwable) {
            false
        }
    }

    private fun isIntentScheme(url: String?, intent: Intent) =
        (url != null && url.startsWith("intent://") && intent.resolveActivity(packageManager) != null)

    /**
     * The prefixes are checked in order and the first match wins, so a URL matching two prefixes
     * maps to the earlier event.
     */
    private fun getReproEventName(url: String?): ReproEventName? {
        return when {
            url != null -> when {
                url.startsWith(getString(R.string.wowma_shopping_lp)) ->
                    ReproEventName.SCREEN_VIEW_PAYMA_OTOKU_SHOPPING_LP

                url.startsWith(getString(R.string.wowma_basket_page)) ->
                    ReproEventName.SCREEN_VIEW_PAYMA_BASKET_PAGE

                url.startsWith(getString(R.string.wowma_settlement_page_1)) ||
                    url.startsWith(getString(R.string.wowma_settlement_page_2)) ->
                    ReproEventName.SCREEN_VIEW_PAYMA_SETTLEMENT

                url.startsWith(getString(R.string.wowma_purchase_complete_page_1)) ||
                    url.startsWith(getString(R.string.wowma_purchase_complete_page_2)) ->
                    ReproEventName.SCREEN_VIEW_PAYMA_PURCHASE_COMPLETE

                else -> null
            }
            else -> null
        }
    }

    private fun sendReproEvents(eventName: ReproEventName?) {
        eventName?.let {
            ReproUtil.sendEventTracking(it)
            when (it) {
                // A purchase-complete page also stores today's date as a user profile value, on
                // top of the tracking event.
                ReproEventName.SCREEN_VIEW_PAYMA_PURCHASE_COMPLETE -> {
                    ReproUtil.sendUserProfile(
                        ReproUserProfileName.DATE_OF_LAST_PURCHASE_IN_PAYMA_SHOPPING_LP,
                        DateUtil.getDate()
                    )
                }
                else -> Unit
            }
        }
    }

    companion object {
        private const val OPEN_AU_PAY_MARKET_ITEM = "openAuPayMarketItem"

        /**
         * Only the data URI is set, so the started activity reads the extra as true and acts as an
         * outer instance.
         */
        fun createIntent(context: Context, url: String): Intent =
            Intent(context, MiniAppAuPayMarketActivity::class.java).apply {
                data = Uri.parse(url)
            }
    }
}
