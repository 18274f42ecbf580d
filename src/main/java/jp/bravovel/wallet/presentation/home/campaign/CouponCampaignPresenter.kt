/*
 * Loads coupon campaigns. On the main dispatcher it first runs the base load, then fetches coupon
 * campaigns and either shows them or reports an error to the view.
 */
package jp.bravovel.wallet.presentation.home.campaign

import jp.bravovel.wallet.data.repository.CampaignInfoRepository
import jp.bravovel.wallet.data.source.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * CouponCampaignフラグメントのPresenter
 *
 * @param campaignInfoRepository キャンペーン情報リポジトリ
 * @param campaignView キャンペーン情報View
 */
class CouponCampaignPresenter(
        private val campaignInfoRepository: CampaignInfoRepository,
        private val campaignView: CampaignContract.View
) : CampaignPresenter(campaignInfoRepository, campaignView) {

    override fun loadCampaignInfo(forceUpdate: Boolean) {
        launch(Dispatchers.Main) {
            // The base load runs inside this coroutine, so it happens on the main dispatcher
            // before the coupon request.
            super.loadCampaignInfo(forceUpdate)

            val result = campaignInfoRepository.getCouponCampaignInfo()
            if (result is Result.Success) {
                updateCampaignView(result.data)
            } else {
                campaignView.updateCampaignInfoError()
            }
        }
    }

    init {
        campaignView.presenter = this
    }
}
