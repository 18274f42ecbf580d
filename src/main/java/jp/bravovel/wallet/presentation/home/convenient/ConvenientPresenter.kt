/*
 * Loads convenience entries for a home tab, filters and retitles them, and pushes them to a view.
 * It also checks the loan contract status and opens a web view after an optional top-screen fetch.
 * The presenter registers itself with the view on construction. Its coroutines run on a
 * default-dispatcher scope tied to one Job and switch to the main dispatcher for view calls. Once
 * onFinish cancels that Job, any later launch is cancelled at once.
 */
package jp.bravovel.wallet.presentation.home.convenient

import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.data.repository.ConvenientInfoRepository
import jp.bravovel.wallet.data.repository.SmartLoanInfoRepository
import jp.bravovel.wallet.data.repository.TopScreenInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.SignUpCampaignInfo
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoan
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.db.entity.ConvenientEntity
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.model.WalletInfo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ConvenientPresenter(
    private val topScreenInquiryRepository: TopScreenInfoRepository,
    private val convenientInfoRepository: ConvenientInfoRepository,
    private val smartLoanInfoRepository: SmartLoanInfoRepository,
    private val convenientView: ConvenientContract.View
) : ConvenientContract.Presenter, CoroutineScope {

    /**
     * Set on each onLoad and read later by enabledContents; it stays false when no wallet is
     * given.
     */
    private var isAllowedToShowSmartLoan: Boolean = false
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    init {
        convenientView.presenter = this
    }

    override fun start() {
        onLoad()
    }

    override fun stop() {
        onCancel()
    }

    override fun onLoad(walletInfo: WalletInfo?) {
        isAllowedToShowSmartLoan = walletInfo?.isAllowedToShowSmartLoan() ?: false
        launch {
            // A failed load yields null, which passes through both steps unchanged, so
            // updateConvenientView shows the error state.
            val result = loadConvenientInfo().enabledContents().renameTitle()
            updateConvenientView(result)
        }
    }

    override fun onCancel() {
        cancelConvenientInfo()
    }

    override fun onFinish() {
        job.cancel()
    }

    override fun isContractedSmartLoan(): Boolean {
        // This blocks the calling thread while it refreshes and fetches. It returns true only for
        // APPLY or VALID, and false when the fetch fails or smartloanif is absent.
        val result = loadSmartLoanInfo(isRefresh = true)
        if (result != null && result.isResultsSuccess()) {
            val smartLoanContractStatus = getSmartLoanContractStatusCode(result)
            return smartLoanContractStatus == SmartLoanContractStatusCode.APPLY
                || smartLoanContractStatus == SmartLoanContractStatusCode.VALID
        }
        return false
    }

    suspend fun updateConvenientView(convenientsInfo: List<ConvenientEntity>?) {
        withContext(Dispatchers.Main) {
            // An empty list is also treated as an error, for example when filtering removed every
            // entry.
            if (!convenientsInfo.isNullOrEmpty()) {
                convenientView.updateConvenientInfo(convenientsInfo)
            } else {
                convenientView.updateConvenientInfoError()
            }
        }
    }

    /**
     * Any result other than Success becomes null.
     */
    suspend fun loadConvenientInfo(): List<ConvenientEntity>? = withContext(Dispatchers.Default) {
        (convenientInfoRepository.getConvenientInfo() as? Result.Success)?.data
    }

    private fun cancelConvenientInfo() {
        // Cancellation runs in its own coroutine, so stop returns without waiting for the
        // repository.
        launch {
            convenientInfoRepository.cancel()
        }
    }

    /**
     * When isRefresh is true, the refresh finishes before the read, so the read sees refreshed
     * data.
     */
    private fun loadSmartLoanInfo(isRefresh: Boolean): SmartLoan? = runBlocking {
        if (isRefresh) {
            smartLoanInfoRepository.refresh()
        }
        (smartLoanInfoRepository.getSmartLoanInfo() as? Result.Success)?.data
    }

    override fun loadSignUpCampaignInfo() {
        setProgressIndicator(true)
        launch(Dispatchers.Main) {
            val signUpCampaignInfo: SignUpCampaignInfo? = SignUpCampaignInfoHelper.getSignUpCampaignInfo()
            val campaignStatusCd: String? = signUpCampaignInfo?.campaignStatusCd
            // Top-screen info is fetched only when the campaign status code is null or empty, and
            // its result is discarded. The web view opens in every case.
            if (campaignStatusCd.isNullOrEmpty()) {
                loadTopScreenInfo()
            }
            setProgressIndicator(false)
            convenientView.moveMyLawsonWebView(convenientView.getMyLawsonUrl())
        }
    }

    suspend fun loadTopScreenInfo(): Result<SimpleInteger> = withContext(Dispatchers.Default) {
        val params = GetTopScreenDataParam.Builder()
            .setUserFlg(true)
            .setAppSettingFlg(true)
            .build()
        topScreenInquiryRepository.getTopScreenInfo(params)
    }

    private fun getSmartLoanContractStatusCode(smartLoan: SmartLoan): SmartLoanContractStatusCode? =
        smartLoan.smartloanif?.let {
            SmartLoanContractStatusCode.valueOfCode(it.smartloanCntrctStatCd)
        }

    /**
     * Smart-loan entries are removed only when the flag is false; otherwise the same list is
     * returned.
     */
    private fun List<ConvenientEntity>?.enabledContents() =
        if (isAllowedToShowSmartLoan.not()) removeSmartLoanContents(this) else this

    private fun List<ConvenientEntity>?.renameTitle() =
        this?.apply {
            forEach { item ->
                item.convenientTitle = item.smartLoanTitle
            }
        }

    private fun removeSmartLoanContents(convenientsInfo: List<ConvenientEntity>?) =
        convenientsInfo?.filter { item -> item.isSmartLoan().not() && item.hasSmartLoanTitle().not() }

    private fun setProgressIndicator(active: Boolean) =
        convenientView.setProgressIndicator(active)
}
