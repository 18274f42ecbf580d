/*
 * Wraps the list of text ads read from the JSON key textAd.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

data class TextAd(
    @field:Json(name = "textAd")
    val textAdEntities: List<TextAdEntity>
)
