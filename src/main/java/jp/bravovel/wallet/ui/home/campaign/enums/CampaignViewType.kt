/*
 * Ties each campaign list row kind to an integer view-type code and a layout resource, and builds
 * the matching view holder for a row inflated from that layout.
 */
package jp.bravovel.wallet.ui.home.campaign.enums

import android.view.View
import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.home.campaign.CampaignAdapter
import jp.bravovel.wallet.ui.home.campaign.viewholder.CampaignAdgImageHolder
import jp.bravovel.wallet.ui.home.campaign.viewholder.CampaignAdgLayoutHolder
import jp.bravovel.wallet.ui.home.campaign.viewholder.CampaignHolder
import jp.bravovel.wallet.ui.home.campaign.viewholder.CampaignNormalHolder

enum class CampaignViewType(
    val rawValue: Int,
    val layoutId: Int) {
    /**
     * Keep each rawValue unique, because getHolder matches on it and the first equal branch wins.
     */
    NORMAL(0, R.layout.fragment_campaign_item),
    ADG_LAYOUT(1, R.layout.fragment_campaign_item_adg_rectangle),
    ADG_IMG(2, R.layout.fragment_campaign_item_adg_img);

    /**
     * Only the two ADG holders receive the adapter; any unmatched rawValue gets a normal holder.
     */
    fun getHolder(layout: View, adapter: CampaignAdapter): CampaignHolder{
        return when(rawValue){
            NORMAL.rawValue -> CampaignNormalHolder(layout)
            ADG_LAYOUT.rawValue -> CampaignAdgLayoutHolder(layout,adapter)
            ADG_IMG.rawValue -> CampaignAdgImageHolder(layout, adapter)
            else -> CampaignNormalHolder(layout)
        }
    }
}
