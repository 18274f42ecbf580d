/*
 * Turns a WalletInfo into a Jbank-area layout. notifySetInfo either shows the error layout for a
 * result error or stores the wallet and its statuses and then calls updateJbankArea.
 * updateJbankArea resets the appearance and shows the corporate layout for corporate prepaid
 * statuses. Otherwise it switches on the display type from getJbankDisplayType to pick a layout
 * and its redirect URLs. The presenter registers itself with its view when it is constructed.
 */
package jp.bravovel.wallet.presentation.home.service

import jp.bravovel.wallet.enums.JbankDisplayType
import jp.bravovel.wallet.enums.JbankRedirectUrl
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.util.PrepaidCardStatusValidator

class JbankPresenter(private val jbankView: JbankContract.View) : JbankContract.Presenter {

    init {
        // Registering here means the view holds this presenter as soon as the presenter is
        // constructed.
        jbankView.presenter = this
    }

    /**
     * Assigned only for results without an error and read only inside updateJbankArea, which runs
     * after the assignment; an error result leaves the previous wallet and statuses in place.
     */
    private lateinit var walletInfo: WalletInfo

    private var jBankStatus: JbankStatus = JbankStatus.ERROR
    private var prepaidCardStatus: PrepaidCardStatus = PrepaidCardStatus.ERROR
    private var jbankDisplayType: JbankDisplayType = JbankDisplayType.DEFAULT

    override fun notifySetInfo(walletInfo: WalletInfo) {
        // On a result error the method returns before touching any field, so neither
        // setAppearanceBeforeLayout nor the display-type switch runs.
        if (walletInfo.hasResultError()) {
            jbankView.showErrorLayout()
            return
        }
        this.walletInfo = walletInfo
        jBankStatus = walletInfo.jbankInfo.jbankStatus
        prepaidCardStatus = walletInfo.prepaid.prepaidCardStatus
        jbankDisplayType = walletInfo.getJbankDisplayType()
        updateJbankArea()
    }

    override fun start() {}

    override fun stop() {}

    private fun updateJbankArea() {
        jbankView.setAppearanceBeforeLayout()
        // Corporate status takes precedence over every display type: the corporate layout is shown
        // and the switch below is skipped.
        if (PrepaidCardStatusValidator.isCorporation(prepaidCardStatus)) {
            jbankView.showCorporateUserLayout()
            return
        }
        //表示タイプに従って画面を作る
        when (jbankDisplayType) {
            JbankDisplayType.A1B3_C3_BEFORE -> {
                //申し込み前
                val jbankRedirectUrl = if (walletInfo.isOpenOrBbc()) {
                    JbankRedirectUrl.BEFORE_APPLYING_CARD_ISSUE_DEFAULT_OPEN_BBC
                } else {
                    JbankRedirectUrl.BEFORE_APPLYING_CARD_ISSUE_DEFAULT
                }
                jbankView.showIdentityUnconfirmedLayout(jbankRedirectUrl)
            }
            JbankDisplayType.A1B3_C3_UNDER -> {
                //申し込み後未開設
                jbankView.showIdentityApplyLayout(JbankRedirectUrl.UNDER_APPLYING_CARD_ISSUE_DEFAULT)
            }
            JbankDisplayType.B1B2B4B5_C1C2C4C5_BEFORE -> {
                // プリペイドカード利用可能で未開設
                val walletInfo = walletInfo
                // Open or UQ users always get BEFORE_LINK. Example: a wallet that is neither, with
                // userContractAu true, gets BEFORE_LINK_AU_USER; if it is also not open-or-BBC,
                // openUrl becomes BEFORE_OPEN_ACCOUNT_AU_USER.
                val onlyLinkUrl = if (walletInfo.isOpenUser()) {
                    JbankRedirectUrl.BEFORE_LINK
                } else {
                    if (walletInfo.isUqUser()) {
                        JbankRedirectUrl.BEFORE_LINK
                    } else {
                        if (walletInfo.userContractAu) {
                            JbankRedirectUrl.BEFORE_LINK_AU_USER
                        } else {
                            JbankRedirectUrl.BEFORE_APPLYING_OPEN_BBC
                        }
                    }
                }
                val openUrl = if (walletInfo.isOpenOrBbc()) {
                    JbankRedirectUrl.BEFORE_OPEN_ACCOUNT
                } else {
                    JbankRedirectUrl.BEFORE_OPEN_ACCOUNT_AU_USER
                }
                jbankView.showIdentityUnconfirmedLayoutHavingPrepaid(onlyLinkUrl, openUrl)
            }
            JbankDisplayType.B1B2B4B5_C1C2C4C5_UNDER -> {
                // プリペイカード申込後未開設
                jbankView.showIdentityApplyLayout(JbankRedirectUrl.UNDER_APPLYING)
            }
            JbankDisplayType.D1D2D4D5_E1E2E4E5_AFTER -> {
                // プリペイカード利用可能
                val walletInfo = walletInfo
                jbankView.showIdentityConfirmedLayout(walletInfo)
            }
            // PREPAID_ERROR has its own layout; any other display type not matched above, DEFAULT
            // included, falls through to the generic error layout.
            JbankDisplayType.PREPAID_ERROR -> jbankView.showPrepaidErrorLayout()
            else -> jbankView.showErrorLayout()
        }
    }
}
