/*
 * Contract for the home screen. Its view refreshes each section's fragment from wallet data, sends
 * user-profile values, shows dialogs, tutorials, notifications and popups, and answers the status
 * questions the presenter uses to decide what to show. The presenter drives loading, reloading and
 * cancelling, menu and page selection, and exposes notification and popup data along with event
 * names.
 */
package jp.bravovel.wallet.presentation.home

import android.app.Activity
import android.app.Application
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.enums.SideMenuAdgShowType
import jp.bravovel.wallet.model.Notification
import jp.bravovel.wallet.model.PopupMessage
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView
import jp.bravovel.wallet.ui.home.HomeFragment

interface HomeContract {

  interface View : BaseView<Presenter> {
    fun setProgressIndicator(active: Boolean)
    fun setLoadingLayout(active: Boolean)
    /**
     * Wallet info is optional here and defaults to null, unlike most update methods in this view,
     * which require a non-null WalletInfo.
     */
    fun menuIconClick(walletInfo: WalletInfo? = null)
    fun showPontaInteraction()

    /**
     * サイドメニューを更新する
     * @param walletInfo: au WALLET情報
     * @param adgShow: ADG表示状態
     */
    fun updateSideMenu(walletInfo: WalletInfo? = null, adgShow: Int = SideMenuAdgShowType.DEFAULT.type)
    fun startScheme(walletInfo: WalletInfo)
    fun startCampaignScheme()
    fun startCampaignSchemeClick()
    fun updateServiceTab(walletInfo: WalletInfo)
    fun updateTextAdFragment()
    fun updatePointProgramArea(walletInfo: WalletInfo)
    fun sendReproUserProfile(name: ReproUserProfileName, value: String)
    fun updateBannerFragment()
    fun updateCampaignFragment()
    /**
     * Accepts a null wallet info, as the easy pay update below does for its second argument.
     */
    fun updateBarcodeFragment(walletInfo: WalletInfo?)
    fun updateCreditCardFragment(walletInfo: WalletInfo)
    /**
     * Receives both the previous and the current wallet info rather than just the latest one; the
     * point fragment update below follows the same pattern.
     */
    fun updatePrepaidFragment(preWalletInfo: WalletInfo, walletInfo: WalletInfo)
    fun updateEasyPayFragment(easyPayInfo: EasyPayInfo, walletInfo: WalletInfo?)
    fun updateJBankFragment(walletInfo: WalletInfo)
    fun updatePointFragment(preWalletInfo: WalletInfo, walletInfo: WalletInfo)
    fun updateConvenientFragment(walletInfo: WalletInfo)
    fun updateRecommendFragment(walletInfo: WalletInfo)
    /**
     * These three status setters take types nested in HomeFragment, so this contract depends on
     * that fragment class.
     */
    fun updateBannerPageViewSendStatus(status: HomeFragment.BannerPageViewSendStatus)
    fun updateCampaignLoadStatus(status: HomeFragment.CampaignLoadStatus)
    fun updateRecommendBeaconSendStatus(status: HomeFragment.RecommendBeaconSendStatus)
    fun shouldRefreshCampaign(): Boolean
    fun shouldReloadCampaign(): Boolean
    fun shouldShowPontaTutorial(): Boolean
    fun notifyLoadingHomeBarcodeFragment()
    fun isShownNewNotification(): Boolean
    fun showNewNotification(notification: Notification)
    fun isShownPopupMessage(): Boolean
    fun showPopupMessage(popupMessage: PopupMessage)
    fun showTutorial(isAuUser: Boolean)
    fun showPontaTutorialDialog()
    fun showLessPrepaidBalanceDialog(balance: String, jbankStatus: JbankStatus)
    fun isShowTutorial(prepaidCardStatus: PrepaidCardStatus): Boolean
    fun showReproAppMessage()
    fun isCurrentFooterTabSelected(): Boolean
    fun isLaunchScheme(): Boolean
    fun isShownVersionUpdateDialog(): Boolean
    fun isVTKTEnabled(resultCode: Int): Boolean
    fun isWhiteListed(whiteListName: String): Boolean
    fun getCurrentServicePageIndex(): Int
    fun getAuPayCampaignId(): String
  }

  interface Presenter : BasePresenter {
    /**
     * The flag defaults to false, so a plain onLoad() call does not ignore the QR flow limit.
     */
    fun onLoad(shouldIgnoreQrFlowLimit: Boolean = false)
    fun reload()
    fun onCancel()
    fun onMenuIconClicked()
    fun isLoadedWalletInfo(): Boolean
    /**
     * The result is nullable, so callers must handle a missing notification before passing it to
     * showNewNotification, which requires a non-null Notification.
     */
    fun getNewNotification(): Notification?
    fun getPopupMessage(): PopupMessage?
    fun loadFromBarcode()
    fun onServicePageSelected(position: Int)
    fun sendReproAppMessage()
    /**
     * The event name depends on whether the user is an open user, and the result may be null.
     */
    fun getReproAppMessagePFMTutorialEventName(isOpenUser: Boolean): ReproEventName?
    fun getReproAppMessageWowPointEventName(): ReproEventName?
    fun sendOPOStatus(activity: Activity)
    fun cancelOPOStatus(applicationContext: Application)
  }
}
