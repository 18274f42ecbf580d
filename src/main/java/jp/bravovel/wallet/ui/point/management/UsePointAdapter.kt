/*
 * Binds PointUse entries to grid cards with a title, an optional call-out and an image, and passes
 * card taps to an outside listener. For each position, onBindViewHolder asks shouldGoneCallOut
 * whether any item in the same four-item row has text, then loads the image with Picasso.
 */
package jp.bravovel.wallet.ui.point.management

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry.PointUse
import jp.bravovel.wallet.util.WalletUtil

class UsePointAdapter(private val dataSet: List<PointUse>) :
    RecyclerView.Adapter<UsePointAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onClick(view: View, usePoint: PointUse)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    private lateinit var listener: OnItemClickListener

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.fragment_use_point_item, viewGroup, false)
        return ViewHolder(view)
    }

    public override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val usePoint = dataSet[position]
        viewHolder.itemView.apply {
            WalletUtil.getDisplaySize(context)?.let {
                // When the width returned by WalletUtil.getDisplaySize is under 1000, the title
                // shrinks to 9dp; a null size leaves the title size unchanged.
                if (it.x < 1000) {
                    findViewById<TextView>(R.id.usePointTitle)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9F)
                }
            }
            findViewById<TextView>(R.id.usePointTitle)?.text = usePoint.title
            if (usePoint.shouldShowText()) {
                findViewById<TextView>(R.id.callOutText)?.text = usePoint.text
                findViewById<RelativeLayout>(R.id.callOut)?.visible()
            } else {
                // Invisible keeps the call-out's space so this card lines up with a row neighbour
                // that shows text; gone drops that space when no card in the row has any.
                if (shouldGoneCallOut(position)) {
                    findViewById<RelativeLayout>(R.id.callOut)?.gone()
                } else {
                    findViewById<RelativeLayout>(R.id.callOut)?.invisible()
                }
            }

            context?.apply {
                // A non-empty img selects loading imgUrl, with no_image shown if that load fails;
                // a null or empty img shows no_image directly.
                usePoint.img?.takeIf { it.isNotEmpty() }?.let {
                    Picasso.with(this)
                        .load(usePoint.imgUrl)
                        .error(R.drawable.no_image)
                        .into(findViewById<ImageView>(R.id.usePointImg))
                } ?: kotlin.run {
                    Picasso.with(this)
                        .load(R.drawable.no_image)
                        .into(findViewById<ImageView>(R.id.usePointImg))
                }
            }
            setOnClickListener {
                // listener is lateinit, so a tap before setOnItemClickListener has been called
                // throws.
                listener.onClick(it, usePoint)
            }
        }
    }

    // The call-out row is removed only when no item in the same grid row shows a text
    fun shouldGoneCallOut(position: Int): Boolean {
        // Integer division snaps to the start of the row: position 6 gives lower 4 and upper 7, so
        // items 4 to 7 are counted.
        val lowerRangeIndex = position / COLUMN_ITEMS * COLUMN_ITEMS
        val upperRangeIndex = lowerRangeIndex + COLUMN_ITEMS - 1

        return dataSet.foldIndexed(0) { index, count, pointUse ->
            if (lowerRangeIndex <= index && upperRangeIndex >= index) {
                count.plus(if (pointUse.shouldShowText()) 1 else 0)
            } else {
                count
            }
        } == 0
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Same value as the span count the fragment gives its GridLayoutManager, so each range of
         * indices counted here is one visible row.
         */
        private const val COLUMN_ITEMS = 4
    }

}
