/*
 * Same flow as the other history presenters, keyed on expectedEarnPointHistory. The view always
 * receives the whole inquiry first, and only then is the empty case reported.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry

class ExpectedEarnPointHistoriesPresenter(
        private val pointHistoriesView: PointHistoriesContract.View
) : PointHistoriesPresenter(pointHistoriesView) {

    init {
        // Without this binding the view would hold no presenter, because the base class
        // constructor does not set it.
        pointHistoriesView.presenter = this
    }

    override fun updatePointHistoriesInfo(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        updatePointHistoriesView(pontaPointHistoryInquiry)
        if (pontaPointHistoryInquiry.expectedEarnPointHistory.isEmpty()) {
            // Runs only when expectedEarnPointHistory is empty. The other two lists in the inquiry
            // do not affect this check.
            pointHistoriesView.sendGAScreen(String.format(GaFbConstants.Screen.POINT_HISTORY_EMPTY.screenName, pontaPointHistoryInquiry.linkedPontaForGaString))
        }
    }
}
