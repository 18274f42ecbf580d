/*
 * Sizes a banner cell from the display width and loads its image, falling back to
 * carousel_banner_default.
 */
package jp.bravovel.wallet.ui.view.carousel

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.util.WalletUtil

class CarouselBannerHolder(val view: View, val adapter: CarouselAdapter, listener: CarouselHolder.OnImageLoadListener?)
  : CarouselHolder(view, listener) {

  private val image: ImageView? = view.findViewById(R.id.image)

  override fun setLayout(position: Int, item: CarouselModel) {
    val display = WalletUtil.getDisplaySize(view.context)
    val layoutParams = view.layoutParams as RecyclerView.LayoutParams
    // The width is 83.7% of display.x and the height is 31.3% of that width. For example, 1080
    // gives 903 by 282.
    layoutParams.width = (display.x * 0.837).toInt()
    layoutParams.height = (layoutParams.width * 0.313).toInt()

    super.showIcon(image, position, item, R.drawable.carousel_banner_default)
  }
}
