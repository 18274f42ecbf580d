/*
 * Contract for the held-points part of the history screen. The presenter's onLoad takes a
 * point-use inquiry, and the view renders it through updatePointPossessionInfo.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface PointHistoryPointPossessionContract {
    interface Presenter : BasePresenter {
        fun onLoad(pontaPointUseInquiry: PontaPointUseInquiry)
    }

    interface View : BaseView<Presenter> {
        fun updatePointPossessionInfo(pontaPointUseInquiry: PontaPointUseInquiry)
    }
}
