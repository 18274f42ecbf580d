/*
 * Contract for campaign history. The presenter loads a campaign's history, optionally forcing an
 * update, and the view toggles progress, shows the result or an error layout, or closes the
 * campaign detail.
 */
package jp.bravovel.wallet.presentation.campaignhistory

import jp.bravovel.wallet.data.source.remote.api.model.GetCampaignHistory
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

interface CampaignHistoryContract {

  interface View : BaseView<Presenter> {
    fun updateProgressVisibility(isVisible: Boolean)
    fun showCampaignHistory(getCampaignHistory: GetCampaignHistory)
    fun showErrorLayout()
    fun closeCampaignDetail()
  }

  interface Presenter : BasePresenter {
    fun onLoad(campaignId: String, needsForceUpdate: Boolean)
    fun onCancel()
  }
}
