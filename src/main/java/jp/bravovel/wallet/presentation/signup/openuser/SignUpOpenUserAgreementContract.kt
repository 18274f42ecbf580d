/*
 * Declares how an agreement step of open-user sign-up and its presenter talk. The View supplies
 * its context and agreement list, shows progress and error dialogs, and finishes on success. The
 * Presenter handles load, QR-use start, cancel and destroy.
 */
package jp.bravovel.wallet.presentation.signup.openuser

import android.content.Context
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView
import jp.bravovel.wallet.qr.remote.model.AgreementInfo

interface SignUpOpenUserAgreementContract {

    interface View : BaseView<Presenter> {

        /**
         * The context is nullable, so callers must handle its absence.
         */
        fun getContext(): Context?

        fun isShownDialog(): Boolean

        /**
         * An empty list when the screen was started without agreements.
         */
        fun getAgreementInfoList(): List<AgreementInfo>

        fun updateProgressVisibility(isVisible: Boolean)

        fun requestErrorDialog(resultCd: String)

        fun setAgreement()

        fun finishSuccessActivity()
    }

    interface Presenter : BasePresenter {

        fun onLoad()

        fun onQrUseStart()

        fun onDestroy()

        fun onCancel()
    }
}
