package jp.bravovel.wallet.presentation.signup.openuser

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * The view exposes oneTimeCd, telNo and isShownDialog through getters, so the presenter reads them
 * instead of receiving arguments.
 */
interface SignUpOpenUserSmsCodeContract {
    interface View : BaseView<Presenter> {
        fun updateProgressVisibility(isVisible: Boolean)
        fun showWebNext()
        fun requestErrorDialog(resultCd: String)
        fun showParamErrorDialog()

        fun getOneTimeCd(): String?
        fun getTelNo(): String?
        fun isShownDialog(): Boolean
    }

    interface Presenter : BasePresenter {
        fun onLoad()
        fun onSMSReload()
        fun onDestroy()
        fun onCancel()
    }
}
