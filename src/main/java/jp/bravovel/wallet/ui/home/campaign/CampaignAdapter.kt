/*
 * RecyclerView adapter for campaign rows, which may mix plain campaigns with ad entries.
 * getItemViewType picks a CampaignViewType from each entity's ad flag and type. onCreateViewHolder
 * maps that raw value back to the enum to inflate its layout and build its holder, and
 * onBindViewHolder fills the holder and sends taps to the single listener. The adapter keeps its
 * own list: removeAd removes one entry at a time, and destroyAd empties it after releasing every
 * ad.
 */
package jp.bravovel.wallet.ui.home.campaign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.bravovel.wallet.db.entity.CampaignAdgFlg
import jp.bravovel.wallet.db.entity.CampaignAdgType
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.ui.home.campaign.enums.CampaignViewType
import jp.bravovel.wallet.ui.home.campaign.viewholder.CampaignHolder
import jp.bravovel.wallet.util.LogUtil

class CampaignAdapter(val context: Context?) : RecyclerView.Adapter<CampaignHolder>() {

    private val items: ArrayList<CampaignEntity> = arrayListOf()
    private var listener: OnItemClickListener? = null
    /**
     * The cast is to a non-null LayoutInflater, so a null context throws here when the adapter is
     * created.
     */
    private val inflater: LayoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    constructor(context: Context?, dataSet: List<CampaignEntity>) : this(context) {
        items.addAll(dataSet)
    }

    /**
     * ViewTypeを返却する
     * 広告でなければ[CampaignViewType.NORMAL]、広告であれば種別に応じて[CampaignViewType.ADG_IMG]か[CampaignViewType.ADG_LAYOUT]
     *
     * @param position 位置
     * @return ViewTypeの値
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Plain campaigns map to NORMAL. Ads map to ADG_IMG only for the image type, while
        // image-with-text and any unknown type fall back to ADG_LAYOUT.
        return if (item.adgFlg == CampaignAdgFlg.NONE.flg) {
            CampaignViewType.NORMAL.rawValue
        } else {
            when (item.adgType) {
                CampaignAdgType.IMAGE_TXT.type -> {
                    CampaignViewType.ADG_LAYOUT.rawValue
                }
                CampaignAdgType.IMAGE.type -> {
                    CampaignViewType.ADG_IMG.rawValue
                }
                else -> {
                    CampaignViewType.ADG_LAYOUT.rawValue
                }
            }
        }
    }

    /**
     * 初期化する
     *
     * @param viewGroup 親情報
     * @param viewType viewType情報
     * @return 対応しているタイプのHolder(CampaignViewType)
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CampaignHolder {
        // viewType comes from getItemViewType, so a matching enum entry exists; first would throw
        // if none did.
        val type = CampaignViewType.values().first { it.rawValue == viewType }
        // With a null parent, the layout_ attributes on the layout's root view are not applied.
        val view = inflater.inflate(type.layoutId, null)

        return type.getHolder(view, this)
    }

    /**
     * 更新する
     *
     * @param holder   ホルダー
     * @param position 位置
     */
    override fun onBindViewHolder(holder: CampaignHolder, position: Int) {
        val item = items[position]

        (holder.itemView).apply {
            // The tag lets code that holds only the row view reach its holder.
            setTag(holder)
        }

        // View上にViewをセットする
        holder.setLayout(item)

        holder.itemView.setOnClickListener {
            // Passes the position captured when this row was bound, together with its entity.
            listener?.onItemClick(it, position, item)
        }
    }

    /**
     * 件数を返却する
     *
     * @return キャンペーン情報リストサイズ
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * 広告をremoveする
     * @param adCampaignEntity
     */
    public fun removeAd(adCampaignEntity:CampaignEntity) {
        // indexOf matches by equals, so only the first equal entry is removed and an unknown
        // entity changes nothing; notifyItemRemoved updates that single row.
        val position = items.indexOf(adCampaignEntity)
        LogUtil.d("position=" + position)
        if ((position != -1) && (position < items.size)) {
            items.remove(adCampaignEntity)
            this@CampaignAdapter.notifyItemRemoved(position)
        }
    }

    /**
     * 各AdGenerationの広告をpauseさせる
     */
    public fun pauseAd() {
        for (campaign in items) {
            campaign.pauseAd()
        }
    }

    /**
     * 各AdGenerationの広告を破棄する
     */
    public fun destroyAd() {
        for (campaign in items) {
            campaign.destroyAd()
        }
        // After the ads are released the list is emptied, so getItemCount returns 0.
        items.clear()
    }

    /**
     * OnItemClickListener
     *
     * @property onItemClick 実施する処理
     */
    fun interface OnItemClickListener {
        fun onItemClick(v: View, position: Int, item: CampaignEntity)
    }

    /**
     * OnItemClickListenerをセットする
     *
     * @param listener  リスナー
     */
    public fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * 選択中のキャンペーン外部URLを返却する
     * @param position 位置情報
     *
     * @return 選択したキャンペーン外部URL
     */
    public fun getCampaignOutUrl(position: Int): String? {
        val entity = items[position]

        return entity.run {
            // Ad entries link to adgUrl and all others to campaignOutUrl; position must be within
            // the list.
            if (adgFlg == CampaignAdgFlg.ADG.flg) {
                adgUrl
            } else {
                campaignOutUrl
            }
        }
    }
}
