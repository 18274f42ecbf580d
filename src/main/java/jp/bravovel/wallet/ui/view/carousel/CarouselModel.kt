/*
 * Holds one carousel entry: a link, a fallback link, light and dark image addresses, and an
 * analytics name. The image loader sets isDefault whenever the fallback image is shown, except for
 * CouponBannerModel items.
 */
package jp.bravovel.wallet.ui.view.carousel

open class CarouselModel(
    val id: String? = null,
    val url: String?= null,
    val fallbackUrl: String?= null,
    val img: String?= null,
    val imgDark: String?= null,
    val gaName: String?= null
) {
    var isDefault: Boolean = false

    /**
     * True only when url is non-null and non-empty. Image fields are not considered.
     */
    fun canDisplay(): Boolean = !url.isNullOrEmpty()

    override fun toString(): String {
        return "CarouselModel(id=$id, url=$url, img=$img, isDefault=$isDefault)"
    }

}
