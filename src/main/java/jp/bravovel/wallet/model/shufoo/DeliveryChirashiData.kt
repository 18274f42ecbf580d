/*
 * Pairs the JSON "info" block with the content list; either may be null.
 */
package jp.bravovel.wallet.model.shufoo

import com.squareup.moshi.Json

data class DeliveryChirashiData(
    @field:Json(name = "info")
    val deliveryChirashiResponseInfo: DeliveryChirashiResponseInfo?,
    val chirashiContents: ChirashiContents?
)
