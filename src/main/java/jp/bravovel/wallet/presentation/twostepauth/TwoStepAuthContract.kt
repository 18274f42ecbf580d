/*
 * Declares the two sides of a two-step authentication screen as one contract. The presenter reacts
 * to screen events such as load, finish and cancel. It answers by calling back into the view to
 * toggle progress, load pages or scripts, show messages, or navigate.
 */
package jp.bravovel.wallet.presentation.twostepauth

import jp.bravovel.wallet.data.source.remote.api.enum_.COCOAResultCode
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * This specifies the contract between the view and the presenter.
 */
interface TwoStepAuthContract {

    interface View : BaseView<Presenter> {

        fun isShownErrorMessage(): Boolean

        fun isShownMailAddressRegistrationMessage(): Boolean

        fun setProgressIndicator(active: Boolean)

        fun loadTwoStepAuthEnableUrl()

        fun loadTwoStepAuthSettingUrl()

        fun loadJavaScript(js: String)

        fun showErrorMessage(errorMessage: String? = null)

        fun showMailAddressRegistrationMessage(infoMessage: String? = null)

        /**
         * Unlike the other message methods, the extra text here defaults to an empty string rather
         * than null.
         */
        fun showTwoStepAuthApplyErrorMessage(resultCode: COCOAResultCode, infoErrorMessage: String? = "")

        fun updateTwoStepAuthVerifiedInfo(twoStepAuthVerifiedInfo: Boolean)

        fun moveToNext()

        fun moveToRedirectUrl(redirectUrl: String?)

        fun closeTwoStepAuth()
    }

    interface Presenter : BasePresenter {

        fun onLoad()

        fun onFinish()

        fun onCancel()

        fun setTwoStepAuthEnableInfo()

        /**
         * Both one-time codes default to null, so callers may pass none, one or both.
         */
        fun requestTwoStepAuthApply(oneTimeCode1: String? = null, oneTimeCode2: String? = null)

        fun requestTwoStepSendMailReserve()

    }
}
