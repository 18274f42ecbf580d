/*
 * Passes a point-use inquiry unchanged to the held-points view. It binds itself as the view's
 * presenter on construction, and start and stop do nothing.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry

class PointHistoryPointPossessionPresenter(private val pointHistoryPointPossessionView: PointHistoryPointPossessionContract.View)
    : PointHistoryPointPossessionContract.Presenter {

    init {
        pointHistoryPointPossessionView.presenter = this
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun onLoad(pontaPointUseInquiry: PontaPointUseInquiry) {
        // No filtering or null handling happens here; the view gets the exact inquiry it was
        // given.
        pointHistoryPointPossessionView.updatePointPossessionInfo(pontaPointUseInquiry)
    }
}
