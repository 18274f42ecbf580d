/*
 * Moshi wrapper reading the JSON key "convenient" into ConvenientEntity items.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

data class Convenient(
    @field:Json(name = "convenient")
    val convenientEntities: List<ConvenientEntity>
)
