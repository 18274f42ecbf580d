/*
 * Base holder for campaign rows; each subclass fills its views from a CampaignEntity in setLayout.
 */
package jp.bravovel.wallet.ui.home.campaign.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.db.entity.CampaignEntity

abstract class CampaignHolder(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun setLayout(campaign: CampaignEntity)
}
