/*
 * Binds a campaign list row that shows an ADG native ad banner and falls back to default campaign
 * content when no usable ad arrives. setLayout switches the row to the ad layout, hides its
 * contents and asks the campaign entity to create an ADG, whose listener drives the rest. A native
 * ad with image and link URLs is loaded through Picasso into a Target kept on the banner's tag. A
 * failed load, a portrait image or a missing URL goes to showDefault, which switches to the error
 * layout and fills it from the entity's own fields or from resource arrays picked by the entity's
 * index. Both paths write adgUrl and adgNativeAd onto whichever entity the holder was last bound
 * to, because callbacks read the entity field when they fire.
 */
package jp.bravovel.wallet.ui.home.campaign.viewholder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode
import com.socdm.d.adgeneration.ADGListener
import com.socdm.d.adgeneration.nativead.ADGNativeAd
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.disabled
import jp.bravovel.wallet.core.extension.enabled
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.isInvisible
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.db.entity.CampaignReadFlg
import jp.bravovel.wallet.ui.home.campaign.CampaignAdapter
import jp.bravovel.wallet.ui.home.campaign.enums.AdgShowErrorType
import jp.bravovel.wallet.util.LogUtil

class CampaignAdgImageHolder(val view: View, val adapter: CampaignAdapter) : CampaignHolder(view) {

    private val context: Context = view.context
    /**
     * Null until the first setLayout and replaced on every rebind, so a late ad or image callback
     * acts on the current entity.
     */
    private var entity: CampaignEntity? = null
    /**
     * Kept so onFailedToReceiveAd can call start() on the same ADG to retry.
     */
    private var adg: ADG? = null
    private val campaignBanner = view.findViewById<ImageView>(R.id.campaignBanner)

    override fun setLayout(campaign: CampaignEntity) {
        view.setBackgroundColor(Color.WHITE)
        view.findViewById<RelativeLayout>(R.id.adgBaseLayout).visible()
        view.findViewById<View>(R.id.adgErrorLayout).gone()

        entity = campaign
        // If the entity reports its ad as already loaded, the progress indicator is left in its
        // current state.
        if (!campaign.isLoadedAd()) {
            setProgressIndicator(true)
        }
        // Runs after the switch to adgBaseLayout, so backgroundVisible hides the banner and
        // disables the row until an image or default content is in place.
        backgroundVisible(false)
        adg = campaign.createAd(context, adgListener())
        LogUtil.d("setLayout:(campaignId,adgAndId)=(${entity?.campaignId},${entity?.adgAndId})")
    }

    private fun adgListener(): ADGListener {
        return object: ADGListener() {
            /**
             * The no-argument variant does nothing; only the native-ad variant below leads to
             * loadAdg or showDefault.
             */
            override fun onReceiveAd() {
            }

            override fun onReceiveAd(nativeAd: Any?) {
                LogUtil.d("AdgListener::onReceiveAd(${entity?.campaignId})")
                if (nativeAd is ADGNativeAd && shouldShowAdArea(nativeAd)) {
                    loadAdg(nativeAd)
                } else {
                    showDefault()
                }
            }

            override fun onFailedToReceiveAd(code: ADGErrorCode) {
                LogUtil.d("AdgListener::onFailedToReceiveAd(${entity?.campaignId},$code)")
                backgroundVisible(false)
                // The mapped error type is used only for its code and message in the log lines.
                val error = AdgShowErrorType.valueOf(code)
                when (code) {
                    // These three codes stop trying and show default content; any other code calls
                    // start() again, and the result comes back through this same listener.
                    ADGErrorCode.NEED_CONNECTION, ADGErrorCode.EXCEED_LIMIT, ADGErrorCode.NO_AD -> {
                        LogUtil.d("AdgListener Failed ad:(campaignId,code,message)=(${entity?.campaignId},${error.errorCode},${error.errorMsg})")
                        showDefault()
                    }
                    else -> {
                        LogUtil.d("AdgListener Retry ad:(campaignId,code,message)=(${entity?.campaignId},${error.errorCode},${error.errorMsg})")
                        adg?.start()
                    }
                }
            }
        }
    }

