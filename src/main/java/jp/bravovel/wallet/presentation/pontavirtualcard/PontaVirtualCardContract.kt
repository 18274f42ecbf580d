/*
 * Declares how a card-display screen and its presenter talk. The View shows or hides the ID,
 * barcode, point balance, banner, progress and error states. The Presenter offers load and cancel.
 */
package jp.bravovel.wallet.presentation.pontavirtualcard

import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenInquiry
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface PontaVirtualCardContract {

    interface View : BaseView<Presenter> {

        fun updateProgressVisibility(isVisible: Boolean)

        fun showAdgBanner(isVisible: Boolean)

        fun showPontaVirtualCard()

        fun showBarcode(pontaId: String)

        fun showPontaId(pontaId: String)

        fun hidePontaId()

        /**
         * lmInfoIf defaults to null, so callers may show the error layout without inquiry details.
         */
        fun showErrorLayout(lmInfoIf: PontaVirtualScreenInquiry.LMInfoIf? = null)

        fun showPoint(point: Int)

        fun showErrorPoint()
    }

    interface Presenter : BasePresenter {

        fun onCancel()

        fun onLoad()
    }
}
