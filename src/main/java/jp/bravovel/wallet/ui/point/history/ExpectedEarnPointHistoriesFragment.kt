/*
 * Shows the expected-earn tab of the point history. Attaching constructs its presenter with this
 * fragment, and view creation installs a vertical LinearLayoutManager scrolled to the top. When
 * updatePointHistoriesInfo delivers an inquiry, non-empty expected entries are shown through an
 * ExpectedEarnPointHistoriesAdapter with a header placeholder in front. An empty list instead
 * hides the RecyclerView and reveals the empty-message area. The parent's updatePointHistoriesInfo
 * is called on both paths before the views change.
 */
package jp.bravovel.wallet.ui.point.history

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.presentation.point.history.ExpectedEarnPointHistoriesPresenter

class ExpectedEarnPointHistoriesFragment : PointHistoriesFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Constructed with this fragment as its argument, and the instance is not stored here.
        ExpectedEarnPointHistoriesPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        // Position 0 is the header, so this shows the expected total first.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    /**
     * ポイント履歴情報反映
     */
    override fun updatePointHistoriesInfo(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        // ダミーデータリスト作成
        val dummyDataModelList = listOf(PontaPointHistoryInquiry.PointHist())
        // 本データ追加
        pontaPointHistoryInquiry.expectedEarnPointHistory.let {
            // ダミーデータも含め追加していく
            val pointHistoryList = listOf(dummyDataModelList, it).flatten()
            // The list passed to the adapter has one empty PointHist in front of the expected
            // entries. Two expected entries therefore give three rows, with the header at position
            // 0.
            if (it.isNotEmpty()) {
                super.updatePointHistoriesInfo(pontaPointHistoryInquiry)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                    adapter =
                        ExpectedEarnPointHistoriesAdapter(pontaPointHistoryInquiry, pointHistoryList)
                }
            } else {
                super.updatePointHistoriesInfo(pontaPointHistoryInquiry)
                // 履歴なし
                requireView().findViewById<RecyclerView>(R.id.recyclerView).gone()
                // Fills the shared empty-message format with the expected-earn label.
                requireView().findViewById<TextView>(R.id.emptyMessage).apply {
                    text = getString(
                        R.string.point_histories_empty_message,
                        getString(R.string.point_histories_expected_earn)
                    )
                }
                requireView().findViewById<NestedScrollView>(R.id.emptyMessageArea).visible()
            }
        }
    }

    companion object {
        /**
         * Title text used for this page.
         */
        const val PAGE_TITLE = "獲得予定"

        fun newInstance() =
            ExpectedEarnPointHistoriesFragment()
    }
}
