/*
 * Campaign list for the "other" tab: it reuses all of CampaignFragment and only builds its own
 * presenter when attached.
 */
package jp.bravovel.wallet.ui.home.campaign

import android.content.Context
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.presentation.home.campaign.OtherCampaignPresenter

// その他のViewControllerクラス
class OtherCampaignFragment : CampaignFragment() {

    companion object {
        /**
         * Same string as the label that getCampaignTabName returns for the OTHER index.
         */
        const val PAGE_TITLE = "その他"
        fun newInstance(): OtherCampaignFragment {
            return OtherCampaignFragment()
        }
    }

    /**
     * onAttach
     * @param context Context
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            // Built only for a non-null context, with the campaign repository and this fragment as
            // its view; this class does not keep the result.
            OtherCampaignPresenter(Injection.provideCampaignInfoRepository(WalletApplication().get(context)), this)
        }
    }
}
