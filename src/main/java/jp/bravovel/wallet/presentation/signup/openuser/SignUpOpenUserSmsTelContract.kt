/*
 * Pairs view and presenter for the SMS phone-number step: the presenter takes load, cancel and
 * destroy events, and the view supplies telNo and dialog state through getters while showing
 * progress, errors, an exit prompt or the next page.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface SignUpOpenUserSmsTelContract {
    interface View : BaseView<Presenter> {
        fun updateProgressVisibility(isVisible: Boolean)
        fun showWebNext()
        fun requestErrorDialog(resultCd:String)
        fun showParamErrorDialog()
        fun showSmsTelExitAskDialog()
        fun getTelNo(): String?
        fun isShownDialog(): Boolean

    }

    interface Presenter : BasePresenter {
        fun onLoad()
        fun onDestroy()
        fun onCancel()
    }
}
