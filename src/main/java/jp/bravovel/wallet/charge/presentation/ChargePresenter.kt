/*
 * Backs the prepaid charge screen by loading wallet and point data, routing tapped scheme URLs to
 * view actions, and opening redirect pages built with RedirectInfo. Work runs in this presenter's
 * own coroutine scope, which uses Dispatchers.Default and one parent Job. The flow is: start loads
 * wallet info, then fills the view, then loads points, then starts URL loading on the main thread.
 * Link openers add credit card or smart loan status before starting the web view. onFinish cancels
 * every coroutine started here, so it should be the last call.
 */
package jp.bravovel.wallet.charge.presentation

import android.app.Activity
import android.app.Application

import jp.bravovel.wallet.common.WalletConstants
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.OPOHelper
import jp.bravovel.wallet.data.repository.CreditCardInfoRepository
import jp.bravovel.wallet.data.repository.EasyPayInfoRepository
import jp.bravovel.wallet.data.repository.PointConvertYenInfoRepository
import jp.bravovel.wallet.data.repository.SmartLoanInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.enums.ChargeBankType
import jp.bravovel.wallet.enums.ChargeCustomDimensionJbankStatus
import jp.bravovel.wallet.enums.ChargeCustomDimensionUserStatus
import jp.bravovel.wallet.enums.ChargeSchemeType
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.RedirectInfo
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.util.WalletLogger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 電子マネーチャージ画面 presenter
 */
