/*
 * Fetches the other general campaign info from the repository in a main-dispatcher coroutine, then
 * hands it to the view or shows the view's error layout.
 */
package jp.bravovel.wallet.presentation.home.campaign

import jp.bravovel.wallet.data.repository.CampaignInfoRepository
import jp.bravovel.wallet.data.source.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * その他一般キャンペーンクラス
 */
class OtherCampaignPresenter(private val campaignInfoRepository: CampaignInfoRepository,
                             private val campaignView: CampaignContract.View
) : CampaignPresenter(campaignInfoRepository, campaignView) {

    init {
        // Registers this instance as the view's presenter when it is constructed, so calls from
        // the view reach it.
        campaignView.presenter = this
    }

    override fun loadCampaignInfo(forceUpdate: Boolean) {
        launch(Dispatchers.Main) {
            // The parent's load step runs first, in the same coroutine, before the repository
            // fetch below.
            super.loadCampaignInfo(forceUpdate)

            // Any result other than Result.Success, not only a failure, goes to the error display.
            when(val result = campaignInfoRepository.getOtherCampaignInfo()) {
                is Result.Success -> updateCampaignView(result.data)
                else -> campaignView.updateCampaignInfoError()
            }
        }
    }
}
