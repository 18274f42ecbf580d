/*
 * Campaign list for the coupon tab: it reuses all of CampaignFragment and only builds its own
 * presenter when attached.
 */
package jp.bravovel.wallet.ui.home.campaign

import android.content.Context
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.presentation.home.campaign.CouponCampaignPresenter

// 割引キャンペーンのViewControllerクラス
class CouponCampaignFragment : CampaignFragment() {

    companion object {
        /**
         * Same string as the coupon label in getCampaignTabName.
         */
        const val PAGE_TITLE = "割引\nもらう"
        fun newInstance(): CouponCampaignFragment {
            return CouponCampaignFragment()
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
            CouponCampaignPresenter(Injection.provideCampaignInfoRepository(WalletApplication().get(context)), this)
        }
    }
}
