/*
 * Holds one content entry as nullable strings, even times and priority, unparsed; Moshi fills
 * chirashiShops from the JSON key "shops".
 */
package jp.bravovel.wallet.model.shufoo

import com.squareup.moshi.Json

data class ChirashiContent(
    val contentId: String?,
    val title: String?,
    val publishStartTime: String?,
    val publishEndTime: String?,
    val publishDisplayTime: String?,
    val timeShowPermit: String?,
    val thumb: String?,
    val contentURI: String?,
    val ticker: String?,
    val priority: String?,
    @field:Json(name = "shops")
    val chirashiShops: ChirashiShops?
)
