/*
 * Drives a wallet screen through a chain of loads. On load it shows a progress indicator and
 * fetches top-screen data off the main thread. If that succeeds and the view accepts the result
 * code, it fetches point-to-yen conversion on the main thread, then requests wallet info through a
 * callback that fills the view and hides the indicator. Coroutines started with launch belong to
 * one shared Job, so onFinish stops every pending step. Other entry points load easy-pay amounts,
 * credit-card data for a web view and smart loan status, or ask repositories to cancel their
 * requests.
 */
package jp.bravovel.wallet.presentation.main

import android.app.Activity
import android.app.Application

import jp.bravovel.wallet.core.util.OPOHelper
import jp.bravovel.wallet.data.repository.CreditCardInfoRepository
import jp.bravovel.wallet.data.repository.EasyPayInfoRepository
import jp.bravovel.wallet.data.repository.PointConvertYenInfoRepository
import jp.bravovel.wallet.data.repository.SmartLoanInfoRepository
import jp.bravovel.wallet.data.repository.TopScreenInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ChargeRegisteredJbankPresenter(
    private val topScreenInfoRepository: TopScreenInfoRepository,
    private val creditCardInfoRepository: CreditCardInfoRepository,
    private val smartLoanInfoRepository: SmartLoanInfoRepository,
    private val walletInfoRepository: WalletInfoRepository,
    private val easyPayInfoRepository: EasyPayInfoRepository,
    private val pointConvertYenRepository: PointConvertYenInfoRepository,
    private val chargeRegisteredJbankView: ChargeRegisteredJbankContract.View
) : ChargeRegisteredJbankContract.Presenter, CoroutineScope {

    /**
     * Parent of every coroutine started with launch here. Once it is cancelled, later launches
     * from this presenter start already cancelled, so the presenter does no more work after
     * onFinish.
     */
    private val job = Job()

    /**
     * A plain launch runs on the default dispatcher, so each block that touches the view either
     * passes Dispatchers.Main or switches to it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        // Set in init, so the view holds its presenter before start is called.
        chargeRegisteredJbankView.presenter = this
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    /**
     * The indicator shown here is hidden by the wallet callback at the end of the load chain, or
     * when the chain stops early.
     */
    override fun onLoad() {
        chargeRegisteredJbankView.setProgressIndicator(true)
        loadTopScreenInfo()
    }

    /**
     * Each cancel runs in its own coroutine, so this returns before the repositories have been
     * told to cancel.
     */
    override fun onCancel() {
        cancelPointConvertYenInfo()
        cancelEasyPayInfo()
    }

    override fun onFinish() {
        // Cancelling the shared Job also drops main-thread view updates that have not run yet.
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
        // Runs on Main because the view is touched both before and after the suspending fetch. On
        // failure the amount is left as it was, but the indicator is still hidden.
        launch(Dispatchers.Main) {
            chargeRegisteredJbankView.setProgressIndicator(true)
            val possibleAmountResult = easyPayInfoRepository.getEasyPayInfo(EasyPayInfoRepository.EasyPayType.EASY_PAY_TYPE_CHARGEABLE)
            if (possibleAmountResult is Result.Success) {
                chargeRegisteredJbankView.updateEasyPayPossibleAmount(possibleAmountResult.data)
            }
            chargeRegisteredJbankView.setProgressIndicator(false)
        }
    }

    private fun cancelEasyPayInfo() {
        launch {
            easyPayInfoRepository.cancel()
        }
    }

    private fun loadPointConvertYenInfo() {
        // Wallet loading continues on success and on failure alike. On failure no conversion is
        // passed, so updateChargePoint later receives null.
        launch(Dispatchers.Main) {
            val result = pointConvertYenRepository.getPointConvertYen()
            if (result is Result.Success) {
                loadWalletInfo(result.data)
            } else {
                loadWalletInfo()
            }
        }
    }

    private fun cancelPointConvertYenInfo() {
        launch {
            pointConvertYenRepository.cancel()
        }
    }

    private fun loadTopScreenInfo() {
        // Runs on the default dispatcher. The chain goes on only when both checks pass, for
        // example a Success whose result code isVTKTEnabled rejects stops here.
        launch {
            val params = GetTopScreenDataParam.Builder()
                .setPrepaidFlg(true)
                .setJBankFlg(true)
                .setStaticFlg(true)
                .build()
            val result = topScreenInfoRepository.getTopScreenInfo(params)
            if (result is Result.Success && chargeRegisteredJbankView.isVTKTEnabled(result.data.resultCode)) {
                loadPointConvertYenInfo()
            } else {
                // This coroutine is off the main thread, so it switches to Main before touching
                // the view; otherwise the indicator from onLoad would stay visible.
                withContext(Dispatchers.Main) {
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
     * The indicator from onLoad is hidden only inside this callback, after the views have been
     * updated.
     */
    private fun loadWalletInfo(pointConvertYen: PointConvertYen? = null) {
        walletInfoRepository.getWalletInfo(
            callback = object : WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
                override fun onFinish(result: WalletInfo) {
                    updateViews(result, pointConvertYen)
                    chargeRegisteredJbankView.setProgressIndicator(false)
                }
            }
        )
    }


    override fun openAuPayCardLink(userType: UserType) {
        // Shown on the caller's thread before launching. The web view starts only after
        // loadCreditCardInfo resumes, with null if that fetch failed.
        chargeRegisteredJbankView.setProgressIndicator(true)
        launch(Dispatchers.Main) {
            chargeRegisteredJbankView.startAuPayCardWebViewActivity(
                userType,
                loadCreditCardInfo()
            )
            chargeRegisteredJbankView.setProgressIndicator(false)
        }
    }

    // Blocks the caller until the smart loan contract status has been fetched.
    override fun loadSmartLoanInfo(): SmartLoanContractStatusCode? = runBlocking {
        // A failed result returns null without calling valueOfCode. A missing smartloanif passes a
        // null code to valueOfCode.
        val result = smartLoanInfoRepository.getSmartLoanInfo()
        if (result is Result.Success) {
            SmartLoanContractStatusCode.valueOfCode(
                result.data.smartloanif?.smartloanCntrctStatCd
            )
        } else
            null
    }

    private fun updateViews(walletInfo: WalletInfo, pointConvertYen: PointConvertYen?) {
        // The same walletInfo feeds the content, bank balance and balance updates. Only the charge
        // point uses the conversion result, which may be null.
        chargeRegisteredJbankView.updateContentView(walletInfo)
        chargeRegisteredJbankView.updateJbankBalance(walletInfo)
        chargeRegisteredJbankView.updateBalance(walletInfo)
        chargeRegisteredJbankView.updateChargePoint(pointConvertYen)
    }

    /**
     * withContext moves the request onto the default dispatcher, so openAuPayCardLink can call
     * this from its Main coroutine. Unlike the top-screen load, only the credit and user flags are
     * set.
     */
    suspend fun loadCreditCardInfo(): WalletInfo? = withContext(Dispatchers.Default) {
        val params = GetTopScreenDataParam.Builder()
            .setCreditFlg(true)
            .setUserFlg(true)
            .build()
        val result = creditCardInfoRepository.getCreditCardInfo(params)
        if (result is Result.Success) {
            result.data
        } else {
            null
        }
    }
}