class ChargePresenter(
    private val creditCardInfoRepository: CreditCardInfoRepository,
    private val smartLoanInfoRepository: SmartLoanInfoRepository,
    private val walletInfoRepository: WalletInfoRepository,
    private val easyPayInfoRepository: EasyPayInfoRepository,
    private val pointConvertYenRepository: PointConvertYenInfoRepository,
    internal val chargeView: ChargeContract.View,
): ChargeContract.Presenter, CoroutineScope {

    init {
        // Kotlin runs initializers in textual order, so job and coroutineContext below are
        // assigned only after the view already holds this presenter.
        chargeView.presenter = this
    }

    private val job = Job()
    /**
     * launch calls with no dispatcher run on Default as children of job, so cancelling job in
     * onFinish cancels them all.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + job

    /**
     * onStart
     *  ページ開始
     */
    override fun start() {
        onLoad()
    }

    /**
     * onStop
     *  ページ離脱
     *  cancelのみ実行する
     */
    override fun stop() {
        onCancel()
    }

    override fun onLoad() {
        // Showing the indicator is posted to Main and not awaited, so loadWalletInfo starts on the
        // calling thread at once.
        launch(Dispatchers.Main) {
            chargeView.setProgressIndicator(true)
        }
        loadWalletInfo()
    }

    override fun onCancel() {
        cancelPointConvertYenInfo()
        cancelEasyPayInfo()
    }

    override fun onFinish() {
        job.cancel()
    }

    override fun handleUrl(
        url: String?,
        targetUrl: String
    ): Boolean {
        // Returns true only when a scheme matched and the view was told. Prefixes are tested in
        // this order and the first match wins.
        if (url == null) return false

        when {
            url.startsWith(ChargeSchemeType.SMART_LOAN.schemeUrl) -> {
                chargeView.onClickSmartLoan(targetUrl)
            }
            url.startsWith(ChargeSchemeType.AU_PAY_CARD.schemeUrl) -> {
                chargeView.onClickAuPayCard(targetUrl)
            }
            url.startsWith(ChargeSchemeType.LAWSON_BANK.schemeUrl) -> {
                // Example: a URL starting with the LAWSON_BANK scheme triggers the ATM transition
                // with ChargeBankType.LAWSON.type, and the method returns true.
                chargeView.onTransitionAtmCharge(ChargeBankType.LAWSON.type)
            }
            url.startsWith(ChargeSchemeType.SEVEN_BANK.schemeUrl) -> {
                chargeView.onTransitionAtmCharge(ChargeBankType.SEVEN.type)
            }
            url.startsWith(ChargeSchemeType.POSA.schemeUrl) -> {
                chargeView.onClickPosaCard()
            }
            url.startsWith(ChargeSchemeType.WEB_VIEW.schemeUrl) -> {
                chargeView.onClickOther(targetUrl)
            }
            url.startsWith(ChargeSchemeType.BROWSER.schemeUrl) -> {
                chargeView.onClickBrowserLink(targetUrl)
            }
            else -> return false
        }

        return true
    }

    override fun sendOPOStatus(activity: Activity) {
        launch {
            OPOHelper.sendOpoStatus(activity)
        }
    }

    override fun cancelOPOStatus(applicationContext: Application) {
        // OPO 送信キャンセル
        launch {
            // The three cancellations run one after another in a single Default coroutine. The
            // caller does not wait for them.
            OPOHelper.cancelAppPermissionOpoInfo(applicationContext)
            OPOHelper.cancelOpoPushResultReportInfo(applicationContext)
            OPOHelper.cancelOpoClickThroughReportInfo(applicationContext)
        }
    }

    override fun loadSmartLoanInfo(): SmartLoanContractStatusCode? {
        // runBlocking holds the calling thread until the repository answers, so openSmartLoanLink
        // calls this from Default rather than Main.
        return runBlocking {
            val result = smartLoanInfoRepository.getSmartLoanInfo()
            if (result is Result.Success) {
                SmartLoanContractStatusCode.valueOfCode(result.data.smartloanif?.smartloanCntrctStatCd)
            } else {
                // Any non-success result gives null, which is then passed as the smart loan status
                // to RedirectInfo.
                null
            }
        }
    }

    override fun loadWalletInfo() {
        walletInfoRepository.getWalletInfo(
            callback = object: WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
                override fun onFinish(result: WalletInfo) {
                    // On an error result, only the error layout is set. Point loading and URL
                    // loading are skipped.
                    if (result.hasResultError()) {
                        return chargeView.setLayoutOnReceivedError()
                    }
                    launch {
                        // This runs in a Default-dispatched coroutine. The order is content, then
                        // points (blocking this worker thread), then URL loading switched to Main.
                        chargeView.updateContentView(
                            result
                        )
                        loadPointConvertYenInfo()
                        startLoadingUrl()
                    }
                }
            }
        )
    }

    override fun openAuPayCardLink(targetUrl: String, walletInfo: WalletInfo) {
        launch(Dispatchers.Main) {
            chargeView.setProgressIndicator(true)
            // Suspends while loadCreditCardInfo works on Default. A failed fetch yields null, so
            // both card fields below become null.
            val creditCardInfo = loadCreditCardInfo()
            val userType = walletInfo.userType
            val jbank = walletInfo.jbankInfo.jbankStatus
            val pontaLink = walletInfo.pontaLink
            val creditCardStatus = creditCardInfo?.creditCardStatus
            val contractStatus = creditCardInfo?.creditCardContractStatus
            val url = RedirectInfo(
                userType, creditCardStatus,
                contractStatus, jbank, pontaLink
            ).toRedirectUrl(targetUrl)
            // Sent after the URL is built and before the web view starts, using the same possibly
            // null card info.
            sendAuPayCardGaEvent(creditCardInfo, walletInfo)
            chargeView.startWebViewActivity(url)
            chargeView.setProgressIndicator(false)
        }
    }



    override fun openSmartLoanLink(targetUrl: String, walletInfo: WalletInfo) {
        launch(Dispatchers.Main) {
            chargeView.setProgressIndicator(true)
            val userType = walletInfo.userType
            val jbank = walletInfo.jbankInfo.jbankStatus
            val pontaLink = walletInfo.pontaLink
            // The blocking smart loan call is moved off Main, so only this coroutine waits for it.
            val smartLoanInfo = withContext(Dispatchers.Default) { loadSmartLoanInfo() }
            // No card status is sent for this link. The smart loan status goes in as the sixth
            // argument.
            val url = RedirectInfo(userType, null, null, jbank, pontaLink, smartLoanInfo)
                .toRedirectUrl(targetUrl)
            chargeView.startWebViewActivity(url)
            chargeView.setProgressIndicator(false)
        }
    }

    /**
     * Runs synchronously on the caller's thread with no coroutine, so the indicator is shown and
     * hidden within this one call.
     */
    override fun openOtherLink(targetUrl: String, walletInfo: WalletInfo) {
        // ここで、遷移時の共通処理
        chargeView.setProgressIndicator(true)
        val userType = walletInfo.userType
        val jbank = walletInfo.jbankInfo.jbankStatus
        val pontaLink = walletInfo.pontaLink

        val url = RedirectInfo(
            userType, null, null, jbank,
            pontaLink
        ).toRedirectUrl(targetUrl)
        chargeView.startWebViewActivity(url)
        chargeView.setProgressIndicator(false)
    }

    internal fun loadPointConvertYenInfo() {
        runBlocking {
            val result = pointConvertYenRepository.getPointConvertYen()
            if (result is Result.Success) {
                chargeView.updateChargePoint(
                    result.data
                )
            } else {
                // On failure the view is updated with no argument instead of point data.
                chargeView.updateChargePoint()
            }
        }
    }

    internal suspend fun startLoadingUrl() = withContext(Dispatchers.Main) {
        chargeView.startLoadingUrl()
    }

    internal suspend fun loadCreditCardInfo(): WalletInfo? = withContext(Dispatchers.Default) {
        // Asks for both credit and user data. Only a Success result is returned, and anything else
        // becomes null.
        val param = GetTopScreenDataParam.Builder()
            .setCreditFlg(true)
            .setUserFlg(true)
            .build()

        val result = creditCardInfoRepository.getCreditCardInfo(param)
        if (result is Result.Success) result.data else null
    }

    /**
     * キャンセル
     */
    private fun cancelEasyPayInfo() {
        // Fire-and-forget on Default. After onFinish has cancelled job, this coroutine is
        // cancelled before it starts, so the repository cancel does not run.
        launch { easyPayInfoRepository.cancel() }
    }

    /**
     * ポイントを円に変換 キャンセル
     */
    private fun cancelPointConvertYenInfo() {
        launch { pointConvertYenRepository.cancel() }
    }

    /**
     * au PAYカードボタンのGAイベント
     */
    private fun sendAuPayCardGaEvent(creditInfo: WalletInfo?, walletInfo: WalletInfo){
        // No event is sent when userType is null.
        walletInfo.userType
            ?.let { userType ->
                val action = if (creditInfo != null) {
                    // Action mapping: IN_USE gives the same charge action for every user type.
                    // NO_HOLD and NO_HOLD_NEGATIVE give a per-user apply action, for example
                    // OPEN_USER gives APPLY_OPEN. NOT_APPLY gives the recommend action, and any
                    // other status gives OTHER.
                    when (creditInfo.creditCardStatus) {
                        CreditCardStatus.IN_USE ->
                            // 利用中
                            when (userType) {
                                UserType.AU_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_CHARGE
                                UserType.OPEN_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_CHARGE
                                UserType.UQ_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_CHARGE
                            }
                        CreditCardStatus.NO_HOLD, CreditCardStatus.NO_HOLD_NEGATIVE ->
                            // 未保持
                            when (userType) {
                                UserType.AU_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_APPLY_AU
                                UserType.OPEN_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_APPLY_OPEN
                                UserType.UQ_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_APPLY_UQ
                            }
                        CreditCardStatus.NOT_APPLY ->
                            // 未契約
                            GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_OTHER_CHARGE_RECOMMEND
                        else ->
                            // その他保持
                            GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_OTHER
                    }
                } else {
                    // エラー
                    when (userType) {
                        // A null card result (failed fetch) always maps to the ERROR action,
                        // whatever the user type.
                        UserType.AU_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_ERROR
                        UserType.OPEN_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_ERROR
                        UserType.UQ_USER -> GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_ERROR
                    }
                }
                WalletLogger.sendGaCxaCategoryActionLogWithCustomDimension(
                    GaFbConstants.Category.CHARGE_CLICK.categoryName,
                    action.actionName,
                    null,
                    walletInfo.getJbankCooperationType()?.let {
                        // Custom dimensions are sent only when a jbank cooperation type exists.
                        // Otherwise null is passed and the event is logged without them.
                        mapOf(
                            WalletConstants.CUSTOM_DIMENSION_KEY_CHARGE_USER_STATUS to ChargeCustomDimensionUserStatus.getByStatus(userType),
                            WalletConstants.CUSTOM_DIMENSION_KEY_CHARGE_JBANK_STATUS to ChargeCustomDimensionJbankStatus.getByStatus(it.type)
                        )
                    }
                )
            }

    }

}
