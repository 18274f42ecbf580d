/*
 * Campaign list for the point tab: it reuses all of CampaignFragment and only builds its own
 * presenter when attached.
 */
package jp.bravovel.wallet.ui.home.campaign

import android.content.Context
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.presentation.home.campaign.PointCampaignPresenter

// ポイントのViewControllerクラス
class PointCampaignFragment : CampaignFragment() {

    companion object {
        /**
         * Same string as the label that getCampaignTabName returns for the POINT index.
         */
        const val PAGE_TITLE = "ポイント"
        fun newInstance(): PointCampaignFragment {
            return PointCampaignFragment()
        }
    }

    /**
     * onAttach
     * @param context Context?
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            // Built only for a non-null context, with the campaign repository and this fragment as
            // its view; this class does not keep the result.
            PointCampaignPresenter(Injection.provideCampaignInfoRepository(WalletApplication().get(context)), this)
        }
    }
}
