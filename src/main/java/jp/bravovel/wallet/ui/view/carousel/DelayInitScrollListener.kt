/*
 * Reports the item a carousel settles on after scrolling. When the scroll state becomes idle, a
 * StartSnapHelper finds the snapped child, the layout manager gives its adapter position, and that
 * view, position and model from the list adapter go to CarouselView.scrollChangeListener, if one
 * is set.
 */
package jp.bravovel.wallet.ui.view.carousel

import androidx.recyclerview.widget.RecyclerView

class DelayInitScrollListener(
    private val list: RecyclerView,
    private val carouselView: CarouselView
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // Built on each idle event only to locate the snapped child; it is not attached to
                // the list.
                val snapView = StartSnapHelper().findSnapView(recyclerView.layoutManager)
                if (snapView != null) {
                    recyclerView.layoutManager?.getPosition(snapView)
                        ?.let {
                            carouselView.scrollChangeListener?.onScrollChanged(
                                snapView,
                                it,
                                (list.adapter as CarouselAdapter).getAt(it)
                            )
                        }
                }
            }
        }
    }
}
