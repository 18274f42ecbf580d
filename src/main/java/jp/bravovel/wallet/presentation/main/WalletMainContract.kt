/*
 * Declares the view and presenter pair for the main wallet screen. The presenter runs version, ID
 * sync and Jbank status checks, and asks the view to show update dialogs, open the agreement or
 * error screens, or refresh the side menu.
 */
package jp.bravovel.wallet.presentation.main

import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.SideMenuAdgShowType
import jp.bravovel.wallet.model.VersionUpdateInfo
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface WalletMainContract {

    interface View : BaseView<Presenter> {
        fun startInterNetErrorActivity(agreementType: Int)
        fun showForceUpdateDialog()
        fun showRecommendUpdateDialog()
        /**
         * This query can be used to avoid stacking a second version dialog over one already shown.
         */
        fun isShownVersionDialog(): Boolean
        fun getVersionUpdateInfo(): VersionUpdateInfo.VersionInfo?
        fun readACST(): String
        fun getCurrentFooterTabId(): Int
        fun startUserAgreementActivity(agreementType: Int)
        /**
         * Both arguments have defaults: a null wallet and the DEFAULT side menu display type.
         */
        fun updateSideMenuInfo(walletInfo: WalletInfo? = null, adgShow: Int = SideMenuAdgShowType.DEFAULT.type)
        fun shouldUpdateSideMenuInfo() : Boolean
    }

    interface Presenter : BasePresenter {
        fun onLoad()
        fun onCancel()
        fun onFinish()
        fun checkVersionUpdate()
        fun isVersionForceUpdate(): Boolean
        fun isVersionRecommendUpdate(): Boolean
        fun shouldVersionUpdate(): Boolean
        fun checkIdSync()
        fun getJbankStatus() : JbankStatus
    }
}
