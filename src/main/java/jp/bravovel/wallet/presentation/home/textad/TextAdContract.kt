/*
 * Pairs a text ad view with its presenter: the presenter loads, refreshes, cancels and records the
 * closing of ads, and answers through the view with an ad list or an error call.
 */
package jp.bravovel.wallet.presentation.home.textad

import jp.bravovel.wallet.db.entity.TextAdEntity
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * This specifies the contract between the Home and the view
 */
interface TextAdContract {

    interface View : BaseView<Presenter> {
        fun updateTextAdInfo(textAdsInfo: List<TextAdEntity>?)

        fun updateTextAdInfoError()
    }

    interface Presenter : BasePresenter {
        fun onLoad(forceUpdate: Boolean)

        fun onCancel()

        fun updateTextAdInfoClosedDate(textAd: TextAdEntity)

        fun onFinish()
    }

}
