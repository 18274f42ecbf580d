/*
 * Moshi maps a JSON "banner" array onto this list of entries.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

data class Banner(
    @Json(name = "banner")
    val bannerEntities: List<BannerEntity>
)
