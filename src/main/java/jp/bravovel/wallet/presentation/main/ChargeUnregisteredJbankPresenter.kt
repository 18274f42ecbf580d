/*
 * Presenter for the charge screen that attaches itself to its view, loads wallet info through a
 * callback and then point-to-yen info, and shows a progress indicator while that chain runs.
 * Launched coroutines default to Dispatchers.Default under one shared Job, so onFinish cancels
 * them all. Work that touches the view is launched on Dispatchers.Main. The smart loan and point
 * loads use runBlocking and hold the calling thread until their repository answers.
 */
package jp.bravovel.wallet.presentation.main

import android.app.Activity
import android.app.Application
import jp.bravovel.wallet.core.util.OPOHelper
import jp.bravovel.wallet.data.repository.CreditCardInfoRepository
import jp.bravovel.wallet.data.repository.EasyPayInfoRepository
import jp.bravovel.wallet.data.repository.PointConvertYenInfoRepository
import jp.bravovel.wallet.data.repository.SmartLoanInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Concrete implementation to handle loading and displaying data from the charge_unregistered_jbank
 */
class ChargeUnregisteredJbankPresenter(
    private val walletInfoRepository: WalletInfoRepository,
    private val easyPayInfoRepository: EasyPayInfoRepository,
    private val pointConvertYenRepository: PointConvertYenInfoRepository,
    private val creditCardInfoRepository: CreditCardInfoRepository,
    private val smartLoanInfoRepository: SmartLoanInfoRepository,
    private val chargeUnregisteredJbankView: ChargeUnregisteredJbankContract.View
) : ChargeUnregisteredJbankContract.Presenter, CoroutineScope {
    /**
     * Parent of every coroutine launched here; once onFinish cancels it, later launch calls in
     * this scope start already cancelled.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // Gives the view its back-reference, so the view can call into this presenter as soon as
        // it is constructed.
        this.chargeUnregisteredJbankView.presenter = this
    }

    override fun start() = onLoad()

    override fun stop() = onCancel()

    /**
     * The indicator turned on here is turned off at the end of loadPointConvertYenInfo, after the
     * wallet callback chain completes.
     */
    override fun onLoad() {
        this.chargeUnregisteredJbankView.setProgressIndicator(true)

        loadWalletInfo()
    }

    /**
     * Only asks the repositories to cancel their requests; the job stays active, so start can load
     * again afterwards.
     */
    override fun onCancel() {
        cancelPointConvertYenInfo()
        cancelEasyPayInfo()
    }

    override fun onFinish() {
        job.cancel()
    }

    override fun sendOPOStatus(activity: Activity) {
        launch {
            OPOHelper.sendOpoStatus(activity)
        }
    }

    override fun cancelOPOStatus(applicationContext: Application) {
        launch {
            OPOHelper.cancelAppPermissionOpoInfo(applicationContext)
            OPOHelper.cancelOpoPushResultReportInfo(applicationContext)
            OPOHelper.cancelOpoClickThroughReportInfo(applicationContext)
        }
    }

    override fun loadEasyPayInfo() {
        // Runs on the main dispatcher because every step updates the view; on a failed response
        // the amount is left as it was, but the indicator is still hidden.
        launch(Dispatchers.Main) {
            chargeUnregisteredJbankView.setProgressIndicator(true)
            val response = easyPayInfoRepository.getEasyPayInfo(
                    EasyPayInfoRepository.EasyPayType.EASY_PAY_TYPE_CHARGEABLE)
            if (response is Result.Success) {
                chargeUnregisteredJbankView.updateEasyPayPossibleAmount(response.data)
            }
            chargeUnregisteredJbankView.setProgressIndicator(false)
        }
    }

    override fun openAuPayCardLink(userType: UserType) {
        // The indicator is switched on synchronously on the caller's thread, before the coroutine
        // starts; loadCreditCardInfo then does its work on Default and resumes here on Main.
        chargeUnregisteredJbankView.setProgressIndicator(true)
        launch(Dispatchers.Main) {
            chargeUnregisteredJbankView.startAuPayCardWebViewActivity(
                    userType, loadCreditCardInfo())
            chargeUnregisteredJbankView.setProgressIndicator(false)
        }
    }

    override fun loadSmartLoanInfo(): SmartLoanContractStatusCode? {
        // Blocks the calling thread until the repository responds; any non-success result gives
        // null.
        return runBlocking {
            when (val response = smartLoanInfoRepository.getSmartLoanInfo()) {
                is Result.Success -> {
                    // The let block receives the status code, or null when smartloanif or its code
                    // is absent, and valueOfCode's result is returned from runBlocking.
                    response.data.smartloanif?.smartloanCntrctStatCd.let {
                        return@runBlocking SmartLoanContractStatusCode.valueOfCode(it)
                    }
                    null
                }
                else -> null
            }
        }
    }

    override fun loadWalletInfo() {
        // The callback shows the wallet content first and only then starts the point load, which
        // fixes the order of the two view updates.
        walletInfoRepository.getWalletInfo(callback = object : WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
            override fun onFinish(result: WalletInfo) {
                chargeUnregisteredJbankView.updateContentView(result)
                loadPointConvertYenInfo()
            }
        })
    }

    private fun cancelEasyPayInfo() {
        launch {
            easyPayInfoRepository.cancel()
        }
    }

    private fun loadPointConvertYenInfo() {
        // Runs on whatever thread delivers the wallet callback and blocks it until the point
        // response arrives; a failure calls updateChargePoint with no argument.
        runBlocking {
            val response = pointConvertYenRepository.getPointConvertYen()
            if (response is Result.Success) {
                chargeUnregisteredJbankView.updateChargePoint(response.data)
            } else {
                chargeUnregisteredJbankView.updateChargePoint()
            }
        }
        chargeUnregisteredJbankView.setProgressIndicator(false)
    }

    private fun cancelPointConvertYenInfo() {
        // Cancellation is launched in the shared scope, so after onFinish it is not carried out.
        launch {
            pointConvertYenRepository.cancel()
        }
    }

    /**
     * Load creditCardInfo
     *
     * @return Credit Card Info
     */
    internal suspend fun loadCreditCardInfo(): WalletInfo? {
        // Requests credit and user data through the builder flags; any non-success result becomes
        // null, which is passed unchanged to the web view start.
        return withContext(Dispatchers.Default) {
            val param = GetTopScreenDataParam.Builder()
                    .setCreditFlg(true)
                    .setUserFlg(true)
                    .build()

            when (val response = creditCardInfoRepository.getCreditCardInfo(param)) {
                is Result.Success -> response.data
                else -> null
            }
        }
    }
}
