/*
 * Decides what the credit card section shows from wallet data. notifySetInfo stores the data and
 * its credit card status. When the data has no result error, it asks the repository for sokyuu
 * data and then picks a card layout. When it has an error, it shows the error layout and hides the
 * sokyuu area. Layout choice checks error statuses first, then corporate users, then the specific
 * card status. start only prefetches sokyuu data and does not touch the view.
 */
package jp.bravovel.wallet.presentation.home.service

import jp.bravovel.wallet.data.repository.SokyuuInfoRepository
import jp.bravovel.wallet.data.source.SokyuuInfoDataSource
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class CreditCardPresenter(
    private val creditCardView: CreditCardContract.View,
    private val sokyuuInfoRepository: SokyuuInfoRepository
) : CreditCardContract.Presenter {

    /**
     * Latest sokyuu result from either repository fetch; null when the repository returns none.
     */
    private var sokyuu: Sokyuu? = null
    /**
     * Set only by notifySetInfo. The user-type checks and updateCardArea read it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var walletInfo: WalletInfo
    /**
     * Starts as ERROR, so any status check before notifySetInfo treats the card as being in error.
     */
    private var creditCardStatus: CreditCardStatus = CreditCardStatus.ERROR

    init {
        // Registers itself on the view during construction, so the view can call back without
        // separate wiring.
        creditCardView.presenter = this
    }

    override fun start() {
        // Only fills the sokyuu field; the view is changed later, when notifySetInfo runs.
        loadSokyuu()
    }

    override fun stop() {
    }

    override fun isAuUser(): Boolean = walletInfo.isAuUser()

    override fun isUqUser(): Boolean = walletInfo.isUqUser()

    override fun isOpenUser(): Boolean = walletInfo.isOpenUser()

    override fun notifySetInfo(walletInfo: WalletInfo) {
        this.walletInfo = walletInfo
        // The status is copied into a field, so the private checks read it without going through
        // walletInfo.
        this.creditCardStatus = walletInfo.creditCardStatus

        // On a result error both areas are cleared. The card shows the error layout and sokyuu is
        // hidden without querying the repository; setAppearanceBeforeLayout is not called on this
        // path.
        if (!walletInfo.hasResultError()) {
            updateSokyuuArea()
            updateCardArea()
        } else {
            creditCardView.showErrorLayout()
            creditCardView.hideSokyuuArea()
        }
    }

    override fun sendSokyuuGaCxaDispLog() {
        // Fetches sokyuu data afresh rather than reading the cached field. The display log is sent
        // only when the result exists and needToShowSokyuu is true.
        sokyuuInfoRepository.getCreditSokyuu(object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
            override fun onFinish(result: Sokyuu?) {
                // データが無い場合と送客できない場合は送らない。
                if (result != null && result.needToShowSokyuu()) {
                    WalletLogger.sendGaCxaDispLog(result.sokyuuTextScreenName)
                }
            }
        })
    }

    /**
     * 送客情報の取得.
     */
    private fun loadSokyuu() {
        sokyuuInfoRepository.getCreditSokyuu(object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
            override fun onFinish(result: Sokyuu?) {
                sokyuu = result
            }
        })
    }

    /**
     * 送客エリア更新.
     */
    private fun updateSokyuuArea() {
        sokyuuInfoRepository.getCreditSokyuu(object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
            override fun onFinish(result: Sokyuu?) {
                sokyuu = result
                // apply runs only for a non-null result, and the elvis branch hides the area when
                // the result is null. So both a null result and needToShowSokyuu false end with
                // the area hidden.
                sokyuu?.apply {
                    if (needToShowSokyuu()) {
                        creditCardView.showSokyuuArea(this)
                    } else {
                        creditCardView.hideSokyuuArea()
                    }
                } ?: creditCardView.hideSokyuuArea()
            }
        })
    }

    /**
     * クレジットカードエリア更新.
     */
    private fun updateCardArea() {
        // Called before every branch below, including the error and corporate layouts.
        creditCardView.setAppearanceBeforeLayout()
        // Order matters and the first match wins. For example, a credit card status of ERROR
        // together with a corporate prepaid card shows the error layout, not the corporate one.
        when {
            isCreditCardStatusError() -> {
                creditCardView.showErrorLayout()
            }
            // Either the credit card status or the prepaid card status being CORPORATE_USER is
            // enough.
            isCorporateUser() -> {
                creditCardView.showCorporateLayout()
            }
            else -> {
                when (creditCardStatus) {
                    CreditCardStatus.IN_USE -> {
                        // Gold cards get their own in-use layout; both in-use layouts receive the
                        // full walletInfo.
                        if (walletInfo.isGoldCard()) {
                            creditCardView.showInUseGoldCardLayout(walletInfo)
                        } else {
                            creditCardView.showInUseLayout(walletInfo)
                        }
                    }
                    // Both no-hold variants share one layout.
                    CreditCardStatus.NO_HOLD, CreditCardStatus.NO_HOLD_NEGATIVE -> {
                        creditCardView.showNoHoldLayout()
                    }
                    CreditCardStatus.APPLY -> {
                        creditCardView.showApplyLayout()
                    }
                    CreditCardStatus.CS_INQUIRY -> {
                        creditCardView.showCSInquiryLayout()
                    }
                    CreditCardStatus.AU_ID_CANCELLATION -> {
                        creditCardView.showAuIdCancellationLayout()
                    }
                    CreditCardStatus.NOT_APPLY -> {
                        creditCardView.showNotApplyLayout()
                    }
                    else -> {
                        // 未実装のステータス
                        LogUtil.d("クレジットカード表示判定: 未実装のステータスです.　CreditCardStatus=${creditCardStatus.name}")
                    }
                }
            }
        }
    }

    /**
     * クレジットカード状態異常時判定.
     */
    private fun isCreditCardStatusError(): Boolean {
        // RESPONSE_LIMIT is treated the same as ERROR, so it also leads to the error layout.
        return when (creditCardStatus) {
            CreditCardStatus.RESPONSE_LIMIT,
            CreditCardStatus.ERROR -> true
            else -> false
        }
    }

    /**
     * 法人ユーザ判定.
     */
    private fun isCorporateUser(): Boolean {
        // A non-corporate credit card status still counts as corporate here when the prepaid card
        // status is CORPORATE_USER.
        return creditCardStatus == CreditCardStatus.CORPORATE_USER
                || walletInfo.prepaid.prepaidCardStatus == PrepaidCardStatus.CORPORATE_USER
    }
}
