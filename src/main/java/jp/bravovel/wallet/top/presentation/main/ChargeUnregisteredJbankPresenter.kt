/*
 * Drives the charge screen's view from several repositories. Start turns progress on and fetches
 * wallet info. That callback then fetches charge points, which turns progress off. The easy-pay
 * amount and smart-loan status are fetched only when asked for. All launches share one job, so
 * onFinish stops any still pending.
 */
package jp.bravovel.wallet.top.presentation.main

import android.app.Activity
import android.app.Application

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.core.util.OPOHelper
import jp.bravovel.wallet.data.repository.EasyPayInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.top.data.repository.PointConvertYenInfoRepository
import jp.bravovel.wallet.top.data.repository.SmartLoanInfoRepository
import jp.bravovel.wallet.top.remote.api.model.SmartLoanContractStatusCode

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ChargeUnregisteredJbankPresenter(
    private val walletInfoRepository: WalletInfoRepository,
    private val easyPayInfoRepository: EasyPayInfoRepository,
    private val pointConvertYenRepository: PointConvertYenInfoRepository,
    private val smartLoanInfoRepository: SmartLoanInfoRepository,
    private val chargeUnregisteredJbankView: ChargeUnregisteredJbankContract.View) : ChargeUnregisteredJbankContract.Presenter, CoroutineScope {

    init {
        // Registers with the view during construction, so the view holds its presenter before
        // start is called.
        chargeUnregisteredJbankView.setPresenter(this)
    }

    /**
     * Parent of every coroutine launched here; after onFinish cancels it, later launches do not
     * run.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    override fun onLoad() {
        // Only loadPointConvertYenInfo turns this off, after the wallet callback; if that callback
        // never fires, progress stays shown.
        chargeUnregisteredJbankView.setProgressIndicator(true)
        loadWalletInfo()
    }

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
        // Runs on the main dispatcher because it touches the view.
        launch(Dispatchers.Main) {
            chargeUnregisteredJbankView.setProgressIndicator(true)
            val result = easyPayInfoRepository.getEasyPayInfo(EasyPayInfoRepository.EasyPayType.EASY_PAY_TYPE_CHARGEABLE)
            if (result is Result.Success) {
                chargeUnregisteredJbankView.updateEasyPayPossibleAmount(result.data)
            }
            // Progress is hidden on both success and failure; a failed fetch leaves the shown
            // amount unchanged.
            chargeUnregisteredJbankView.setProgressIndicator(false)
        }
    }

    override fun loadSmartLoanInfo(): SmartLoanContractStatusCode? {
        // Blocks the calling thread until the fetch finishes, so the status can be returned
        // directly.
        return runBlocking {
            val smartLoanResult = smartLoanInfoRepository.getSmartLoanInfo()
            // Any result other than Success yields null.
            return@runBlocking if (smartLoanResult is Result.Success) {
                SmartLoanContractStatusCode.valueOfCode(smartLoanResult.data.smartloanif?.smartloanCntrctStatCd)
            } else {
                null
            }
        }
    }

    /**
     * AU Wallet情報取得
     */
    override fun loadWalletInfo() {
        // Completing this call starts loadPointConvertYenInfo, which is what chains the wallet and
        // point loads.
        walletInfoRepository.getWalletInfo(callback = object : WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
            override fun onFinish(result: WalletInfo) {
                chargeUnregisteredJbankView.updateContentView(result)

                loadPointConvertYenInfo()
            }
        })
    }

    /**
     * EasyPay情報のキャンセル
     */
    private fun cancelEasyPayInfo() {
        launch {
            easyPayInfoRepository.cancel()
        }
    }

    /**
     * チャージ可能ポイント取得
     */
    private fun loadPointConvertYenInfo() {
        // Blocks whichever thread delivered the wallet callback until the point fetch ends.
        runBlocking {
            val result = pointConvertYenRepository.getPointConvertYen()
            if (result is Result.Success) {
                chargeUnregisteredJbankView.updateChargePoint(result.data)
            } else {
                // Failure still updates the view, through the variant that takes no data.
                chargeUnregisteredJbankView.updateChargePoint()
            }
            chargeUnregisteredJbankView.setProgressIndicator(false)
        }
    }

    /**
     * チャージ可能ポイント取得のキャンセル
     */
    private fun cancelPointConvertYenInfo() {
        launch {
            // Launched, so onCancel returns before either cancel has run.
            pointConvertYenRepository.cancel()
        }
    }

}
