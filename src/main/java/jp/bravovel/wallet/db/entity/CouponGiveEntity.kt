/*
 * Result of a coupon grant: code, message, URL and banner; every field is nullable.
 */
package jp.bravovel.wallet.db.entity

data class CouponGiveEntity(
    val resultCd: String?,
    val message: String?,
    val url: String?,
    val bannerImage: String?,
    val bannerUrl: String?
)
