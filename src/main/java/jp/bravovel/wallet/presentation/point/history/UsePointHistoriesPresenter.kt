/*
 * Same flow as the other history presenters, keyed on usePointHistory. The view always receives
 * the whole inquiry first, and only then is the empty case reported.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry

class UsePointHistoriesPresenter(
        private val pointHistoriesView: PointHistoriesContract.View
) : PointHistoriesPresenter(pointHistoriesView) {

    init {
        // The base class constructor does not bind the view, so this line is the only place the
        // view gets its presenter.
        pointHistoriesView.presenter = this
    }

    override fun updatePointHistoriesInfo(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        updatePointHistoriesView(pontaPointHistoryInquiry)
        if (pontaPointHistoryInquiry.usePointHistory.isEmpty()) {
            // Runs only when usePointHistory is empty, and sends one screen name formatted with
            // linkedPontaForGaString.
            pointHistoriesView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_HISTORY_EMPTY.screenName, pontaPointHistoryInquiry.linkedPontaForGaString))
        }
    }
}
