/*
 * Binds convenient entries into a grid of items, each with a title, an optional call-out bubble,
 * an image, and click forwarding. Call-out visibility is decided per row of four items. An item
 * with text shows the bubble. If no item in its row has text, the bubble is gone. Otherwise the
 * bubble is invisible and keeps its space, so items in that row stay aligned.
 * setOnItemClickListener must be called before any item is tapped.
 */
package jp.bravovel.wallet.ui.home.convenient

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
import jp.bravovel.wallet.db.entity.ConvenientEntity
import jp.bravovel.wallet.util.WalletUtil

class ConvenientAdapter(
    private val dataSet: List<ConvenientEntity>
) : RecyclerView.Adapter<ConvenientAdapter.ViewHolder>() {

    /**
     * This is lateinit, so a tap before setOnItemClickListener has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnItemClickListener

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater
            .from(viewGroup.context)
            .inflate(
                R.layout.fragment_convenient_item,
                viewGroup,
                false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        val convenient = dataSet[position]
        with(viewHolder.itemView) {
            // getDisplaySize may return null, and the title size is then left as the layout sets
            // it; widths under 1000 get 9dp text.
            val displaySize = WalletUtil.getDisplaySize(context)
            if (displaySize != null) {
                if (displaySize.x < 1000) {
                    findViewById<TextView>(R.id.convenientTitle)?.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        9f
                    )
                }
            }

            if (convenient.isSmartLoan()) {
                // Smart-loan entries prefer smartLoanTitle and fall back to the regular title when
                // it is null.
                val title = convenient.smartLoanTitle ?: convenient.convenientTitle
                findViewById<TextView>(R.id.convenientTitle)?.text = title
            } else {
                findViewById<TextView>(R.id.convenientTitle)?.text = convenient.convenientTitle
            }

            if (convenient.shouldShowText()) {
                findViewById<TextView>(R.id.callOutText)?.text = convenient.convenientText
                findViewById<RelativeLayout>(R.id.callOut)?.visible()
            } else if (shouldGoneCallOut(position)) {
                findViewById<RelativeLayout>(R.id.callOut)?.gone()
            } else {
                findViewById<RelativeLayout>(R.id.callOut)?.invisible()
            }
            // An empty image string shows no_image directly; otherwise the URL is loaded, with
            // no_image shown on error.
            if (convenient.convenientImg.isEmpty()) {
                context?.let {
                    Picasso.with(it)
                        .load(R.drawable.no_image).into(findViewById<ImageView>(R.id.convenientImg))
                }
            } else {
                context?.let {
                    Picasso.with(context)
                        .load(convenient.convenientImg)
                        .error(R.drawable.no_image)
                        .into(findViewById<ImageView>(R.id.convenientImg))
                }
            }
            // The handler is reassigned on every bind, so a recycled view passes the entity
            // currently bound to it.
            setOnClickListener {
                listener.onClick(it, convenient)
            }
        }
    }

    // True when no item in the same row of four shows call-out text.
    fun shouldGoneCallOut(position: Int): Boolean {
        // For example, position 6 gives rowIndex 1, lastIndex 7 and firstIndex 4, so indices 4 to
        // 7 are checked; indices past the end of the list simply never match.
        val rowIndex = position / 4
        val lastIndex = ((rowIndex + 1) * 4) - 1
        val firstIndex = lastIndex - 4 + 1
        var result = 0

        // The whole list is scanned on each call, so the cost grows with the list size for every
        // bind.
        dataSet.forEachIndexed { index: Int, entity: ConvenientEntity ->
            if (index in firstIndex..lastIndex) {
                if (entity.shouldShowText()) result++
            }
        }
        return (result == 0)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onClick(view: View, convenientEntity: ConvenientEntity)
    }
}
