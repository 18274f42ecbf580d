/*
 * Pairs a View that shows one Jbank-area layout (error, corporate, prepaid error, identity
 * confirmed, unconfirmed or applied) with a Presenter. The Presenter receives WalletInfo through
 * notifySetInfo and chooses which layout to show.
 */
package jp.bravovel.wallet.presentation.home.service

import jp.bravovel.wallet.enums.JbankRedirectUrl
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface JbankContract {

    interface View : BaseView<Presenter> {
        fun showErrorLayout()
        fun showIdentityConfirmedLayout(walletInfo: WalletInfo)
        fun showIdentityUnconfirmedLayout(redirectUrl: JbankRedirectUrl)
        /**
         * Takes two redirect targets: JbankPresenter passes the link-only URL first and the
         * account-opening URL second.
         */
        fun showIdentityUnconfirmedLayoutHavingPrepaid(
                jbankRedirectUrl: JbankRedirectUrl,
                openJbankRedirectUrl: JbankRedirectUrl)
        fun showIdentityApplyLayout(jbankRedirectUrl: JbankRedirectUrl)
        fun showCorporateUserLayout()
        fun showPrepaidErrorLayout()
        fun setAppearanceBeforeLayout()
        fun setInfo(walletInfo: WalletInfo)
    }

    interface Presenter : BasePresenter {
        fun notifySetInfo(walletInfo: WalletInfo)
    }
}
