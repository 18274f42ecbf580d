/*
 * Shows each point service as a grid cell with a title, an optional call-out text and an image,
 * and passes taps to a listener. onBindViewHolder reads the item at the given position and fills
 * the cell's views. It decides how to hide an empty call-out by asking shouldGoneCallOut, which
 * scans the grid row holding that position and uses AccumulatePointFragment.COLUMN_ITEMS as the
 * row width. The listener sits in a lateinit field, so setOnItemClickListener has to run before
 * any cell is tapped.
 */
package jp.bravovel.wallet.ui.point.management

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.util.WalletUtil

import kotlinx.android.synthetic.main.fragment_accumulate_point_item.view.*

class AccumulatePointAdapter(private val dataSet: List<PontaPointUseInquiry.PointService>) :
    RecyclerView.Adapter<AccumulatePointAdapter.ViewHolder>() {
    // Unset until setOnItemClickListener is called. A tap on a cell reads it, and reading it while
    // unset throws UninitializedPropertyAccessException.
    private lateinit var listener: OnItemClickListener

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    interface OnItemClickListener {
        fun onClick(view: View, accumulatePoint: PontaPointUseInquiry.PointService)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder =
        ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.fragment_accumulate_point_item, viewGroup, false)
        )

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        val accumulatePoint = dataSet[position]

        viewHolder.itemView.let {
            // Narrow screens get a smaller title font
            WalletUtil.getDisplaySize(it.context)?.let { displaySize ->
                if (displaySize.x < SCREEN_WIDTH_FOR_TEXT_SIZE) {
                    // The title shrinks to FONT_SIZE_SMALL dip only when the reported width is
                    // below SCREEN_WIDTH_FOR_TEXT_SIZE. No branch restores the size, and nothing
                    // changes when getDisplaySize returns null.
                    it.accumulatePointTitle?.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        FONT_SIZE_SMALL
                    )
                }
            }

            it.accumulatePointTitle?.text = accumulatePoint.title

            // shouldShowText decides this per item; only then are the call-out's text and
            // visibility set from the item.
            if (accumulatePoint.shouldShowText()) {
                it.callOutText?.text = accumulatePoint.text
                it.callOut?.visible()
            } else {
                // A hidden call-out uses gone() only when no cell in this grid row shows text;
                // otherwise it uses invisible().
                if (shouldGoneCallOut(position)) it.callOut?.gone() else it.callOut?.invisible()
            }

            // 画像
            it.context?.let { cont ->
                if (accumulatePoint.img.isNullOrEmpty()) {
                    // The check reads img, but the other branch loads imgUrl. A null or empty img
                    // shows no_image directly without touching imgUrl.
                    Picasso.with(cont)
                        .load(R.drawable.no_image)
                        .into(it.accumulatePointImg)
                } else {
                    // A failed load of imgUrl also falls back to no_image.
                    Picasso.with(cont)
                        .load(accumulatePoint.imgUrl)
                        .error(R.drawable.no_image)
                        .into(it.accumulatePointImg)
                }
            }

            // The inner it is the tapped view, passed along with the item bound at this position.
            it.setOnClickListener {
                listener.onClick(
                    it,
                    accumulatePoint
                )
            }
        }
    }

    /**
     * ビューの消し方を判定
     */
    fun shouldGoneCallOut(currentPosition: Int): Boolean {
        // Worked example with COLUMN_ITEMS = 4: position 5 gives row 2, lastPosition 7 and
        // firstPosition 4, so indices 4 to 7 are checked. The method returns true only if none of
        // them shows text. Indices past the end of dataSet match no element.
        val row = currentPosition / AccumulatePointFragment.COLUMN_ITEMS + 1
        val lastPosition = AccumulatePointFragment.COLUMN_ITEMS * row - 1
        val firstPosition = lastPosition - AccumulatePointFragment.COLUMN_ITEMS + 1
        var count = 0
        dataSet.forEachIndexed { i, accumulatePoint ->
            if (firstPosition <= i && lastPosition >= i) {
                if (accumulatePoint.shouldShowText()) count++
            }
        }

        return count == 0
    }

    override fun getItemCount(): Int = dataSet.size

    companion object {
        private const val SCREEN_WIDTH_FOR_TEXT_SIZE = 1000
        private const val FONT_SIZE_SMALL = 9f
    }
}
