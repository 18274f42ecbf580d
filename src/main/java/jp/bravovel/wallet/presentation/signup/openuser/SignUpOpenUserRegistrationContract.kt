/*
 * Declares how a web-based registration step and its presenter talk. The View gives the next URL,
 * loads JSON into the page and shows dialogs. The Presenter loads, cancels and is destroyed.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface SignUpOpenUserRegistrationContract {

    interface View : BaseView<Presenter> {

        fun isShownDialog(): Boolean

        fun getNextUrl(): String

        fun javascriptJsonLoad(json: String?)

        fun showWebNext()

        fun showSystemErrorDialog()
    }

    interface Presenter : BasePresenter {

        fun onLoad()

        fun onLoadJson()

        fun onLoadClearPasswordJson()

        fun onDestroy()

        fun onCancel()
    }
}
