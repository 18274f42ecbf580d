/*
 * Wraps the shop list, which Moshi reads from the JSON key "shop".
 */
package jp.bravovel.wallet.model.shufoo

import com.squareup.moshi.Json

data class ChirashiShops(
    @field:Json(name = "shop")
    val chirashiShopList: List<ChirashiShop>?
)
