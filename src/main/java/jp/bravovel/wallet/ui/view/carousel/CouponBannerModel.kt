package jp.bravovel.wallet.ui.view.carousel

/**
 * Maps couponbannerOutUrl and couponbannerImg onto CarouselModel url and img, which shared
 * carousel code uses for opening and loading.
 */
data class CouponBannerModel(
    val couponbannerId: String?,
    val couponbannerText: String?,
    val couponbannerOutUrl: String?,
    val userStatusCode: String?,
    val smartPassFlg: String?,
    val couponbannerImg: String?,
    val isCouponList : Boolean,
    val isUsed : Boolean
) : CarouselModel(url = couponbannerOutUrl, img = couponbannerImg)
