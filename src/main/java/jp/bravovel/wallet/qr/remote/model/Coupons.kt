package jp.bravovel.wallet.qr.remote.model

import com.squareup.moshi.Json

data class Coupons(
    val cid: String?,
    val status: Int?,
    val cname: String?,
    @Json(name = "cp_name") val cpName: String?,
    @Json(name = "post_period_from") val postPeriodFrom: String?,
    @Json(name = "post_period_to") val postPeriodTo: String?,
    @Json(name = "use_limit_period_from") val useLimitPeriodFrom: String?,
    @Json(name = "use_limit_period_to") val useLimitPeriodTo: String?,
    @Json(name = "img_url") val imgUrl: String?,
    @Json(name = "target_user") val targetUser: Int?,
    val kind: Int?,
    @Json(name = "lower_limit") val lowerLimit: Long?,
    @Json(name = "discount_limit") val discountLimit: Long?,
    @Json(name = "discount_type") val discountType: Int?,
    val discount: Long?,
    val genre1: String?,
    val genre2: String?,
    val description: String?,
    @Json(name = "use_method") val useMethod: String?,
    @Json(name = "use_condition") val useCondition: String?,
    val attention: String?,
    @Json(name = "shop_link") val shopLink: String?,
    val contact: String?,
    @Json(name = "reserve_title1") val reserveTitle1: String?,
    @Json(name = "reserve_item1") val reserveItem1: String?,
    @Json(name = "reserve_title2") val reserveTitle2: String?,
    @Json(name = "reserve_item2") val reserveItem2: String?,
    @Json(name = "reserve_title3") val reserveTitle3: String?,
    @Json(name = "reserve_item3") val reserveItem3: String?,
    @Json(name = "reserve_title4") val reserveTitle4: String?,
    @Json(name = "reserve_item4") val reserveItem4: String?,
    @Json(name = "reserve_title5") val reserveTitle5: String?,
    @Json(name = "reserve_item5") val reserveItem5: String?,
    @Json(name = "manual_coupon") val manualCoupon: String?,
    @Json(name = "shop_description") val shopDescription: String?,
    val isNew: String?,
    @Json(name = "use_count_status") val useCountStatus: String?,
    @Json(name = "distribution_count_status") val distributionCountStatus: String?,
    @Json(name = "is_mycoupon") val isMyCoupon: String?
) {

    // Only a status of exactly 0 counts as success; a missing status or any other value returns
    // false.
    fun isStatusSucces(): Boolean {
        return status != null && status == 0
    }
}
