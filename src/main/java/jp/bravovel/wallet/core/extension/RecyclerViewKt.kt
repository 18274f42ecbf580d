package jp.bravovel.wallet.core.extension

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 各アイテムに余白を付ける (左・上・右はそのまま、itemDecorationSpace はアイテムの下の間隔, 単位 px)
 */
fun RecyclerView.addCustomItemDecoration(
    paddingLeft: Int,
    paddingTop: Int,
    paddingRight: Int,
    itemDecorationSpace: Int
) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(paddingLeft, paddingTop, paddingRight, itemDecorationSpace)
        }
    })
}
