package jp.bravovel.wallet.presentation.point.management

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry

/**
 * Forwards the PointService list to the view unchanged. It binds itself as the view's presenter on
 * construction, and start and stop do nothing.
 */
class AccumulatePointPresenter(
        private val accumulatePointView: AccumulatePointContract.View
) : AccumulatePointContract.Presenter {

    init {
        accumulatePointView.presenter = this
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun onLoad(accumulatePointInfo: List<PontaPointUseInquiry.PointService>) {
        // An empty list reaches the view as is, so the view decides how to show no entries.
        accumulatePointView.updateAccumulatePointInfo(accumulatePointInfo)
    }
}
