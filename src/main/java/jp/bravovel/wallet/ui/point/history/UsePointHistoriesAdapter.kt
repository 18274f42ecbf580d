/*
 * Lists point-use history rows with their own header and row layouts, reusing
 * DefaultPointHistoriesAdapter for binding and adding the total of used points to the header.
 */
package jp.bravovel.wallet.ui.point.history

import android.widget.TextView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry

class UsePointHistoriesAdapter(pontaPointHistoryInquiry: PontaPointHistoryInquiry, dataSet: List<PontaPointHistoryInquiry.PointHist>) :
    DefaultPointHistoriesAdapter(pontaPointHistoryInquiry, dataSet) {

    init {
        setHeaderLayoutResource(R.layout.fragment_use_point_histories_header_item)
        setLayoutResource(R.layout.fragment_use_point_histories_item)
    }

    /**
     * The base header binding runs first, then the total is written; the safe call skips the write
     * when the header has no totalPoint view.
     */
    override fun updateHeaderView(viewHolder: ViewHolder) {
        super.updateHeaderView(viewHolder)
        viewHolder.itemView.findViewById<TextView>(R.id.totalPoint)?.text =
            pontaPointHistoryInquiry.totalUsePoint.toStringWithComma()
    }
}
