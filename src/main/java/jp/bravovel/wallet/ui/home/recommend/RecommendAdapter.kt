/*
 * Shows the items of one Recommend as image tiles and reports the tapped item to a registered
 * listener. Images load through Picasso, and the no_image drawable stands in for an empty URL or a
 * failed load. setOnItemClickListener must run before the first tap, because the listener is
 * lateinit.
 */
package jp.bravovel.wallet.ui.home.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.data.source.remote.api.model.Recommend

class RecommendAdapter(private val dataSet : Recommend) : RecyclerView.Adapter<RecommendAdapter.ViewHolder>() {

    private lateinit var listener: OnItemClickListener

    interface OnItemClickListener {
        fun onClick(view: View, recommend: Recommend.RecommendItem)
    }

    class ViewHolder(v : View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val vg = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.fragment_recommend_item, viewGroup, false)
        return ViewHolder(vg)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val v: View = viewHolder.itemView
        val item = dataSet.items[position]

        // An empty URL never reaches load(String), which Picasso rejects. The placeholder is
        // loaded from resources instead.
        if (!item.imgUrl.isEmpty()) {
            Picasso.with(v.context)
                .load(item.imgUrl)
                .error(R.drawable.no_image)
                .into(v.findViewById<ImageView>(R.id.recommendImage))
        } else {
            Picasso.with(v.context)
                .load(R.drawable.no_image)
                .into(v.findViewById<ImageView>(R.id.recommendImage))
        }

        // Replaced on every bind, so a recycled tile reports the item currently bound to it
        // together with the tapped view.
        v.setOnClickListener{
            listener.onClick(it, item)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.items.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
