/*
 * Wraps the side menu list read from the JSON key sideMenuList.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

data class SideMenu (
    @field:Json(name = "sideMenuList")
    val sideMenuEntities: List<SideMenuEntity>
) {
    /**
     * Drops entries with an empty menuId or title; url is not checked.
     */
    fun filteredSideMenuEntities(): List<SideMenuEntity> {
        return sideMenuEntities.filter { it.menuId.isNotEmpty() && it.title.isNotEmpty() }
    }
}
