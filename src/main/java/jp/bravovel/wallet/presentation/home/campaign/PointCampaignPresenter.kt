/*
 * Fetches the point campaign info from the repository in a main-dispatcher coroutine, then updates
 * the view with it or shows the view's error layout.
 */
package jp.bravovel.wallet.presentation.home.campaign

import jp.bravovel.wallet.data.repository.CampaignInfoRepository
import jp.bravovel.wallet.data.source.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ポイントキャンペーンクラス
 */
class PointCampaignPresenter(private val campaignInfoRepository: CampaignInfoRepository,
                             private val campaignView: CampaignContract.View
) : CampaignPresenter(campaignInfoRepository, campaignView) {

    init {
        // The view gets this presenter at construction time, so no separate wiring call is needed.
        campaignView.presenter = this
    }

    override fun loadCampaignInfo(forceUpdate: Boolean) {
        launch(Dispatchers.Main) {
            // The parent's loading step is awaited here first, ahead of the point campaign
            // request.
            super.loadCampaignInfo(forceUpdate)

            // Only Result.Success updates the view; every other result shows the error.
            when(val result = campaignInfoRepository.getPointCampaignInfo()) {
                is Result.Success -> updateCampaignView(result.data)
                else -> campaignView.updateCampaignInfoError()
            }
        }
    }
}
