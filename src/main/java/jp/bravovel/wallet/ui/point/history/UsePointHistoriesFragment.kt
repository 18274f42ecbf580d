/*
 * Shows point-use history as a vertical list of use records, or an empty message when there are
 * none. onAttach builds the presenter and onViewCreated sets the list's layout manager. When given
 * the fetched inquiry, updatePointHistoriesInfo either installs a UsePointHistoriesAdapter or
 * switches to the empty area. Shared handling stays in PointHistoriesFragment, whose version runs
 * in both branches.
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
import jp.bravovel.wallet.presentation.point.history.UsePointHistoriesPresenter

class UsePointHistoriesFragment : PointHistoriesFragment() {

    companion object {
        const val PAGE_TITLE = "利用"
        fun newInstance(): UsePointHistoriesFragment {
            return UsePointHistoriesFragment()
        }
    }

    /**
     * Unlike the possession fragment, this builds the presenter without checking the context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The presenter registers itself with this view
        UsePointHistoriesPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // Starts the list at its first item.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    override fun updatePointHistoriesInfo(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        when {
            pontaPointHistoryInquiry.usePointHistory.isNotEmpty() -> {
                super.updatePointHistoriesInfo(pontaPointHistoryInquiry)
                // A blank PointHist sits at position 0 ahead of the real records, so 3 uses give 4
                // adapter items, with the records starting at position 1.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    UsePointHistoriesAdapter(
                        pontaPointHistoryInquiry,
                        listOf(
                            listOf(PontaPointHistoryInquiry.PointHist()),
                            pontaPointHistoryInquiry.usePointHistory
                        ).flatten()
                    )
            }
            else -> {
                super.updatePointHistoriesInfo(pontaPointHistoryInquiry)
                // The list is hidden and the empty area is shown in its place.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).gone()
                // The shared empty-message template receives the point_histories_use label, so it
                // names the use category.
                requireView().findViewById<TextView>(R.id.emptyMessage).text = getString(
                    R.string.point_histories_empty_message,
                    getString(R.string.point_histories_use)
                )
                requireView().findViewById<NestedScrollView>(R.id.emptyMessageArea).visible()
            }
        }
    }
}
