/*
 * Contract for the use-point list. onLoad takes a list of PointUse entries, and the view shows
 * them through updateUsePointInfo.
 */
package jp.bravovel.wallet.presentation.point.management

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface UsePointContract {
    interface Presenter : BasePresenter {
        fun onLoad(usePointInfo: List<PontaPointUseInquiry.PointUse>)
    }

    interface View : BaseView<Presenter> {
        fun initDataSet()
        fun updateUsePointInfo(usePointInfo: List<PontaPointUseInquiry.PointUse>)
    }
}
