/*
 * Specialises the point-history adapter for points expected to be earned. It chooses the
 * expected-earn header and row layouts in init. After the shared limit-over header handling, it
 * shows the inquiry's total expected points with comma grouping.
 */
package jp.bravovel.wallet.ui.point.history

import android.widget.TextView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry

class ExpectedEarnPointHistoriesAdapter(
    pontaPointHistoryInquiry: PontaPointHistoryInquiry,
    dataSet: List<PontaPointHistoryInquiry.PointHist>,
) : DefaultPointHistoriesAdapter(pontaPointHistoryInquiry, dataSet) {

    init {
        setHeaderLayoutResource(R.layout.fragment_expected_earn_point_histories_header_item)
        setLayoutResource(R.layout.fragment_expected_earn_point_histories_item)
    }

    /**
     * ヘッダのView更新
     */
    override fun updateHeaderView(viewHolder: ViewHolder) {
        // super runs first, so the shared limit-over setup is done before the expected total is
        // written into the header.
        super.updateHeaderView(viewHolder)
        // 獲得予定ポイント
        viewHolder.itemView.findViewById<TextView>(R.id.totalPoint)?.let { textView ->
            textView.text = pontaPointHistoryInquiry.totalExpectedEarnPoint.toStringWithComma()
        }
    }
}
