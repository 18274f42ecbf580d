/*
 * Contract for the held-points fragment on the management screen. onLoad hands an inquiry to the
 * view's updatePointPossessionFragment, and onFinish ends the presenter's work.
 */
package jp.bravovel.wallet.presentation.point.management

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface PointPossessionContract {
    interface Presenter : BasePresenter {
        fun onLoad(pontaPointUseInquiry: PontaPointUseInquiry)
        fun onFinish()
    }

    interface View : BaseView<Presenter> {
        fun updatePointPossessionFragment(pontaPointUseInquiry: PontaPointUseInquiry)
    }
}
