package jp.bravovel.wallet.ui.view.carousel

import android.view.View

import jp.bravovel.wallet.R

/**
 * Ties each carousel style to the integer used in the layout attribute and to its item layout;
 * BANNER and CAMPAIGN_BANNER share the banner layout.
 */
enum class CarouselViewType(val rawValue: Int, val layoutId: Int) {
    BANNER(0, R.layout.view_carousel_banner_item),
    NORMAL(1, R.layout.view_carousel_item),
    PRODUCT_SEARCH(2, R.layout.view_carousel_product_search_item),
    COUPON(3, R.layout.view_carousel_coupon_item),
    CAMPAIGN_BANNER(4, R.layout.view_carousel_banner_item);

    fun getHolder(layout: View, adapter: CarouselAdapter, listener: CarouselHolder.OnImageLoadListener?): CarouselHolder {
        // Branches on rawValue, so raw values must stay unique; CAMPAIGN_BANNER falls to else and
        // gets a CarouselBannerHolder.
        return when (rawValue) {
            BANNER.rawValue -> CarouselBannerHolder(layout, adapter, listener)
            NORMAL.rawValue -> CarouselNormalHolder(layout, adapter, listener)
            PRODUCT_SEARCH.rawValue -> ProductSearchHolder(layout, adapter, listener)
            COUPON.rawValue -> CarouselCouponBannerHolder(layout, adapter, listener)
            else -> CarouselBannerHolder(layout, adapter, listener)
        }
    }
}
