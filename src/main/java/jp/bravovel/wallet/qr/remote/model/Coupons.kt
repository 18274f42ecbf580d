/*
 * Holds one coupon record parsed from JSON by Moshi, with the payload's snake_case keys mapped
 * onto camelCase properties and the other properties read under their own names. Every property is
 * nullable, so a missing or null value becomes null rather than failing the parse. The only logic
 * is the status check below.
 */
package jp.bravovel.wallet.qr.remote.model

import com.squareup.moshi.Json

data class Coupons(
    val cid: String?,
    val status: Int?,
    val cname: String?,
    @field:Json(name = "cp_name") val cpName: String?,
    @field:Json(name = "post_period_from") val postPeriodFrom: String?,
    @field:Json(name = "post_period_to") val postPeriodTo: String?,
    @field:Json(name = "use_limit_period_from") val useLimitPeriodFrom: String?,
    @field:Json(name = "use_limit_period_to") val useLimitPeriodTo: String?,
    @field:Json(name = "img_url") val imgUrl: String?,
    @field:Json(name = "target_user") val targetUser: Int?,
    val kind: Int?,
    @field:Json(name = "lower_limit") val lowerLimit: Long?,
    @field:Json(name = "discount_limit") val discountLimit: Long?,
    @field:Json(name = "discount_type") val discountType: Int?,
    val discount: Long?,
    val genre1: String?,
    val genre2: String?,
    val description: String?,
    @field:Json(name = "use_method") val useMethod: String?,
    @field:Json(name = "use_condition") val useCondition: String?,
    val attention: String?,
    @field:Json(name = "shop_link") val shopLink: String?,
    val contact: String?,
    @field:Json(name = "reserve_title1") val reserveTitle1: String?,
    @field:Json(name = "reserve_item1") val reserveItem1: String?,
    @field:Json(name = "reserve_title2") val reserveTitle2: String?,
    @field:Json(name = "reserve_item2") val reserveItem2: String?,
    @field:Json(name = "reserve_title3") val reserveTitle3: String?,
    @field:Json(name = "reserve_item3") val reserveItem3: String?,
    @field:Json(name = "reserve_title4") val reserveTitle4: String?,
    @field:Json(name = "reserve_item4") val reserveItem4: String?,
    @field:Json(name = "reserve_title5") val reserveTitle5: String?,
    @field:Json(name = "reserve_item5") val reserveItem5: String?,
    @field:Json(name = "manual_coupon") val manualCoupon: String?,
    @field:Json(name = "shop_description") val shopDescription: String?,
    val isNew: String?,
    @field:Json(name = "use_count_status") val useCountStatus: String?,
    @field:Json(name = "distribution_count_status") val distributionCountStatus: String?,
    @field:Json(name = "is_mycoupon") val isMyCoupon: String?
) {

    // Treats a status of 0 as success. A status of 0 returns true, while null, 1 or any other code
    // returns false.
    fun isStatusSucces(): Boolean {
        return status != null && status == 0
    }
}
