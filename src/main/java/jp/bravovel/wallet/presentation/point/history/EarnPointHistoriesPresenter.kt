/*
 * Shows a point-history list through the shared PointHistoriesPresenter flow, and reports an
 * empty-history screen to the view when earnPointHistory has no entries.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry

class EarnPointHistoriesPresenter(
        private val pointHistoriesView: PointHistoriesContract.View
) : PointHistoriesPresenter(pointHistoriesView) {

    init {
        // The superclass constructor does not bind the view, so this line is what gives the view
        // its presenter.
        pointHistoriesView.presenter = this
    }

    override fun updatePointHistoriesInfo(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        updatePointHistoriesView(pontaPointHistoryInquiry)
        if (pontaPointHistoryInquiry.earnPointHistory.isEmpty()) {
            // The screen name is a format string filled with linkedPontaForGaString. An empty list
            // sends exactly one formatted name, and a non-empty list sends nothing.
            pointHistoriesView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_HISTORY_EMPTY.screenName, pontaPointHistoryInquiry.linkedPontaForGaString))
        }
    }
}
