package jp.bravovel.wallet.presentation.signup.openuser

import android.content.Context
import android.net.Uri
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView
import jp.bravovel.wallet.qr.remote.model.AgreementInfo

interface SignUpOpenUserConfirmationContract {

    interface View : BaseView<Presenter> {

        val isShownDialog: Boolean

        /**
         * Unlike the agreement screen's context, this one is nullable and must be checked before
         * use.
         */
        val context: Context?

        val agreementInfoList: List<AgreementInfo>?

        val schemeUri: Uri?

        fun showWebBack()

        fun javascriptJsonLoad(json: String)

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

        /**
         * The presenter answers this. The view takes no completion state of its own.
         */
        fun hasCompleted(): Boolean

        fun onCompleted()
    }
}
