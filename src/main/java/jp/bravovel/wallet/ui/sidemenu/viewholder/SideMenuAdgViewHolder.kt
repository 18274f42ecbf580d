/*
 * Shows an ADG native ad banner in a side-menu row, with a bundled default image as the fallback.
 * setLayout takes the item's ADG instance, configures it and starts a request. The listener then
 * loads the ad's main image with Picasso, shows the default banner on certain errors, or restarts
 * the request. All of these draw into one ImageView that the holder reuses, inside adgLayout. The
 * adg field is shared: the listener's retry and loadAdgImage act on whichever instance was bound
 * last.
 */
package jp.bravovel.wallet.ui.sidemenu.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts
import com.socdm.d.adgeneration.ADGListener
import com.socdm.d.adgeneration.nativead.ADGNativeAd
import com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

class SideMenuAdgViewHolder(view: View) : SideMenuHolder(view) {

    private val context: Context = view.context
    private val adgLayout: LinearLayout = view.findViewById(R.id.sideAdgBanner)
    /**
     * Built once per holder and added to adgLayout by either loadAdgImage or showDefault, after
     * setLayout has cleared the layout.
     */
    private val adgImageView: ImageView = ImageView(context)

    /**
     * The instance currently bound, compared by reference in setLayout so that binding the same
     * item again does not start a new request.
     */
    private var adg: ADG? = null

    override fun setLayout(item: SideMenuItem) {
        LogUtil.d("SideMenuAdgViewHolder setLayout ${item.id} $adg ${item.adg}")

        // Binding the same ADG again, or an item whose adg is null, skips everything, so the
        // current banner stays. runCatching swallows any exception thrown during setup.
        if (adg != item.adg && item.adg != null) {
            runCatching {
                // Clears the previous banner and the default-URL click handler so that neither
                // survives into the new request.
                adgLayout.removeAllViews()
                adgLayout.setOnClickListener(null)
                adg = item.adg;
                adg?.setLocationId(context.getString(R.string.adg_id_sidemenu))
                adg?.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(287, 96))
                adg?.setUsePartsResponse(true)
                adg?.setInformationIconViewDefault(false)
                // A new listener is made for each bound instance, and its callbacks refer back to
                // the adg field.
                adg?.setAdListener(adgListener())
                adg?.start()
            }
        }
    }

    /**
     * Opens the default URL in the app's web view and logs a side-menu default-banner click with
     * no label. It is reached from both showDefault and a failed Picasso load.
     */
    internal fun forwardAdgDefaultUrl() {
        LogUtil.d("forwardAdgDefaultUrl()")
        WebViewBrowserTransHelper.moveWebView(context, context.getString(R.string.global_menu_adg_default_url))
        WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.SIDE_MENU_CLICK.categoryName,
                GaFbConstants.Action.SIDE_MENU_ADG_DEFAULT.actionName,
                null)
    }

    private fun adgListener(): ADGListener {
        return object : ADGListener() {
            /**
             * This overload draws nothing; only the native-ad overload below puts content in the
             * banner.
             */
            override fun onReceiveAd() {
            }

            override fun onReceiveAd(nativeAd: Any?) {
                LogUtil.d("Received an ad. any")
                (nativeAd as? ADGNativeAd)?.let {
                    if (it.canLoadMedia() && !it.mainImage.url.isNullOrEmpty()) {
                        LogUtil.d("nativeAd.mainImage.url ${it.mainImage.url}")
                        loadAdgImage(it);
                    }
                }
            }

            override fun onFailedToReceiveAd(code: ADGConsts.ADGErrorCode) {
                LogUtil.d("AdgListener Failed to receive an ad. code=$code")
                // These errors fall back to the default banner; any other error retries the request
                when (code) {
                    ADGConsts.ADGErrorCode.EXCEED_LIMIT,
                    ADGConsts.ADGErrorCode.NEED_CONNECTION,
                    ADGConsts.ADGErrorCode.NO_AD -> {
                        LogUtil.d("AdgListener Failed ad.")
                        showDefault()
                    }
                    else -> {
                        LogUtil.d("AdgListener Retry ad.")
                        // Restarts through the adg field, so the retry goes to the most recently
                        // bound instance.
                        adg?.start()
                    }
                }
            }
        }
    }

    /**
     * Adds the shared image view, then loads the ad's main image into it. fit() makes Picasso wait
     * until the view has a measured size, which the MATCH_PARENT params provide.
     */
    private fun loadAdgImage(adgNativeAd: ADGNativeAd) {
        LogUtil.d("loadAdgImage()")
        runCatching {
            adgImageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            adg?.setAutomaticallyRemoveOnReload(adgImageView)
            adgLayout.addView(adgImageView)

            Picasso.with(context)
                    .load(adgNativeAd.mainImage.url)
                    .error(R.drawable.sidemenu_adg_default)
                    .fit()
                    .into(
                            adgImageView,
                            object : Callback {
                                override fun onSuccess() {
                                    LogUtil.d("Picasso. onSuccess")
                                    // The click area is the whole adgLayout, not just the image.
                                    // onClickAd only adds an analytics log on top of the SDK's own
                                    // click handling.
                                    adgNativeAd.setClickEvent(context, adgLayout, object : ADGNativeAdOnClickListener() {
                                        override fun onClickAd() {
                                            LogUtil.d("setClickEvent. onClickAd")
                                            WalletLogger.sendGaCxaCategoryActionLog(
                                                    GaFbConstants.Category.SIDE_MENU_CLICK.categoryName,
                                                    GaFbConstants.Action.SIDE_MENU_ADG.actionName,
                                                    null)
                                        }
                                    })
                                }

                                override fun onError() {
                                    LogUtil.d("Picasso. onError")
                                    adgLayout.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            LogUtil.d("showDefault. onClick")
                                            forwardAdgDefaultUrl()
                                        }
                                    })
                                }
                            })

        }
    }

    /**
     * Sets up the view the same way as loadAdgImage, but uses the bundled drawable and a click
     * that opens the default URL instead of an ad.
     */
    private fun showDefault() {
        LogUtil.d("showDefault()")
        runCatching {
            adgImageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            adg?.setAutomaticallyRemoveOnReload(adgImageView)
            adgLayout.addView(adgImageView)

            adgImageView.setImageResource(R.drawable.sidemenu_adg_default)
            adgLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LogUtil.d("showDefault. onClick")
                    forwardAdgDefaultUrl()
                }
            })
        }
    }
}
