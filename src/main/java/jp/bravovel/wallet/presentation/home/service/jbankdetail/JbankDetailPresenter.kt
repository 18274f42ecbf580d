package jp.bravovel.wallet.presentation.home.service.jbankdetail

import jp.bravovel.wallet.data.repository.JbankInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.WalletInfo
import kotlinx.coroutines.runBlocking

/**
 * This has helper method that is used to load JBank information
 */
class JbankDetailPresenter(
        private val jbankInfoRepository: JbankInfoRepository,
        private val jbankDetailView: JbankDetailContract.View
) : JbankDetailContract.Presenter {

    // Keep track of whether the jbank information has already been loaded or not.
    private var firstLoad = true

    init {
        jbankDetailView.presenter = this
    }

    override fun start() {
        // load only once
        if (firstLoad) {
            // The flag is cleared before loading, so a failed load is not retried on later start
            // calls and the placeholders stay.
            firstLoad = false
            // Retrieve all the jbank information
            val walletInfo = loadJbankInfo()
            if (walletInfo != null) {
                // A null jbankInfo falls through to the placeholder call below.
                walletInfo.jbankInfo?.run {
                    jbankDetailView.updateViews(
                            jbankTotalAvailableBalanceLcyDisplayString(),
                            jbankBookBalanceDisplayString(),
                            jbankTotalTDBalDisplayString(),
                            jbankTotalSDBalDisplayString(),
                            jbankAvailableALLBalanceLcyDisplayString(),
                            jbankTotalALLTDBalLcyDisplayString(),
                            jbankTotalALLSDBalLcyDisplayString()
                    )
                    // Returning here skips the placeholder call, so updateViews runs once per
                    // first start.
                    return
                }
            }
            // if no information could be loaded, it will display "-"
            jbankDetailView.updateViews()
        }
    }

    override fun stop() {
    }

    /** get jBank information from the repository
     */
    private fun loadJbankInfo(): WalletInfo? {
        // runBlocking holds the calling thread until the repository answers.
        return runBlocking {
            // The request asks for user, prepaid and JBank data together.
            val getTopScreenDataParam = GetTopScreenDataParam.Builder()
                    .setUserFlg(true)
                    .setPrepaidFlg(true)
                    .setJBankFlg(true)
                    .build()
            val result = jbankInfoRepository.getJbankInfo(getTopScreenDataParam)
            when (result) {
                is Result.Success -> {
                    result.data
                }
                else -> null
            }
        }
    }

    override fun onDestroy() {

    }
}
