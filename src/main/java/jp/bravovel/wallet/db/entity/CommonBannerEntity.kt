/*
 * Immutable banner record: id, gaName, open/close dates, link and image.
 */
package jp.bravovel.wallet.db.entity

data class CommonBannerEntity(
    val id: String,
    val gaName: String,
    val openDate: String,
    val closeDate: String,
    val url: String,
    val image: String,
)
