/*
 * Loads the full campaign list for the AllCampaign screen. After the base presenter's own load, it
 * fetches wallet info and uses the user's status code and contract value to request campaigns from
 * the repository. It then updates the view on the main thread or reports an error.
 */
package jp.bravovel.wallet.presentation.home.campaign

import jp.bravovel.wallet.data.repository.CampaignInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.WalletInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AllCampaignフラグメントのPresenter
 *
 * @param walletInfoRepository ウォレット情報リポジトリ
 * @param campaignInfoRepository キャンペーン情報リポジトリ
 * @param campaignView キャンペーン情報View
 */
class AllCampaignPresenter(private val walletInfoRepository: WalletInfoRepository,
                           private val campaignInfoRepository: CampaignInfoRepository,
                           private val campaignView: CampaignContract.View)
    : CampaignPresenter(campaignInfoRepository, campaignView) {

    override fun loadCampaignInfo(forceUpdate: Boolean) {
        super.loadCampaignInfo(forceUpdate)
        // The campaign request depends on wallet info, so it is issued only from this callback. A
        // non-Success result from getCampaignInfo sends updateCampaignInfoError to the view.
        walletInfoRepository.getWalletInfo(callback = object : WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
            override fun onFinish(result: WalletInfo) {
                launch(Dispatchers.Main) {
                    val param = GetTopScreenDataParam.Builder()
                            .setCampaignFlg(true)
                            .setUserStatusCode(result.userStatusCode)
                            .setUserContractAu(result.userContractAu)
                            .build()
                    val campaignResult = campaignInfoRepository.getCampaignInfo(param)
                    // キャンペーン情報更新
                    if (campaignResult is Result.Success) {
                        updateCampaignView(campaignResult.data, true)
                    } else {
                        campaignView.updateCampaignInfoError()
                    }
                }
            }
        })

    }

    /**
     * Runs after the base class constructor, so the view's presenter ends up as this instance.
     */
    init {
        campaignView.presenter = this
    }
}
