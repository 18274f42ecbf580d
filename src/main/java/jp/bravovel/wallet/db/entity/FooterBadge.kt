/*
 * Moshi model for a list of footer badges under the "footerbadge" key.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

data class FooterBadge(

    @field:Json(name = "footerbadge")
    val footerBadgeEntities: List<FooterBadgeEntity>
)