    private fun shouldShowAdArea(data: ADGNativeAd): Boolean {
        // Safe calls make a missing image or link object count as empty, so the ad is shown only
        // when both URLs are non-empty.
        return !data.mainImage?.url.isNullOrEmpty() && !data.link?.url.isNullOrEmpty()
    }

    private fun shouldShowDefaultAd(entity: CampaignEntity?): Boolean {
        // The entity's own default needs an image, an out URL and text2; text3 is not checked. A
        // null entity gives false, which selects the resource path.
        return !entity?.campaignImg.isNullOrEmpty() && !entity?.campaignOutUrl.isNullOrEmpty() && !entity?.campaignText2.isNullOrEmpty()
    }

    private fun loadAdg(data: ADGNativeAd) {
        val campaignId = entity?.campaignId
        val url = data.mainImage?.url
        LogUtil.d("loadAdg(${campaignId},${url})")
        view.findViewById<RelativeLayout>(R.id.adgBaseLayout).visible()
        view.findViewById<View>(R.id.adgErrorLayout).gone()
        entity?.adgUrl = data.link?.url
        entity?.adgNativeAd = data
        val target: Target
        // The first load on this banner creates the Target and stores it in the tag; later loads
        // reuse it. A reused target's log lines still show the campaignId and url captured when it
        // was created.
        if (campaignBanner?.tag == null) {
            LogUtil.d("loadAdg: create target")
            target = object: Target {
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    LogUtil.d("loadAdg:onPrepareLoad(${campaignId},${url})")
                    setProgressIndicator(true)
                }

                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    // A 300x400 image has width below height, so it is rejected; 400x400 or
                    // 640x360 passes.
                    if (bitmap.width < bitmap.height) {
                        // Portrait images are rejected in favour of the default content
                        LogUtil.d("loadAdg::onBitmapLoaded(${campaignId},${from},${url}) size check error (${bitmap.width} < ${bitmap.height})")
                        showDefault()
                    } else {
                        LogUtil.d("loadAdg:onBitmapLoaded(${campaignId},${from},${url})")
                        campaignBanner?.setImageBitmap(bitmap)
                        // The progress indicator is hidden first; then backgroundVisible(true)
                        // shows the banner because adgBaseLayout is still the visible layout.
                        setProgressIndicator(false)
                        backgroundVisible(true)
                    }
                }

                override fun onBitmapFailed(errorDrawable: Drawable?) {
                    LogUtil.d("loadAdg:onBitmapFailed(${campaignId},${url})")
                    showDefault()
                }
            }
            // Kept as the banner's tag so the target stays referenced while Picasso loads
            campaignBanner?.tag = target
        } else {
            LogUtil.d("loadAdg: use tag")
            target = campaignBanner?.tag as Target
        }
        Picasso.with(context)
            .load(url)
            .into(target)
    }

    private fun showDefault() {
        LogUtil.d("showDefault(${entity?.campaignId})")
        view.findViewById<RelativeLayout>(R.id.adgBaseLayout).gone()
        view.findViewById<View>(R.id.adgErrorLayout).visible()
        // The new badge shows unless readFlg equals the READ flag; a null readFlg counts as
        // unread.
        if (entity?.readFlg == null || entity?.readFlg != CampaignReadFlg.READ.flg) {
            view.findViewById<ImageView>(R.id.campaignNewBadge).visible()
        } else {
            view.findViewById<ImageView>(R.id.campaignNewBadge).gone()
        }

        val id = entity?.campaignId
        // The index picks matching entries from the URL, title and icon arrays, so it must be
        // within the bounds of all three. For example, index 2 takes the third entry of each, and
        // a null entity or index uses entry 0.
        val index = entity?.index ?: 0
        if (shouldShowDefaultAd(entity)) {
            LogUtil.d("showDefault from cinnamon ${id}")
            // Clearing adgNativeAd means the entity no longer holds an ad object from an earlier
            // native ad.
            entity?.adgUrl = entity?.campaignOutUrl
            entity?.adgNativeAd = null
            view.findViewById<TextView>(R.id.campaignBody)?.text = entity?.campaignText2
            view.findViewById<TextView>(R.id.campaignService)?.text = entity?.campaignText3
            val img = entity?.campaignImg
            // Success and error both end by hiding progress and revealing the content; on error
            // the icon falls back to no_image.
            Picasso.with(context)
                .load(img)
                .into(view.findViewById<ImageView>(R.id.campaignIcon), object: Callback {
                    override fun onSuccess() {
                        LogUtil.d("showDefault::onSuccess(${id},${img})")
                        setProgressIndicator(false)
                        backgroundVisible(true)
                    }

                    override fun onError() {
                        LogUtil.d("showDefault::onError(${id},${img})")
                        view.findViewById<ImageView>(R.id.campaignIcon)?.setImageResource(R.drawable.no_image)
                        setProgressIndicator(false)
                        backgroundVisible(true)
                    }
                })
        } else {
            LogUtil.d("showDefault from resource ${index}")
            entity?.adgUrl = context.resources.getStringArray(R.array.campaign_adg_default_url)[index]
            entity?.adgNativeAd = null
            view.findViewById<TextView>(R.id.campaignBody)?.text = context.resources.getStringArray(R.array.campaign_adg_default_title)[index]
            view.findViewById<TextView>(R.id.campaignService)?.text = context.getString(R.string.campaign_adg_default_owner)
            // The TypedArray is recycled once the drawable has been read, before the icon is set.
            val icons = context.resources.obtainTypedArray(R.array.campaign_adg_default_icon)
            val icon = icons.getDrawable(index)
            icons.recycle()
            view.findViewById<ImageView>(R.id.campaignIcon)?.setImageDrawable(icon)
            // The resource path runs synchronously, so the row is revealed at once instead of in a
            // callback.
            setProgressIndicator(false)
            backgroundVisible(true)
        }
    }

    private fun setProgressIndicator(active: Boolean) {
        view.findViewById<View>(R.id.progress_campaign_layout).let {
            if (active) {
                it.visible()
            } else {
                it.gone()
            }
        }
    }

    /**
     * Changes only the children of whichever layout is currently visible, so callers must switch
     * layouts before calling this. It also enables or disables the whole row.
     */
    private fun backgroundVisible(visible: Boolean) {
        LogUtil.d("backgroundVisible($visible):(adgBaseLayout,adgErrorLayout)=(${view.findViewById<RelativeLayout>(R.id.adgBaseLayout).isVisible()},${view.findViewById<View>(R.id.adgErrorLayout).isVisible()})")
        if (visible) {
            view.enabled()
            if (view.findViewById<RelativeLayout>(R.id.adgBaseLayout).isVisible()) {
                campaignBanner.visible()
            }
            if (view.findViewById<View>(R.id.adgErrorLayout).isVisible()) {
                view.findViewById<TextView>(R.id.campaignBody).visible()
                view.findViewById<TextView>(R.id.campaignService).visible()
                view.findViewById<ImageView>(R.id.campaignIcon).visible()
                // Only an invisible badge is brought back, so a badge that showDefault set to gone
                // for a read campaign stays gone.
                if (view.findViewById<ImageView>(R.id.campaignNewBadge).isInvisible()) {
                    view.findViewById<ImageView>(R.id.campaignNewBadge).visible()
                }
            }
        } else {
            view.disabled()
            if (view.findViewById<RelativeLayout>(R.id.adgBaseLayout).isVisible()) {
                campaignBanner.invisible()
            }
            if (view.findViewById<View>(R.id.adgErrorLayout).isVisible()) {
                view.findViewById<TextView>(R.id.campaignBody).invisible()
                view.findViewById<TextView>(R.id.campaignService).invisible()
                view.findViewById<ImageView>(R.id.campaignIcon).invisible()
                // Likewise only a visible badge is hidden, which keeps the gone state apart from
                // this temporary invisible one.
                if (view.findViewById<ImageView>(R.id.campaignNewBadge).isVisible()) {
                    view.findViewById<ImageView>(R.id.campaignNewBadge).invisible()
                }
            }
        }
    }
}
