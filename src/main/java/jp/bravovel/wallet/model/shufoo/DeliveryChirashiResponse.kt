/*
 * Top-level response: Moshi reads the payload from JSON "data" and the error block from
 * "response", both nullable.
 */
package jp.bravovel.wallet.model.shufoo

import com.squareup.moshi.Json
import jp.bravovel.wallet.model.BaseParameter

data class DeliveryChirashiResponse(
    @field:Json(name = "data")
    val deliveryChirashiData: DeliveryChirashiData?,
    @field:Json(name = "response")
    val deliveryChirashiError: DeliveryChirashiError?
) : BaseParameter()
