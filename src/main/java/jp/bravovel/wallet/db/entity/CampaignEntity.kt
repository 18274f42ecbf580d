/*
 * Holds one campaign record decoded from JSON through the Moshi field-name mappings, plus
 * runtime-only state for an optional ADG native ad tied to it. The five colour getters pass one
 * stored red, green and blue triple each to WalletUtil. The three action-name builders make
 * analytics labels from the read state and the campaign text or id. The ad lifecycle goes
 * createAd, then pauseAd or destroyAd, and adgAndId must be set before the first createAd because
 * it becomes the ad's locationId.
 */
package jp.bravovel.wallet.db.entity

import android.content.Context
import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGListener
import com.socdm.d.adgeneration.nativead.ADGNativeAd
import com.squareup.moshi.Json
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletUtil

/**
 * Constructor values come from the JSON keys named in each annotation. readFlg starts as UNREAD
 * and can be changed later, which switches the "+" or "-" in the action names.
 */
data class CampaignEntity(
    @field:Json(name="campaign_id")
    val campaignId: String,
    @field:Json(name="priority")
    val priority: Int,
    @field:Json(name="open_date")
    val openDate: String,
    @field:Json(name="close_date")
    val closeDate: String,
    @field:Json(name="campaign_out_url")
    val campaignOutUrl: String,
    @field:Json(name="campaign_category")
    val campaignCategory: String,
    @field:Json(name="campaign_text1")
    val campaignText1: String,
    @field:Json(name="campaign_text2")
    val campaignText2: String,
    @field:Json(name="campaign_text3")
    val campaignText3: String,
    @field:Json(name="campaign_img")
    val campaignImg: String,
    @field:Json(name="brightness_border_red")
    val brightnessBorderRed: Int,
    @field:Json(name="brightness_border_green")
    val brightnessBorderGreen: Int,
    @field:Json(name="brightness_border_blue")
    val brightnessBorderBlue: Int,
    @field:Json(name="brightness_bg_red")
    val brightnessBgRed: Int,
    @field:Json(name="brightness_bg_green")
    val brightnessBgGreen: Int,
    @field:Json(name="brightness_bg_blue")
    val brightnessBgBlue: Int,
    @field:Json(name="brightness_font_red")
    val brightnessFontRed: Int,
    @field:Json(name="brightness_font_green")
    val brightnessFontGreen: Int,
    @field:Json(name="brightness_font_blue")
    val brightnessFontBlue: Int,
    @field:Json(name="brightness_title_red")
    val brightnessTitleRed: Int,
    @field:Json(name="brightness_title_green")
    val brightnessTitleGreen: Int,
    @field:Json(name="brightness_title_blue")
    val brightnessTitleBlue: Int,
    @field:Json(name="brightness_service_red")
    val brightnessServiceRed: Int,
    @field:Json(name="brightness_service_green")
    val brightnessServiceGreen: Int,
    @field:Json(name="brightness_service_blue")
    val brightnessServiceBlue: Int,
    @field:Json(name="targeting_flg")
    val targetingFlg: Int,
    @Transient
    var readFlg: Int = CampaignReadFlg.UNREAD.flg

 ){

    // Stays null until createAd builds an ad and is cleared again by destroyAd. Its null state
    // decides whether createAd restarts the ad or builds a new one.
    @Transient var adg: ADG? = null
    @Transient var adgNativeAd: ADGNativeAd? = null

    @Transient var adgUrl: String? = null
    @Transient var index: Int = 0
    // Defaults to IMAGE_TXT and NONE. Nothing in this class reads them.
    @Transient var adgType: Int = CampaignAdgType.IMAGE_TXT.type
    @Transient var adgFlg: Int = CampaignAdgFlg.NONE.flg

    /**
     * adg管理用ID
     */
    @Transient var adgAndId : String=""

    fun getTitleFontColor(): String {
        return WalletUtil.getSokyuuColor(brightnessTitleRed,
            brightnessTitleGreen,
            brightnessTitleBlue)
    }

    fun getTextFontColor(): String {
        return WalletUtil.getSokyuuColor(brightnessFontRed,
            brightnessFontGreen,
            brightnessFontBlue)
    }

    fun getServiceFontColor(): String {
        return WalletUtil.getSokyuuColor(brightnessServiceRed,
            brightnessServiceGreen,
            brightnessServiceBlue)
    }

    fun getBorderColor(): String {
        return WalletUtil.getSokyuuColor(brightnessBorderRed,
            brightnessBorderGreen,
            brightnessBorderBlue)
    }
    fun getBackGroundColor(): String {
        return WalletUtil.getSokyuuColor(brightnessBgRed,
            brightnessBgGreen, brightnessBgBlue)
    }

    // Builds the action name, the read mark, then the campaign text. For example, with readFlg
    // UNREAD and campaignText2 "abc", the result is the CAMPAIGN action name followed by
    // "_+#abc#". An empty campaignText2 leaves only "_+".
    fun getGaCxaActionName(): String {
        return String.format(
            "${GaFbConstants.Action.CAMPAIGN.actionName}_%s%s",
            if (readFlg == CampaignReadFlg.READ.flg) "-" else "+",
            if (campaignText2.isEmpty()) "" else "#${this.campaignText2}#")
    }

    // Works like getGaCxaActionName but uses campaignId in place of the text.
    fun getGaCxaActionNameAdg(): String {
        return String.format(
            "${GaFbConstants.Action.CAMPAIGN_ADGENE.actionName}_%s%s",
            if (readFlg == CampaignReadFlg.READ.flg) "-" else "+",
            if(campaignId.isEmpty()) "" else "#${this.campaignId}#")
    }

    // Has no read mark, so the same campaign always gives the same label.
    fun getGaCxaActionNameAdgDefault(): String {
        return String.format(
            "${GaFbConstants.Action.CAMPAIGN_ADGENE_DEFAULT.actionName}_%s",
            if(campaignId.isEmpty()) "" else "#${this.campaignId}#")
    }

    // Returns true as soon as createAd has built an ADG instance, whether or not an ad has arrived
    // yet.
    fun isLoadedAd(): Boolean {
        return adg != null
    }

    // The trackers are read only for the log line. If adgNativeAd is null, nothing is called.
    fun callClickTracker() {
        val clicktrackers = adgNativeAd?.link?.clicktrackers
        val postClicktrackers = adgNativeAd?.link?.postClicktrackers
        LogUtil.d("callClickTracker(adgAndId = $adgAndId): (clicktrackers,postClicktrackers)=($clicktrackers,$postClicktrackers)")
        adgNativeAd?.callClickTracker()
    }

    // An existing ad is reused. Its native ad is cleared and it is stopped and started again. A
    // null context returns null only when no ad exists yet.
    fun createAd(context: Context?, adgListener: ADGListener): ADG? {
        if (adg != null) {
            runCatching {
                adgNativeAd = null
                adg?.stop()
                adg?.start()
            }
            return adg
        }
        if (context != null) {
            adg = ADG(context)
            // runCatching swallows any exception thrown during setup. The new adg is still
            // returned even if start was never reached.
            runCatching {
                adg?.apply {
                    locationId = adgAndId
                    LogUtil.d("locationId=${locationId}")

                    //アスペクト比を固定させない
                    setAdFrameSize(ADG.AdFrameSize.FREE.setSize(345, 116))
                    setUsePartsResponse(true)
                    setInformationIconViewDefault(false)
                    setAdListener(adgListener)
                    start()
                }
            }
            return adg
        }
        return null
    }

    fun pauseAd() {
        kotlin.runCatching {
            adg?.pause()
        }
    }

    // Clearing both fields makes isLoadedAd false again, so the next createAd builds a fresh ADG.
    fun destroyAd() {
        runCatching {
            adg?.stop()
            adg = null
            adgNativeAd = null
         }
    }

    // Adds the configured base path in front of the stored image value. The value is left as it is
    // when it is empty or already contains the base. For example, base "P" and image "a.png" give
    // "Pa.png", and "Pa.png" stays "Pa.png".
    fun getImgUrl(): String {
        val constant = GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath")
        if (campaignImg.isNotEmpty() && !campaignImg.contains(constant)) {
            return constant + this.campaignImg
        } else {
            return this.campaignImg
        }
    }

}
