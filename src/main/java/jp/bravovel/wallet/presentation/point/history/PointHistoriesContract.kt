/*
 * Contract for a point-history list. The presenter gets an inquiry through onLoad and hands it
 * back to the view's updatePointHistoriesInfo, which the three history presenter subclasses do.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface PointHistoriesContract {
    interface Presenter : BasePresenter {
        fun onLoad(pontaPointHistoryInquiry: PontaPointHistoryInquiry)
    }

    interface View : BaseView<Presenter> {
        fun initDataSet()
        fun sendGAScreen(screen: String)
        fun updatePointHistoriesInfo(pontaPointHistoryInquiry: PontaPointHistoryInquiry)
    }
}
