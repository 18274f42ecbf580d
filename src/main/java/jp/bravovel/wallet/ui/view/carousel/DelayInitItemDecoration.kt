/*
 * Sets horizontal offsets for each carousel item once CarouselView has a measured list. A lone
 * non-coupon item is centered and its image fitted; otherwise the first item gets a 16dp left
 * edge, the last a 16dp right edge, and all others the configured gap on the right.
 */
package jp.bravovel.wallet.ui.view.carousel

import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.util.LogUtil

class DelayInitItemDecoration(
    private val margin16: Int,
    private val marginRight: Int,
    private val recyclerView: RecyclerView,
    private val carouselView: CarouselView
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        LogUtil.d("==initView==" + state.itemCount)
        if (carouselView.itemViewType != CarouselViewType.COUPON && state.itemCount <= 1) {
            // Splits leftover width equally, e.g. a 1080 px parent and a 900 px item give 90 px on
            // each side.
            val padding = (parent.width - view.layoutParams.width) / 2
            outRect.right = padding
            outRect.left = padding

            // Requires every item layout to contain an ImageView with id image.
            val imageView = view.findViewById<ImageView>(R.id.image)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            val position = parent.getChildAdapterPosition(view)
            // With three items, position 0 gets margin16 and marginRight, position 1 only
            // marginRight, position 2 only margin16; a single coupon takes this first branch.
            if (position == 0) {
                outRect.left = margin16
                outRect.right = marginRight
            } else if (position == state.itemCount - 1) {
                outRect.left = 0
                outRect.right = margin16
            } else {
                outRect.left = 0
                outRect.right = marginRight
            }
        }
    }


}
