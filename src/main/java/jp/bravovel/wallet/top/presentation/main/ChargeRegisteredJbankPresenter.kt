/*
 * Drives a screen's loading sequence. On start it shows a progress indicator and fetches
 * top-screen data with the prepaid, JBank and static flags set. Only when that succeeds and the
 * view accepts the result code does it fetch the point-to-yen figure and then wallet info;
 * whichever branch runs hides the indicator at its end. Coroutines share one job over the Default
 * dispatcher and switch to Main for view work. The easy-pay amount loads separately on request,
 * stop cancels the point and easy-pay requests, and onFinish cancels the job.
 */
package jp.bravovel.wallet.top.presentation.main

import android.app.Activity
import android.app.Application

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.core.util.OPOHelper
import jp.bravovel.wallet.data.repository.EasyPayInfoRepository
import jp.bravovel.wallet.data.repository.TopScreenInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.RequestParameter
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

/**
 * プレゼンター
 */
class ChargeRegisteredJbankPresenter(
    private val topScreenInfoRepository: TopScreenInfoRepository,
    private val smartLoanInfoRepository: SmartLoanInfoRepository,
    private val walletInfoRepository: WalletInfoRepository,
    private val easyPayInfoRepository: EasyPayInfoRepository,
    private val pointConvertYenRepository: PointConvertYenInfoRepository,
    private val chargeRegisteredJbankView: ChargeRegisteredJbankContract.View
) : ChargeRegisteredJbankContract.Presenter, CoroutineScope {
    /**
     * Every coroutine launched here is a child of this job, so cancelling it stops them together,
     * and after cancellation later launch calls never run their blocks.
     */
    private val job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // Registers with the view during construction, so the view can call back as soon as the
        // presenter exists.
        chargeRegisteredJbankView.setPresenter(this)
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    override fun onLoad() {
        chargeRegisteredJbankView.setProgressIndicator(true)
        loadTopScreenInfo()
    }

    override fun onCancel() {
        // Each cancel runs in its own launched coroutine, so this returns before the repositories
        // have actually cancelled.
        cancelPointConvertYenInfo()
        cancelEasyPayInfo()
    }

    override fun onFinish() {
        job.cancel()
    }

    override fun sendOPOStatus(activity: Activity) {
        // Runs on the Default dispatcher through coroutineContext, so the helper call stays off
        // the main thread.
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

    /**
     * あと〇円チャージ可能の文言を取得する
     */
    override fun loadEasyPayInfo() {
        // Main is used because the view is touched both before and after the suspending call.
        launch(Dispatchers.Main) {
            chargeRegisteredJbankView.setProgressIndicator(true)
            val successResult = easyPayInfoRepository.getEasyPayInfo(
                EasyPayInfoRepository.EasyPayType.EASY_PAY_TYPE_CHARGEABLE
            )
            // A failed result leaves the shown amount unchanged, but the indicator is still
            // cleared below.
            if (successResult is Result.Success) {
                chargeRegisteredJbankView.updateEasyPayPossibleAmount(successResult.data)
            }
            chargeRegisteredJbankView.setProgressIndicator(false)
        }
    }

    private fun cancelEasyPayInfo() {
        launch {
            easyPayInfoRepository.cancel()
        }
    }

    /**
     * ウォレットに使える〇円の文言を取得する
     */
    private fun loadPointConvertYenInfo() {
        launch(Dispatchers.Main) {
            val successResult = pointConvertYenRepository.getPointConvertYen()
            if (successResult is Result.Success) {
                chargeRegisteredJbankView.updateChargePoint(successResult.data)
            } else {
                // On failure the no-argument overload is called instead. The wallet info load
                // follows in either case.
                chargeRegisteredJbankView.updateChargePoint()
            }
            loadWalletInfo()
        }
    }

    private fun cancelPointConvertYenInfo() {
        launch {
            pointConvertYenRepository.cancel()
        }
    }

    /**
     * トップ画面フラグを取得する。
     */
    private fun loadTopScreenInfo() {
        launch {
            val param = GetTopScreenDataParam.Builder()
                .setPrepaidFlg(true)
                .setJBankFlg(true)
                .setStaticFlg(true)
                .build()
            val successResult =
                topScreenInfoRepository.getTopScreenInfo(param as RequestParameter)
            // Both conditions must hold. Otherwise the chain stops here and only the indicator is
            // hidden, which needs Main because this block runs on Default.
            if (successResult is Result.Success && chargeRegisteredJbankView.isVTKTEnabled(successResult.data.resultCode)) {
                // Called from the Default coroutine; the method launches its own Main coroutine
                // for the view updates.
                loadPointConvertYenInfo()
            } else {
                launch(Dispatchers.Main) {
                    chargeRegisteredJbankView.setProgressIndicator(false)
                }
            }
        }
    }

    private fun cancelTopScreenInfo() {
        launch {
            topScreenInfoRepository.cancel()
        }
    }

    /**
     * ウォレットの情報を取得する
     */
    private fun loadWalletInfo() {
        // Callback-based rather than suspending, so the indicator set in onLoad is hidden only
        // once onFinish fires.
        walletInfoRepository.getWalletInfo(callback = object :
            WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
            override fun onFinish(result: WalletInfo) {
                updateViews(result)
                chargeRegisteredJbankView.setProgressIndicator(false)
            }
        })
    }

    /**
     * スマートローンの契約状態を取得する
     */
    override fun loadSmartLoanInfo(): SmartLoanContractStatusCode? = runBlocking {

        // runBlocking makes the caller's thread wait for the repository; a failed result yields
        // null.
        val successResult =
            smartLoanInfoRepository.getSmartLoanInfo()
        if (successResult is Result.Success) {
            SmartLoanContractStatusCode.valueOfCode(successResult.data.smartloanif?.smartloanCntrctStatCd)
        } else {
            null
        }
    }

    /**
     * Viewを更新する
     */
    private fun updateViews(result: WalletInfo) {
        // All three updates receive the same WalletInfo instance.
        chargeRegisteredJbankView.updateJbankBalance(result)
        chargeRegisteredJbankView.updateContentView(result)
        chargeRegisteredJbankView.updateBalance(result)
    }
}
