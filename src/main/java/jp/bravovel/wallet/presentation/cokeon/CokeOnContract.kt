/*
 * The presenter checks whether cooperation is possible and runs it with a request token. The view
 * reports the check result, shows errors or a retry dialog, or opens the other app through a
 * scheme URL.
 */
package jp.bravovel.wallet.presentation.cokeon

import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface CokeOnContract  {
    interface View : BaseView<Presenter> {
        fun setProgressIndicator(active: Boolean)
        fun onCooperateChecked(cooperatable: Boolean)
        fun showRetryDialog(message: Int)
        fun moveToCokeOnApp(schemeUrl: String?)
        fun onCooperateCheckError()
        fun onCoopearateExecuteError()
    }

    interface Presenter : BasePresenter {
        fun onLoad()
        fun onFinish()
        fun onCancel()
        fun executeCokeOnCooperate(requestToken: String)
    }
}
