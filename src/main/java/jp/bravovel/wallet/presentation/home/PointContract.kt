/*
 * Pairs a point view with its presenter. The view renders wallet info and the presenter decides
 * point availability.
 */
package jp.bravovel.wallet.presentation.home

import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface PointContract {

    interface View: BaseView<Presenter> {
        /**
         * Both methods receive the previous and the current WalletInfo, so a view can compare
         * them.
         */
        fun initViews(preWalletInfo: WalletInfo, walletInfo: WalletInfo)
        fun updateViews(preWalletInfo: WalletInfo, walletInfo: WalletInfo)
    }

    interface Presenter: BasePresenter {
        /**
         * Returns whether points may be used for the given wallet info.
         */
        fun isPointAvailableUser(walletInfo: WalletInfo): Boolean
    }

}
