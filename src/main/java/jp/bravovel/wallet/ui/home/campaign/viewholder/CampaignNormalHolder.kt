/*
 * Binds a plain campaign row straight from the entity with no ad involved: the two texts, a new
 * badge based on the read flag, and the icon loaded through Picasso.
 */
package jp.bravovel.wallet.ui.home.campaign.viewholder

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import jp.bravovel.wallet.R
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.db.entity.CampaignReadFlg

class CampaignNormalHolder(
    val view: View
) : CampaignHolder(view) {

    private val context: Context = view.context
    private val campaignIcon = view.findViewById<ImageView>(R.id.campaign_icon)
    private val campaignBody = view.findViewById<TextView>(R.id.campaign_body)
    private val campaignNewBadge = view.findViewById<ImageView>(R.id.campaign_new_badge)
    private val campaignService = view.findViewById<TextView>(R.id.campaign_service)

    override fun setLayout(campaign: CampaignEntity) {
        // 背景の白色設定
        view.setBackgroundColor(Color.WHITE)

        // 以下、キャンペーンアダプターに渡されたデータを設定
        campaignBody?.text = campaign.campaignText2
        campaignService?.text = campaign.campaignText3

        // Any flag other than READ shows the badge.
        if (campaign.readFlg == CampaignReadFlg.READ.flg) {
            campaignNewBadge?.visibility = View.GONE
        } else {
            campaignNewBadge?.visibility = View.VISIBLE
        }
        if (campaign.campaignImg.isEmpty()) {
            // Any pending Picasso load on the recycled ImageView is cancelled first, so an earlier
            // row's image can't arrive later and replace no_image.
            campaignIcon?.let { Picasso.with(context).cancelRequest(it) }
            campaignIcon?.setImageResource(R.drawable.no_image)
        } else {
            // Picasso shows no_image if loading getImgUrl() fails.
            Picasso.with(context)
                .load(campaign.getImgUrl())
                .error(R.drawable.no_image)
                .into(campaignIcon)
        }
    }
}
