/*
 * Binds a product search carousel item. The image is always loaded through showIcon with a product
 * search drawable; price and badges are only set when the item is a ProductSearchModel. An empty
 * or null price hides the price row, and each badge is shown or hidden from its flag, so a reused
 * holder does not keep the previous visibility.
 */
package jp.bravovel.wallet.ui.view.carousel

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible

class ProductSearchHolder(val view: View, val adapter: CarouselAdapter, listener: CarouselHolder.OnImageLoadListener?)
    : CarouselHolder(view, listener) {
    private val image: ImageView? = view.findViewById(R.id.image)
    private val priceLayout: View? = view.findViewById(R.id.priceLayout)
    private val price: TextView? = view.findViewById(R.id.price)
    private val badgeShipFree: View? = view.findViewById(R.id.badge_ship_free)
    private val badgePremium: View? = view.findViewById(R.id.badge_premium)

    override fun setLayout(position: Int, item: CarouselModel) {
        showIcon(image, position, item, R.drawable.carousel_product_search)
        if (item is ProductSearchModel) {
            if (item.price.isNullOrEmpty()) {
                priceLayout.gone()
            } else {
                // Strips commas, parses a Long and reformats, e.g. "1,980" becomes 1980 and then
                // toStringWithComma; a non-numeric price makes toLong throw.
                price?.text = item.price!!.replace(",", "").toLong().toStringWithComma()
                priceLayout.visible()
            }

            if (item.shipFreeFlg) {
                badgeShipFree.visible()
            } else {
                badgeShipFree.gone()
            }

            if (item.premiumFlg) {
                badgePremium.visible()
            } else {
                badgePremium.gone()
            }
        }
    }

}
