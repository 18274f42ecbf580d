/*
 * Binds campaign payment history entries to rows of campaign_history_item, showing date, store
 * name, amount and points. It starts by exposing only the first few entries through getItemCount,
 * and showAllData widens that count to the full list; the caller then has to call
 * notifyDataSetChanged so RecyclerView binds the newly counted rows.
 */
package jp.bravovel.wallet.ui.campaignhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.formatToString
import jp.bravovel.wallet.core.extension.toDate
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.data.source.remote.api.model.GetCampaignHistory

class CampaignHistoryDetailListAdapter(
    private val dataSet: List<GetCampaignHistory.CampaignHistory>
) : RecyclerView.Adapter<CampaignHistoryDetailListAdapter.ViewHolder>() {

    companion object {
        /**
         * 初回表示件数
         */
        const val initialDisplayDataSize = 3
    }

    /**
     * 表示データ数
     */
    private var dataCount: Int = if (dataSet.size <= initialDisplayDataSize) {
        // dataCount is min(size, 3): 2 entries give 2, 5 entries give 3.
        dataSet.size
    } else {
        initialDisplayDataSize
    }

    /**
     * カスタムビューホルダー
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun getItemCount() = dataCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.campaign_history_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position is below dataCount, which never exceeds dataSet.size, so this index stays
        // inside the list.
        val data = dataSet[position]
        holder.itemView.findViewById<TextView>(R.id.date)?.run {
            // payDate in yyyyMMdd form is shown as month/day; a null date or a null parse result
            // sets the text to null, which leaves the field blank.
            text = data.payDate?.toDate("yyyyMMdd")
                ?.formatToString("MM/dd")
        }
        holder.itemView.findViewById<TextView>(R.id.shopName)?.run {
            text = data.payStoreName
        }
        holder.itemView.findViewById<TextView>(R.id.paymentValue)?.run {
            text = data.payAmt?.toStringWithComma()
        }
        holder.itemView.findViewById<TextView>(R.id.point)?.run {
            text = data.payPoint?.toStringWithComma()
        }
    }

    /**
     * すべて表示
     */
    fun showAllData() {
        // Does not notify the adapter itself; the caller must follow with notifyDataSetChanged.
        dataCount = dataSet.size
    }
}
