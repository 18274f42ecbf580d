/*
 * Declares how a confirmation step of open-user sign-up and its presenter talk. The View provides
 * its context, agreement list and scheme URI, loads JSON into the page, navigates between web
 * pages and shows error dialogs. The Presenter loads data and JSON, cancels, is destroyed, and
 * reports and records completion.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import android.content.Context
import android.net.Uri
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView
import jp.bravovel.wallet.qr.remote.model.AgreementInfo

interface SignUpOpenUserConfirmationContract {

    interface View : BaseView<Presenter> {

        fun isShownDialog(): Boolean

        /**
         * Like the agreement screen's context, this one is nullable and must be checked before
         * use.
         */
        fun getContext(): Context?

        fun getAgreementInfoList(): List<AgreementInfo>

        /**
         * The scheme URI is nullable, so callers must check it before use.
         */
        fun getSchemeUri(): Uri?

        fun showWebBack()

        /**
         * The JSON may be null, so the view must accept a null payload.
         */
        fun javascriptJsonLoad(json: String?)

        fun updateProgressVisibility(isVisible: Boolean)

        fun showWebNext()

        fun showCompleted()

        fun qrUseStartErrorDialog(resultCode: String)

        fun requestErrorDialog(resultCd: String)

        fun showParamErrorDialog()
    }

    interface Presenter : BasePresenter {

        fun onLoad()

        fun onLoadJson()

        fun onDestroy()

        fun onCancel()

        fun hasCompleted(): Boolean

        fun onCompleted()
    }
}
