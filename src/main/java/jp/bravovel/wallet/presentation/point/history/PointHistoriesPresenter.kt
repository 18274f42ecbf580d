/*
 * Base presenter for the point-history lists. onLoad only delegates to the overridable
 * updatePointHistoriesInfo, and subclasses call updatePointHistoriesView to pass the inquiry to
 * the view.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry

open class PointHistoriesPresenter(private val pointHistoriesView: PointHistoriesContract.View) : PointHistoriesContract.Presenter {

    override fun onLoad(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        updatePointHistoriesInfo(pontaPointHistoryInquiry)
    }

    /**
     * Empty by default, so an instance of this class itself shows nothing when onLoad is called.
     */
    open fun updatePointHistoriesInfo(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {}

    fun updatePointHistoriesView(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        pointHistoriesView.updatePointHistoriesInfo(pontaPointHistoryInquiry)
    }

    override fun start() {
    }

    override fun stop() {
    }
}
