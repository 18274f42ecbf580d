/*
 * Sizes a small carousel cell and a square image inside it from the display width, then loads the
 * image with the default no_image fallback.
 */
package jp.bravovel.wallet.ui.view.carousel

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.util.WalletUtil

class CarouselNormalHolder(val view: View, val adapter: CarouselAdapter, listener: CarouselHolder.OnImageLoadListener?)
  : CarouselHolder(view, listener) {

  private val image: ImageView? = view.findViewById(R.id.image)

  override fun setLayout(position: Int, item: CarouselModel) {
    val display = WalletUtil.getDisplaySize(view.context)
    val layoutParams = view.layoutParams as RecyclerView.LayoutParams
    layoutParams.width = (display.x.toDouble() * 0.28).toInt()
    // The cell is 28% of display.x wide, with height width * 45 / 53 in integer division. For
    // example, 1080 gives a width of 302 and a height of 256.
    layoutParams.height = layoutParams.width * 45 / 53

    val imageParams = image?.layoutParams as LinearLayout.LayoutParams
    // The image is a square whose side equals the cell width, here 302 by 302. It is taller than
    // the cell's own height.
    imageParams.width = layoutParams.width
    imageParams.height = layoutParams.width

    showIcon(image, position, item)
  }
}
