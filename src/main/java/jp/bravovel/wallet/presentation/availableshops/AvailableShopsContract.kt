/*
 * Declares the view and presenter pair for a location round trip. The presenter asks the view to
 * get a location, and the view then receives the coordinates back as a JSON string.
 */
package jp.bravovel.wallet.presentation.availableshops

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface AvailableShopsContract {

    interface View: BaseView<Presenter> {
        fun getLocationAddress()
        fun responseLocationAddress(json: String)
        fun clearSavedInstanceStateOnEventUrl()
    }

    interface Presenter: BasePresenter {
        fun locationAddress()
        fun resultLocationAddress(latitude: Double? = null, longitude: Double? = null)
    }
}
