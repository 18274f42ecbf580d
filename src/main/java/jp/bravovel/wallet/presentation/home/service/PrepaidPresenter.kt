/*
 * Drives the prepaid-card area from wallet updates. notifySetInfo records the previous wallet and
 * forwards the new one to the barcode fragment. It then either shows the error layout or stores
 * the wallet and its statuses, runs handleDisplay to pick a card layout, and refreshes the sokyuu
 * banner. Banner state comes from SokyuuInfoRepository callbacks that overwrite the shared sokyuu
 * field. start pre-loads that field, and closing the banner repeats the same fetch and
 * show-or-hide decision.
 */
package jp.bravovel.wallet.presentation.home.service

import jp.bravovel.wallet.data.repository.SokyuuInfoRepository
import jp.bravovel.wallet.data.source.SokyuuInfoDataSource
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.util.PrepaidCardStatusValidator
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class PrepaidPresenter(
        private val prepaidAreaView: PrepaidContract.View,
        private val sokyuuInfoRepository: SokyuuInfoRepository):
        PrepaidContract.Presenter {

    init {
        prepaidAreaView.presenter = this
    }

    private var currentWalletInfo: WalletInfo? = null
    /**
     * Set on every notifySetInfo, error results included, whereas currentWalletInfo keeps the last
     * wallet that had no result error.
     */
    private var oldWalletInfo: WalletInfo? = null
    /**
     * Written by the loadSokyuu and updateSokyuuArea callbacks; updateSokyuuArea decides from the
     * freshly returned result rather than an earlier cached value.
     */
    private var sokyuu: Sokyuu? = null

    //ステータス
    private var prepaidCardStatus: PrepaidCardStatus = PrepaidCardStatus.ERROR
    private var pointStatus: PointStatus = PointStatus.ERROR
    private var jbankStatus: JbankStatus = JbankStatus.ERROR

    override fun start() {
        loadSokyuu()
    }

    override fun stop() {
    }

    override fun notifySetInfo(oldWalletInfo: WalletInfo?, walletInfo: WalletInfo) {
        this.oldWalletInfo = oldWalletInfo
        prepaidAreaView.updateHomeBarcodeFragment(walletInfo)
        // By this point the barcode fragment has already been updated. The stored wallet and
        // statuses stay as they were, and the banner is hidden without a repository call.
        if (walletInfo.hasResultError()) {
            prepaidAreaView.showErrorLayout(PrepaidCardStatus.ERROR)
            prepaidAreaView.hideSokyuuArea()
            return
        }
        currentWalletInfo = walletInfo
        prepaidCardStatus = walletInfo.prepaid.prepaidCardStatus
        pointStatus = walletInfo.pointStatus
        jbankStatus = walletInfo.jbankInfo.jbankStatus

        handleDisplay()

        // Runs after handleDisplay has chosen the card layout; for USE_RESTRICTION the banner is
        // hidden without fetching.
        if (walletInfo.prepaid.prepaidCardStatus == PrepaidCardStatus.USE_RESTRICTION){
            // 制限中の速報ステータスは扱わない
            prepaidAreaView.hideSokyuuArea()
        }else{
            updateSokyuuArea()
        }
    }

    override fun sendSokyuuGaCxaDispLog() {
        // Fetches a fresh sokyuu instead of reading the cached field. It logs the screen name only
        // when a result exists and needToShowSokyuu is true; shouldShowSokyuu is not checked here.
        sokyuuInfoRepository.getPrepaidSokyuu(object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
            override fun onFinish(result: Sokyuu?) {
                if (result != null && result.needToShowSokyuu()) {
                    WalletLogger.sendGaCxaDispLog(result.sokyuuTextScreenName)
                }
            }
        })
    }

    private fun loadSokyuu(){
        sokyuuInfoRepository.getPrepaidSokyuu(
                object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
                    override fun onFinish(result: Sokyuu?) {
                        sokyuu = result
                    }
                })
    }

    override fun onclickSokyuuClose(){
        // Closing repeats the fetch, so the show-or-hide decision is made again with whatever the
        // repository now returns.
        updateSokyuuArea()
    }

    private fun updateSokyuuArea() {
        sokyuuInfoRepository.getPrepaidSokyuu(object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
            override fun onFinish(result: Sokyuu?) {
                sokyuu = result
                // Copying the field into a local lets the null check smart-cast. The banner shows
                // only when needToShowSokyuu and shouldShowSokyuu are both true; any other case,
                // including a null result, hides it.
                val sokyuu = sokyuu
                if (sokyuu != null) {
                    if (sokyuu.needToShowSokyuu() && sokyuu.shouldShowSokyuu()) {
                        prepaidAreaView.showSokyuuArea(sokyuu)
                    } else {
                        prepaidAreaView.hideSokyuuArea()
                    }
                } else {
                    prepaidAreaView.hideSokyuuArea()
                }
            }
        })
    }

    private fun handleDisplay() {
        // デフォルトの表示状態にしておく
        prepaidAreaView.setAppearanceBeforeLayout()

        // The order of these checks matters: whenever isPointUnusable is true, showErrorLayout
        // gets the card status and the corporate and error checks below are never reached.
        if (PrepaidCardStatusValidator.isPointUnusable(prepaidCardStatus, pointStatus, currentWalletInfo)) {
            LogUtil.d("プリペ表示判定: ポイント利用不可")
            // ポイント利用不可の場合
            prepaidAreaView.showErrorLayout(prepaidCardStatus)
            return
        } else if (PrepaidCardStatusValidator.isCorporation(prepaidCardStatus)) {
            // 法人ユーザの場合
            prepaidAreaView.showCorporateUserLayout()
            return
        } else if (PrepaidCardStatusValidator.isError(prepaidCardStatus)) {
            prepaidAreaView.showErrorLayout(prepaidCardStatus)
            return
        }

        // ここからカードステータス取得済みの画面パターン
        when (prepaidCardStatus) {
            PrepaidCardStatus.APPLY -> // 未発行
                prepaidAreaView.showApplyLayout()
            PrepaidCardStatus.FIRST_LOCK -> // ロック解除後、未アクティベート
                prepaidAreaView.showFirstLockLayout()
            PrepaidCardStatus.IN_USE -> { // 利用可能
                // Both wallets are needed to pass the old and new totals; if either is null, only
                // the default appearance set above remains and no profile values are sent.
                // Example: totals of 1000 then 1500 pass 1000 and 1500 to showInUseLayout and send
                // 1500 as the balance.
                if(oldWalletInfo != null && (currentWalletInfo != null)) {
                    prepaidAreaView.showInUseLayout(oldWalletInfo!!.prepaid.totalPrepaidBalance, currentWalletInfo!!.prepaid.totalPrepaidBalance, currentWalletInfo!!)
                    prepaidAreaView.sendReproUserProfile(ReproUserProfileName.PREPAID_CARD_BALANCE, currentWalletInfo!!.prepaid.totalPrepaidBalance)
                    prepaidAreaView.sendReproUserProfile(ReproUserProfileName.PREPAID_CARD_BALANCE_CONFIRM_DATE, DateUtil.getDate())
                }
            }
            PrepaidCardStatus.USE_RESTRICTION -> // 速報利用制限
                if(oldWalletInfo != null && (currentWalletInfo != null)) {
                    // Same both-wallets rule and profile reporting as IN_USE, but with the
                    // use-restriction layout.
                    prepaidAreaView.showUseRestrictionLayout(oldWalletInfo!!.prepaid.totalPrepaidBalance, currentWalletInfo!!.prepaid.totalPrepaidBalance, currentWalletInfo!!)
                    prepaidAreaView.sendReproUserProfile(ReproUserProfileName.PREPAID_CARD_BALANCE, currentWalletInfo!!.prepaid.totalPrepaidBalance)
                    prepaidAreaView.sendReproUserProfile(ReproUserProfileName.PREPAID_CARD_BALANCE_CONFIRM_DATE, DateUtil.getDate())
                }
            PrepaidCardStatus.NO_HOLD -> { // 未保持
                if (currentWalletInfo != null) {
                    // OPEN and UQ users get a separate no-hold layout from all other users.
                    if (currentWalletInfo!!.isOpenUser() || currentWalletInfo!!.isUqUser()) {
                        // OPENユーザー、UQユーザーの場合
                        prepaidAreaView.showOpenNoHoldLayout()
                    } else {
                        prepaidAreaView.showNoHoldLayout()
                    }
                }
            }
            // Any status not listed here leaves only the default appearance set at the start.
            PrepaidCardStatus.LOCK -> // ロック
                prepaidAreaView.showLockLayout()
            else -> {}
        }

    }
}
