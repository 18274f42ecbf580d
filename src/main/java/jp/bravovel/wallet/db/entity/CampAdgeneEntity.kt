/*
 * Holds one campaign record decoded by Moshi from JSON, with JSON keys mapped to properties
 * through the Json annotations. readFlg is marked transient, so it is not read from the JSON and
 * starts as UNREAD (0) unless set later. toCampaignEntity turns the record into a CampaignEntity
 * for code that works with regular campaigns.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json
import kotlin.jvm.Transient

data class CampAdgeneEntity(
    @field:Json(name = "campaign_id") val campaignId: String,
    @field:Json(name = "priority") val priority: Int,
    @field:Json(name = "open_date") val openDate: String,
    @field:Json(name = "close_date") val closeDate: String,
    /** キャンペーンURL */
    @field:Json(name = "campaign_out_url") val campaignOutUrl: String,
    @field:Json(name = "campaign_img") val campaignImg: String,
    @field:Json(name = "adg_type") val adgType: Int = CampaignAdgType.IMAGE_TXT.type,
    @field:Json(name = "adg_ios_id") val adgIosId: String = "",
    @field:Json(name = "adg_ios_id2") val adgIosId2: String = "",
    @field:Json(name = "adg_and_id") val adgAndId: String = "",
    @field:Json(name = "adg_title") val adgTitle: String,
    @field:Json(name = "adg_owner") val adgOwner: String,
    /** キャンペーンを読んだかどうか */
    @Transient var readFlg: Int = CampaignReadFlg.UNREAD.flg
) {
    /**
     * Arguments after campaignImg are fixed literals shared by every converted record; only the
     * ids, dates, URL, title, owner, image and readFlg come from this object.
     */
    fun toCampaignEntity(): CampaignEntity {
        return CampaignEntity(
            campaignId,
            priority,
            openDate,
            closeDate,
            campaignOutUrl,
            "3",
            "",
            adgTitle,
            adgOwner,
            campaignImg,
            235,
            85,
            5,
            255,
            255,
            255,
            51,
            51,
            51,
            51,
            51,
            51,
            102,
            102,
            102,
            0,
            this.readFlg
        ).apply {
            // These three are set after construction; adgIosId and adgIosId2 are not carried over.
            this.adgType = this@CampAdgeneEntity.adgType
            this.adgFlg = CampaignAdgFlg.ADG.flg
            this.adgAndId = this@CampAdgeneEntity.adgAndId
        }
    }
}
