/*
 * Decides what the EasyPay section shows. onUpdateView shows the error layout when wallet data is
 * missing or has an error. Otherwise update draws the graph and picks one layout by a fixed order
 * of checks: corporate, not agreed, EasyPay error, chargeable, no prepaid card, cannot charge. It
 * then asks the repository for sokyuu data and shows or hides that area. start prefetches sokyuu
 * data and shows the default graph only on its first call.
 */
package jp.bravovel.wallet.presentation.home.service

import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.data.repository.SokyuuInfoRepository
import jp.bravovel.wallet.data.source.SokyuuInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.EasyPayChargeable
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.Sokyuu
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayAgreement
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.presentation.util.PrepaidCardStatusValidator
import jp.bravovel.wallet.util.WalletLogger

class EasyPayPresenter(
    private val easyPayAreaView: EasyPayContract.View,
    private val sokyuuInfoRepository: SokyuuInfoRepository
) : EasyPayContract.Presenter {

    /**
     * Latest sokyuu result from either repository fetch; null when the repository returns none.
     */
    private var sokyuu: Sokyuu? = null
    /**
     * Lets start show the default graph only the first time; later starts leave the graph that
     * update last set.
     */
    private var firstLoad = true

    init {
        easyPayAreaView.presenter = this
    }

    override fun start() {
        loadSokyuu()
        if (firstLoad) {
            easyPayAreaView.showDefaultGraph()
            firstLoad = false
        }
    }

    override fun stop() {
    }

    override fun onUpdateView(easyPayInfo: EasyPayInfo, walletInfo: WalletInfo?) {
        // Null wallet data is treated the same as a result error. In both cases the sokyuu area is
        // hidden without querying the repository.
        if (walletInfo == null || walletInfo.hasResultError()) {
            easyPayAreaView.showErrorLayout()
            easyPayAreaView.hideSokyuuArea()
            return
        }
        update(walletInfo.prepaid.prepaidCardStatus, easyPayInfo)
    }

    override fun sendSokyuuGaCxaDispLog() {
        // Fetches afresh instead of reading the sokyuu field. The display is logged only when
        // needToShowSokyuu is true; isViewSokyuuArea is not consulted.
        sokyuuInfoRepository.getEasyPaySokyuu(object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
            override fun onFinish(result: Sokyuu?) {
                if (result != null && result.needToShowSokyuu()) {
                    WalletLogger.sendGaCxaDispLog(result.sokyuuTextScreenName)
                }
            }
        })
    }

    private fun update(prepaidCardStatus: PrepaidCardStatus, easyPayInfo: EasyPayInfo) {

        // Runs before the graph and layout updates on every path that reaches update.
        easyPayAreaView.setAppearanceBeforeLayout()

        val easyPayUserInfo = easyPayInfo.userInfo

        // With no userInfo the graph falls back to the default. Otherwise it gets allTotalAmt,
        // availableAmt and limitAmt.
        easyPayUserInfo?.let {
            easyPayAreaView.setGraphData(it.allTotalAmt,
                it.availableAmt, it.limitAmt)
        } ?: easyPayAreaView.showDefaultGraph()

        // The first true check wins. A corporate prepaid user who has not agreed sees the
        // corporate layout. An agreed user with an EasyPay error sees the error layout before
        // chargeability is checked.
        when {
            PrepaidCardStatusValidator.isCorporation(prepaidCardStatus) -> {
                easyPayAreaView.showCorporateUserLayout()
            }
            isNotAcceptUser(easyPayInfo.agreement) -> {
                easyPayAreaView.showNotAcceptLayout()
            }
            isError(easyPayInfo) -> {
                easyPayAreaView.showErrorLayout()
            }
            // Needs an IN_USE or USE_RESTRICTION prepaid card and an empty disable reason; the
            // chargeable balance is shown as well.
            isOk(prepaidCardStatus, easyPayInfo.chargeable) -> {
                easyPayAreaView.showNormalLayout(
                    easyPayInfo.userInfo.allTotalAmt.toStringWithComma(),
                    easyPayInfo.userInfo.availableAmt.toStringWithComma(),
                    easyPayInfo.chargeable.chargeUseAbleBalAmt.toStringWithComma()
                )
            }
            // Reached only when isOk was false, which always holds for NO_HOLD because isOk
            // requires IN_USE or USE_RESTRICTION.
            isNotPrepaidOwenUser(prepaidCardStatus) -> {
                easyPayAreaView.showNotHavePrepaidLayout(
                    easyPayInfo.userInfo.allTotalAmt.toStringWithComma(),
                    easyPayInfo.userInfo.availableAmt.toStringWithComma()
                )
            }
            else -> {
                // Covers what is left. That is an IN_USE or USE_RESTRICTION card with a non-empty
                // disable reason, or any other prepaid status except NO_HOLD. The reason and
                // status are passed on to the view.
                easyPayAreaView.showCannotChargeLayout(
                    easyPayInfo.userInfo.allTotalAmt.toStringWithComma(),
                    easyPayInfo.userInfo.availableAmt.toStringWithComma(),
                    easyPayInfo.chargeable.chargeUseDisableReason,
                    prepaidCardStatus)
            }
        }

        // Runs after the layout is chosen, with the same status and EasyPay data, so the sokyuu
        // decision can use the same checks.
        updateSokyuuArea(prepaidCardStatus, easyPayInfo)
    }

    /**
     * 送客情報の取得.
     */
    private fun loadSokyuu() {
        sokyuuInfoRepository.getEasyPaySokyuu(object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
            override fun onFinish(result: Sokyuu?) {
                sokyuu = result
            }
        })
    }

    /**
     * 送客エリア更新.
     */
    private fun updateSokyuuArea(prepaidCardStatus: PrepaidCardStatus, easyPayInfo: EasyPayInfo) {
        sokyuuInfoRepository.getEasyPaySokyuu(object : SokyuuInfoDataSource.SokyuuInfoCallback<Sokyuu?> {
            override fun onFinish(result: Sokyuu?) {
                sokyuu = result
                sokyuu?.apply {
                    // The area is shown only when the result is non-null, needToShowSokyuu is true
                    // and isViewSokyuuArea agrees. A null result hides it through the elvis
                    // branch.
                    if (needToShowSokyuu() && isViewSokyuuArea(prepaidCardStatus, easyPayInfo)) {
                        easyPayAreaView.showSokyuuArea(this)
                    } else {
                        easyPayAreaView.hideSokyuuArea()
                    }
                } ?: easyPayAreaView.hideSokyuuArea()
            }
        })
    }

    /**
     * Every branch, including else, returns true. The outcome therefore rests on needToShowSokyuu
     * alone, even though the checks follow the layout order used in update.
     */
    private fun isViewSokyuuArea(prepaidCardStatus: PrepaidCardStatus, easyPayInfo: EasyPayInfo): Boolean {
        return when {
            PrepaidCardStatusValidator.isCorporation(prepaidCardStatus) -> true
            isNotAcceptUser(easyPayInfo.agreement) -> true
            isError(easyPayInfo) -> true
            isOk(prepaidCardStatus, easyPayInfo.chargeable) -> true
            isNotPrepaidOwenUser(prepaidCardStatus) -> true
            else -> true
        }
    }

    private fun isError(easyPayInfo: EasyPayInfo): Boolean {
        return easyPayInfo.isError()
    }

    /**
     * A null agreement counts as accepted, so the chain moves on to the error check.
     */
    private fun isNotAcceptUser(agreement: EasyPayAgreement?): Boolean {
        return agreement?.isNotAcceptUser() ?: false
    }

    /**
     * IN_USE with an empty disable reason gives true, and USE_RESTRICTION with a non-empty reason
     * gives false. NO_HOLD always gives false.
     */
    fun isOk(prepaidCardStatus: PrepaidCardStatus, easyPayChargeable: EasyPayChargeable): Boolean {
        return (prepaidCardStatus == PrepaidCardStatus.IN_USE
                || prepaidCardStatus == PrepaidCardStatus.USE_RESTRICTION)
                && easyPayChargeable.chargeUseDisableReason.isEmpty()
    }

    /**
     * Only NO_HOLD counts. Other statuses that fail isOk fall through to the cannot-charge layout.
     */
    fun isNotPrepaidOwenUser(prepaidCardStatus: PrepaidCardStatus): Boolean {
        return prepaidCardStatus == PrepaidCardStatus.NO_HOLD
    }
}
