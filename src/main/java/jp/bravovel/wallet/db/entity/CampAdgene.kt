/*
 * Moshi wrapper that maps the JSON array "campadgene" to a list of entities.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

data class CampAdgene(
    @field:Json(name = "campadgene") val campAdgeneEntities: List<CampAdgeneEntity>
)
