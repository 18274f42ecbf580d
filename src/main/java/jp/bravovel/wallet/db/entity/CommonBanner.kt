/*
 * Moshi wrapper reading the JSON key "commonBanner" into banner entities.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

data class CommonBanner(
    @field:Json(name = "commonBanner")
    val commonBannerEntities: List<CommonBannerEntity>
)
