/*
 * Declares the view and presenter pair for the registration screen. The view moves to one of three
 * states, registration, registered or closed, or shows a general error or an error for corporate
 * users.
 */
package jp.bravovel.wallet.presentation.mynapoint

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface MynaPointRegistrationContract {

    interface View : BaseView<Presenter> {

        fun setProgressIndicator(active: Boolean)

        fun showErrorMessage(message: String? = null)

        fun moveToRegistered()

        fun moveToRegistration()

        fun moveToRegistrationClosed()

        /**
         * This is a separate error path from showErrorMessage, used for users who are not personal
         * users.
         */
        fun showCorporationUserErrorMessage()
    }

    interface Presenter : BasePresenter {

        /**
         * ローディング
         */
        fun onLoad()

        /**
         * キャンセル操作
         */
        fun onCancel()

        /**
         * 終了操作
         */
        fun onFinish()
    }
}
