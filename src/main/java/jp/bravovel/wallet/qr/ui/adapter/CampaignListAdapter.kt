/*
 * Shows a fixed list of campaign banners as RecyclerView rows, each holding one image that can be
 * tapped. onCreateViewHolder inflates the row layout, and onBindViewHolder takes the banner at the
 * given position and logs its fields. It then loads the image from a server base URL joined to the
 * banner's image path, or shows a placeholder drawable. Each bind also sets a click handler on the
 * image that sends an analytics event and then passes the banner's out URL and id to the Listener.
 */
package jp.bravovel.wallet.qr.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class CampaignListAdapter(
    private val context: Context,
    private val campaignList: List<QrScreenInquiryInfo.Campaignbanner>,
    private val listener: Listener
) : RecyclerView.Adapter<CampaignListAdapter.ViewHolder>() {

    /**
     * Implemented by the host screen, which receives the tapped banner's out URL and id, either of
     * which may be null.
     */
    interface Listener {
        fun onRecyclerClicked(
            outUrl: String?,
            id: String?
        )
    }

    class ViewHolder(
        v: View
    ) : RecyclerView.ViewHolder(v) {

        /**
         * This row-level handler only logs the position; taps on the image reach the image's own
         * handler set in onBindViewHolder instead.
         */
        init {
            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    LogUtil.d("Element $adapterPosition clicked.")
                }
            })
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater
            .from(viewGroup.context)
            .inflate(
                R.layout.recyclerview_qr_campaign_list,
                viewGroup,
                false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        LogUtil.d("Element $position set.")

        val campaignBanner = campaignList[position]
        LogUtil.d("campaignbannerId ${campaignBanner.campaignbannerId}")
        LogUtil.d("priority ${campaignBanner.priority}")
        LogUtil.d("openDate ${campaignBanner.openDate}")
        LogUtil.d("closeDate ${campaignBanner.closeDate}")
        LogUtil.d("campaignbannerOutUrl ${campaignBanner.campaignbannerOutUrl}")
        LogUtil.d("campaignbannerImg ${campaignBanner.campaignbannerImg}")
        LogUtil.d("targetingFlg ${campaignBanner.targetingFlg}")
        val view = viewHolder.itemView
        val img = view.findViewById<ImageView>(R.id.campaignImg)
        val campaignImgUrl = campaignBanner.campaignbannerImg
        // The base URL is looked up again on every bind under the "campaignBanner" key.
        val campaignUrl = GlobalConfig.getWebServiceUrl("campaignBanner")
        LogUtil.d("server url : $campaignUrl")

        // There are three cases: with both parts non-empty the remote image loads, showing the
        // placeholder while loading and on error; a missing base URL or a missing image path shows
        // only the placeholder.
        if (!campaignImgUrl.isNullOrEmpty()) {
            if (!campaignUrl.isNullOrEmpty()) {
                // The two parts are joined with no separator, so "base/" and "a.png" give
                // "base/a.png"; any slash must already be in one of them.
                val url = "$campaignUrl${campaignImgUrl}"
                LogUtil.d("url : $url")
                Picasso
                    .with(context)
                    .load(url)
                    .placeholder(R.drawable.no_image_bar)
                    .error(R.drawable.no_image_bar)
                    .fit()
                    .centerInside()
                    .into(img, null)
            } else {
                Picasso
                    .with(context)
                    .load(R.drawable.no_image_bar)
                    .fit()
                    .centerInside()
                    .into(img)
            }
        } else {
            Picasso
                .with(context)
                .load(R.drawable.no_image_bar)
                .fit()
                .centerInside()
                .into(img)
        }

        // The handler is replaced on every bind, so a recycled view reports the banner that is
        // currently bound to it.
        img
            .setOnClickListener {
                val eventCategory = GaFbConstants.Category.QR_CLICK.categoryName
                // The action name is a format string that gets the banner id filled in.
                val eventAction = String.format(
                    GaFbConstants.Action.QR_CAMPAIGN_BANNER_CLICK.actionName,
                    campaignBanner.campaignbannerId
                )
                WalletLogger.sendGaCxaCategoryActionLog(eventCategory, eventAction)
                listener.onRecyclerClicked(campaignBanner.campaignbannerOutUrl, campaignBanner.campaignbannerId)
            }
    }

    override fun getItemCount(): Int {
        return campaignList.size
    }
}
