package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

/**
 * キャンペーン
 */
data class Campaign(
    @field:Json(name = "campaign") val campaignEntities: List<CampaignEntity>
)
