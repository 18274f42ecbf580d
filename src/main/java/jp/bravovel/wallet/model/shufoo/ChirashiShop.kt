/*
 * Holds one shop as nullable strings; lat and lng stay text for callers to convert.
 */
package jp.bravovel.wallet.model.shufoo

data class ChirashiShop(
    val chirashiId: String?,
    val chirashiURL: String?,
    val id: String?,
    val name: String?,
    val categoryId: String?,
    val newShop: String?,
    val lat: String?,
    val lng: String?,
    val logo: String?
)
