/*
 * Declares how an SMS verification step and its presenter talk. The View exposes the one-time
 * code, phone number, progress, web navigation and dialogs. The Presenter handles load, SMS-code
 * load, cancel and destroy.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface SignUpOpenUserSmsContract {

    interface View : BaseView<Presenter> {

        fun isShownDialog(): Boolean

        fun getOneTimeCd(): String?

        fun getTelNo(): String?

        fun updateProgressVisibility(isVisible: Boolean)

        fun showWebSmsAuth()

        fun showWebNext()

        fun requestErrorDialog(resultCd: String)

        fun showTelNoExistAskDialog()

        fun showParamErrorDialog()
    }

    interface Presenter : BasePresenter {

        fun onLoad()

        fun onSMSCodeLoad()

        fun onDestroy()

        fun onCancel()
    }
}
