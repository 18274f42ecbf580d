/*
 * Shows one campaign row filled from an ADG native ad, and falls back to the campaign's own data
 * or to bundled resources when the ad can't be shown. setLayout stores the entity, hides the ad
 * area and gets an ADG from the entity with a listener, and that listener's callbacks drive
 * everything after. A valid ad goes to loadAdg, which writes its link and ad object into the
 * entity and loads its icon through a Picasso Target kept in the icon's tag. An invalid ad, a
 * non-square icon, a failed icon load or certain error codes go to showDefault instead. Either
 * path ends by hiding the progress view and revealing the ad area.
 */
package jp.bravovel.wallet.ui.home.campaign.viewholder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts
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

class CampaignAdgLayoutHolder(
    val view: View,
    val adapter: CampaignAdapter
) : CampaignHolder(view) {

    private val context: Context = view.context
    private val campaignIcon = view.findViewById<ImageView>(R.id.campaign_icon)
    private val campaignBody = view.findViewById<TextView>(R.id.campaign_body)
    private val campaignNewBadge = view.findViewById<ImageView>(R.id.campaign_new_badge)
    private val campaignService = view.findViewById<TextView>(R.id.campaign_service)

    /**
     * ADG obtained for the current binding, kept so onFailedToReceiveAd can call start() on it
     * again.
     */
    private var adg: ADG? = null
    /**
     * Campaign currently bound; callbacks read this field when they run, so one arriving after a
     * rebind reads and writes the newer entity.
     */
    private var entity: CampaignEntity? = null

    override fun setLayout(campaign: CampaignEntity) {
        // 背景の白色設定
        view.setBackgroundColor(Color.WHITE)
        // Stored before the ADG is created so listener callbacks see this campaign.
        entity = campaign
        // Is loaded or not
        if (!campaign.isLoadedAd()) {
            // The spinner is shown only when the entity reports no ad loaded yet; loadAdg or
            // showDefault hide it again when they finish.
            setProgressIndicator(true)
        }
        // hide ad area
        backgroundVisible(false)
        // getAdg Instance
        adg = campaign.createAd(context, adgListener())

        LogUtil.d("setLayout:(campaignId,adgAndId)=(${entity?.campaignId},${entity?.adgAndId})")
    }

    /**
     * Reached only from onReceiveAd after shouldShowAdArea passed, so the icon URL, title and link
     * are non-empty here.
     */
    private fun loadAdg(adgNativeAd: ADGNativeAd) {
        val campaignId = entity?.campaignId
        val url = adgNativeAd.iconImage.url
        LogUtil.d("loadAdg($campaignId,$url)")

        // 未読フラグ比較
        if (entity?.readFlg != CampaignReadFlg.READ.flg) {
            // A null entity also counts as unread here, so the badge is shown.
            visible(campaignNewBadge)
        } else {
            gone(campaignNewBadge)
        }

        // キャンペーン情報を上書き
        entity?.apply {
            // The entity now carries the link and ad object of what is shown; showDefault replaces
            // the link and clears the ad object.
            adgUrl = adgNativeAd.link?.url
            this.adgNativeAd = adgNativeAd
        }
        // 広告表示内容の設定
        campaignBody?.text = adgNativeAd.title?.text
        campaignService?.text = adgNativeAd.sponsored?.value

        // Target は tag に保存して再利用
        val target: Target = if (campaignIcon?.tag == null) {
            // Picasso keeps only a weak reference to a Target, so this one is pinned in the
            // ImageView's tag and reused on later binds of this holder.
            LogUtil.d("loadAdg: create target")
            object : Target {
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    LogUtil.d("loadAdg::onPrepareLoad(campaignId,$url)")
                    // show loading
                    setProgressIndicator(true)
                }

                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    // 縦横サイズ比較
                    if (bitmap.width != bitmap.height) {
                        // Only square icons are accepted, e.g. 100x100 is displayed while 100x80
                        // falls back to showDefault.
                        LogUtil.d("loadAdg::onBitmapLoaded($campaignId,$from,$url) size check error (${bitmap.width} != ${bitmap.height})")
                        showDefault()
                        return
                    }

                    LogUtil.d("loadAdg::onBitmapLoaded($campaignId,$from,$url)")
                    // diplay ImageView
                    campaignIcon?.setImageBitmap(bitmap)
                    setProgressIndicator(false)
                    backgroundVisible(true)
                }

                override fun onBitmapFailed(errorDrawable: Drawable?) {
                    LogUtil.d("loadAdg::onBitmapFailed($campaignId,$url)")
                    showDefault()
                }
            }
        } else {
            LogUtil.d("loadAdg: use tag")
            // Any non-null tag is cast to Target.
            campaignIcon.tag as Target
        }.also {
            campaignIcon?.tag = it
        }

        // Loading into the Target rather than the ImageView lets onBitmapLoaded check the size
        // before anything is displayed.
        Picasso.with(context).load(url).into(target)
    }

    /**
     * Uses the campaign's own image, texts and out URL when campaignImg, campaignOutUrl and
     * campaignText2 are all non-empty; otherwise uses a bundled entry picked by entity.index.
     */
    private fun showDefault() {
        val campaignId = entity?.campaignId
        LogUtil.d("showDefault($campaignId)")

        // 未読フラグ比較
        if (entity?.readFlg != CampaignReadFlg.READ.flg) {
            visible(campaignNewBadge)
        } else {
            gone(campaignNewBadge)
        }

        // キャンペーンのデータを出すのかチェック
        if (shouldShowDefaultAd(entity)) {
            LogUtil.d("showDefault from cinnamon $campaignId")
            // 広告表示内容の設定
            entity?.apply {
                // adgNativeAd is cleared so the entity no longer refers to an ad that isn't shown.
                adgUrl = campaignOutUrl
                adgNativeAd = null
            }
            campaignBody?.text = entity?.campaignText2
            campaignService?.text = entity?.campaignText3

            val url = entity?.campaignImg
            // On error the no_image drawable is set, and the area is still revealed with the
            // campaign texts.
            Picasso.with(context).load(url).into(campaignIcon, object : Callback {
                override fun onSuccess() {
                    LogUtil.d("showDefault::onSuccess($campaignId),$url")
                    // hide loading
                    setProgressIndicator(false)
                    // diplay ImageView
                    backgroundVisible(true)
                }

                override fun onError() {
                    LogUtil.d("showDefault::onError($campaignId),$url")
                    // error icon display
                    campaignIcon?.setImageResource(R.drawable.no_image)
                    // hide loading
                    setProgressIndicator(false)
                    backgroundVisible(true)
                }
            })
        } else {
            // The same index is used for the url, title and icon arrays, and a null entity gives
            // 0; it must lie within each array's length or the lookup throws.
            val index = entity?.index ?: 0
            LogUtil.d("showDefault from resource $index")
            // 広告表示内容の設定
            entity?.apply {
                adgUrl = context.resources.getStringArray(R.array.campaign_adg_default_url)[index]
                adgNativeAd = null
            }
            campaignBody?.text =
                    context.resources.getStringArray(R.array.campaign_adg_default_title)[index]
            campaignService?.text = context.getString(R.string.campaign_adg_default_owner)
            // set icon
            context.resources.obtainTypedArray(R.array.campaign_adg_default_icon).let {
                // The TypedArray is recycled as soon as the drawable is read, and the drawable is
                // applied afterwards.
                val icon = it.getDrawable(index)
                it.recycle()
                campaignIcon?.setImageDrawable(icon)
            }

            // hide loading
            setProgressIndicator(false)
            // diplay ImageView
            backgroundVisible(true)
        }
    }

    /**
     * Each setLayout creates a new listener, and it reads the holder's entity and adg fields when
     * called.
     */
    private fun adgListener(): ADGListener = object : ADGListener() {
        override fun onReceiveAd(nativeAd: Any?) {
            // Anything that isn't an ADGNativeAd, or one missing its icon URL, title or link, goes
            // to the fallback.
            LogUtil.d("AdgListener::onReceiveAd(${entity?.campaignId})")
            // invalid広告チェック
            if (nativeAd !is ADGNativeAd || !shouldShowAdArea(nativeAd)) {
                showDefault()
            } else {
                loadAdg(nativeAd)
            }
        }

        override fun onFailedToReceiveAd(code: ADGConsts.ADGErrorCode) {
            LogUtil.d("AdgListener::onFailedToReceiveAd(${entity?.campaignId},$code)")
            // hide ad area
            backgroundVisible(false)
            // type is used only in the log lines below.
            val type = AdgShowErrorType.valueOf(code)
            when (code) {
                // These three codes fall back to default content; any other code starts the same
                // ADG again while the area stays hidden.
                ADGConsts.ADGErrorCode.EXCEED_LIMIT,
                ADGConsts.ADGErrorCode.NEED_CONNECTION,
                ADGConsts.ADGErrorCode.NO_AD -> {
                    LogUtil.d("AdgListener Failed ad:(campaignId,code,message)=(${entity?.campaignId},${type.errorCode},${type.errorMsg})")
                    showDefault()
                }
                else -> {
                    LogUtil.d("AdgListener Retry ad:(campaignId,code,message)=(${entity?.campaignId},${type.errorCode},${type.errorMsg})")
                    adg?.start()
                }
            }
        }

        // The no-argument overload does nothing; only the native-ad overload is handled.
        override fun onReceiveAd() {
        }
    }

    /**
     * A null entity makes each null-or-empty check true, so the result is false and the resource
     * fallback is used.
     */
    private fun shouldShowDefaultAd(entity: CampaignEntity?): Boolean {
        return !entity?.campaignImg.isNullOrEmpty()
                && !entity?.campaignOutUrl.isNullOrEmpty()
                && !entity?.campaignText2.isNullOrEmpty()
    }

    /**
     * Icon URL, title and link must all be non-empty; for example, an ad with an empty title
     * fails.
     */
    private fun shouldShowAdArea(nativeAd: ADGNativeAd): Boolean {
        return !nativeAd.iconImage?.url.isNullOrEmpty()
                && !nativeAd.title?.text.isNullOrEmpty()
                && !nativeAd.link?.url.isNullOrEmpty()
    }

    private fun setProgressIndicator(active: Boolean) {
        // The progress view is looked up on every call instead of being cached.
        view.findViewById<View>(R.id.progress_campaign_layout).run {
            if (active) {
                visible(this)
            } else {
                gone(this)
            }
        }
    }

    /**
     * Hiding uses INVISIBLE so the row keeps its size, and the whole row view is disabled while
     * hidden.
     */
    private fun backgroundVisible(shown: Boolean) {
        LogUtil.d("backgroundVisible($shown)")
        if (shown) {
            enabled(view)
            visible(campaignBody)
            visible(campaignService)
            visible(campaignIcon)
            // The badge is restored only if it was INVISIBLE, so one set to GONE for a read
            // campaign stays gone.
            if (isInvisible(campaignNewBadge)) {
                visible(campaignNewBadge)
            }
        } else {
            disabled(view)
            invisible(campaignBody)
            invisible(campaignService)
            invisible(campaignIcon)
            // Only a visible badge is hidden; a GONE badge is left as it is.
            if (isVisible(campaignNewBadge)) {
                invisible(campaignNewBadge)
            }
        }
    }
}
