/*
 * Contract for the accumulate-point list. onLoad takes a list of PointService entries, and the
 * view shows them through updateAccumulatePointInfo.
 */
package jp.bravovel.wallet.presentation.point.management

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface AccumulatePointContract {
    interface Presenter : BasePresenter {
        fun onLoad(accumulatePointInfo: List<PontaPointUseInquiry.PointService>)
    }

    interface View : BaseView<Presenter> {
        fun initDataSet()
        fun updateAccumulatePointInfo(accumulatePointInfo: List<PontaPointUseInquiry.PointService>)
    }
}
