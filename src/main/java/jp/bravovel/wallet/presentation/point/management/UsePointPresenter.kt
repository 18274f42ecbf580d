package jp.bravovel.wallet.presentation.point.management

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry

/**
 * Forwards the PointUse list to the view unchanged. It binds itself as the view's presenter on
 * construction, and start and stop do nothing.
 */
class UsePointPresenter(
        private val usePointView: UsePointContract.View
) : UsePointContract.Presenter {

    init {
        usePointView.presenter = this
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun onLoad(usePointInfo: List<PontaPointUseInquiry.PointUse>) {
        usePointView.updateUsePointInfo(usePointInfo)
    }
}
