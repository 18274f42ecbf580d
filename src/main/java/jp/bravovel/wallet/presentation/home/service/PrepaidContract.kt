/*
 * Pairs the prepaid-card area View with its Presenter. The Presenter gives the View both the old
 * and the new WalletInfo, so the in-use and use-restriction layouts can show the previous and
 * current balances. It shows or hides the sokyuu banner. It also reports the balance and the
 * confirm date through the Int and Date overloads of sendReproUserProfile.
 */
package jp.bravovel.wallet.presentation.home.service

import java.util.Date

import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface PrepaidContract {
    interface View : BaseView<Presenter> {
        /**
         * oldWalletInfo is nullable while walletInfo is required; PrepaidPresenter shows balance
         * layouts only when it holds both.
         */
        fun setInfo(oldWalletInfo: WalletInfo?, walletInfo: WalletInfo)
        fun setUserVisibleHintBarcode(isVisibleToUser: Boolean)
        fun showErrorLayout(status: PrepaidCardStatus)
        fun showCorporateUserLayout()
        fun showLockLayout()
        fun showInUseLayout(oldBalance: Int, newBalance: Int, walletInfo: WalletInfo)
        fun showNoHoldLayout()
        fun showFirstLockLayout()
        fun showOpenNoHoldLayout()
        fun showApplyLayout()
        fun hideSokyuuArea()
        fun showUseRestrictionLayout(oldBalance: Int, newBalance: Int, walletInfo: WalletInfo)
        fun showSokyuuArea(sokyuu: Sokyuu)
        fun sendReproUserProfile(reproUserProfileName: ReproUserProfileName, value: Int)
        fun sendReproUserProfile(reproUserProfileName: ReproUserProfileName, value: Date)
        fun setAppearanceBeforeLayout()
        /**
         * PrepaidPresenter calls this first in notifySetInfo, so it receives the wallet even when
         * the result has an error.
         */
        fun updateHomeBarcodeFragment(walletInfo: WalletInfo?)
    }

    interface Presenter : BasePresenter {
        fun notifySetInfo(oldWalletInfo: WalletInfo?, walletInfo: WalletInfo)
        fun sendSokyuuGaCxaDispLog()
        fun onclickSokyuuClose()
    }
}
