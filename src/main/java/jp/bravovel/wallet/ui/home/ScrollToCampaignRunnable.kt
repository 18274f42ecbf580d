/*
 * A Runnable that, when run, tells the given AllCampaignFragment to scroll to the stored campaign
 * id.
 */
package jp.bravovel.wallet.ui.home

import jp.bravovel.wallet.ui.home.campaign.AllCampaignFragment

internal class ScrollToCampaignRunnable(
    private val allCampaignFragment: AllCampaignFragment,
    private val campaignId: String
) : Runnable {

    override fun run() {
        allCampaignFragment.scrollToCampaignItem(campaignId)
    }
}
