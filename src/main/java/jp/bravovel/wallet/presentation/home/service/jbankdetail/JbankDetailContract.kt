package jp.bravovel.wallet.presentation.home.service.jbankdetail

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * This specifies the contract between the Home and the view
 */
interface JbankDetailContract {

    /**
     * Every updateViews argument defaults to "-", so calling it with no arguments fills each field
     * with the placeholder.
     */
    interface View : BaseView<Presenter> {
        // Populate the view with given information
        fun updateViews(
                totalAvailableBalanceLcy: String = "-",
                bookBalance: String = "-",
                totalTDBal: String = "-",
                totalSDBal: String = "-",
                availableALLBalanceLcy: String = "-",
                totalALLTDBalLcy: String = "-",
                totalALLSDBalLcy: String = "-"
        )
    }

    interface Presenter : BasePresenter {
        fun onDestroy()
    }

}
