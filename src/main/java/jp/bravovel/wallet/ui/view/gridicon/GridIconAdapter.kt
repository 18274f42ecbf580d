/*
 * Shows GridIconItem entries as a grid of GridIconItemView cells and manages each cell's call-out
 * bubble. For each row, the adapter decides whether the bubble area takes up space. It needs the
 * same column count that the grid's layout manager uses, because rows are worked out from position
 * and columns. Clicks go to the one listener, which must be set through setOnItemClickListener
 * before they have any effect.
 */
package jp.bravovel.wallet.ui.view.gridicon

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.visible

class GridIconAdapter(private val dataSet: List<GridIconItem>, private val columns: Int) : RecyclerView.Adapter<GridIconAdapter.ViewHolder>() {
    /**
     * リスナーの設定
     */
    private var listener: OnItemClickListener? = null

    /**
     * ViewHolderを定義する
     *
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(GridIconItemView(parent.context));
    }

    /**
     * There are three bubble states: gone when no item in the row has text, visible when this item
     * has text, and invisible when a row neighbour has text, so the cells in that row keep the
     * same height.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView as GridIconItemView
        itemView.setData(dataSet[position])

        if (shouldGoneCallOut(position)) {
            itemView.findViewById<ConstraintLayout>(R.id.callOut)?.gone()
        } else if (dataSet[position].shouldShowText()) {
            itemView.findViewById<ConstraintLayout>(R.id.callOut).visible()
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.callOut)?.invisible()
        }

        // The lambda captures the position at bind time, so the listener receives the index and
        // item from the last bind.
        itemView.setOnClickListener {
            listener?.onItemClick(it, position, dataSet[position]);
        }

    }

    override fun getItemCount() = dataSet.size

    /**
     * リスナーの設定
     *
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener;
    }

    /**
     * 現在行に吹き出しを表示する要素が1つもない場合、吹き出しを非表示(gone)にする。
     *
     * @param position 現在のポジション
     * @return [Boolean] 吹き出しを表示しないようにするかどうか
     */
    fun shouldGoneCallOut(position: Int): Boolean {

        // 現在ポジションの行番号を計算
        val row = position / columns

        // 現在行のEnd
        val lastRowPosition = ((row + 1) * columns) - 1

        // 現在行のStart
        val firstRowPosition = lastRowPosition - columns + 1

        // 各要素をForeachして現在行の吹き出しを表示する要素数を数える
        var subCalloutCnt = 0
        // Scans the whole list on every bind and counts only the indices that fall inside the row
        // bounds, so the cost grows with the list size.
        dataSet.forEachIndexed { index, gridIconItem ->
            if ((firstRowPosition <= index && lastRowPosition >= index && gridIconItem.shouldShowText())) {
                ++subCalloutCnt
            }
        }

        return subCalloutCnt == 0
    }

    /**
     * リスナーの定義
     *
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, gridIconItem: GridIconItem)
    }
}
