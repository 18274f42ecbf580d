/*
 * Contract for the point-history screen as a whole. The presenter loads data, optionally forced
 * and optionally filtered by year-month. The view receives either the held-points and history
 * results or an error, corporate-user or maintenance outcome, along with progress and tracking
 * calls.
 */
package jp.bravovel.wallet.presentation.point.history

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface PointHistoryContract {
    interface Presenter : BasePresenter {
        /**
         * Default arguments declared in an interface apply to calls through this type, and
         * overriding implementations may not declare their own defaults.
         */
        fun onLoad(forceUpdate: Boolean,
                   filterYearMonth: String? = null)
        fun onLoadForceUpdate(filterYearMonth: String? = null)
    }

    interface View : BaseView<Presenter> {
        fun sendFBScreen(screen: String)
        fun sendGAScreen(screen: String)
        fun sendGAActionEvent(category: String, action: String)
        fun setProgressIndicator(active: Boolean)
        fun updatePointPossessionFragment(pontaPointUseInquiry: PontaPointUseInquiry)
        /**
         * Each result has a matching error call, so a failed held-points load and a failed history
         * load are reported separately.
         */
        fun updatePointPossessionFragmentError()
        fun updatePointHistories(pontaPointHistoryInquiry: PontaPointHistoryInquiry)
        fun updatePointHistoriesError()
        fun updatePointHistoriesInfoCorporateUser()
        fun updatePointHistoryMaintenance()
        fun finishActivity()
        /**
         * Nullable, like the userStatusCode in PointManagementContract.View: null when no prepaid
         * record exists.
         */
        fun getUserStatusCode(): String?
    }
}
