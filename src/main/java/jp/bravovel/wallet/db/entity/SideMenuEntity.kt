/*
 * One side menu entry, whose url is read from the JSON key urlAnd.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

data class SideMenuEntity(
    val menuId: String,
    val title: String,
    @field:Json(name = "urlAnd")
    val url: String
) {
    fun isMynaPoint(): Boolean = menuId == "33"
}
