/*
 * Lists CreditContent entries as rows whose text, line count and image all come from the enum
 * value. It passes the tapped row's view and content to the registered listener.
 * setOnItemClickListener must run before any tap, as the lateinit listener is read only inside the
 * click handler.
 */
package jp.bravovel.wallet.ui.home.service

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.enums.CreditContent

class CreditContentsAdapter(private val contents : List<CreditContent>) : RecyclerView.Adapter<CreditContentsAdapter.ViewHolder>() {

    private lateinit var listener: OnItemClickListener

    interface OnItemClickListener {
        fun onClick(view: View, creditContent: CreditContent)
    }

    class ViewHolder(v : View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val vg = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.fragment_credit_content_item, viewGroup, false)
        return ViewHolder(vg)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = contents[position]

        holder.itemView.findViewById<AppCompatTextView>(R.id.creditContentText).apply {
            setText(content.stringResId)
            // setLines fixes the view at exactly maxLines lines, so each entry sets its own row
            // height; for example, 2 gives a two-line box even for a short label.
            setLines(content.maxLines)
        }

        holder.itemView.findViewById<ImageView>(R.id.creditContentImg).apply {
            setImageResource(content.drawableResId)
        }

        holder.itemView.setOnClickListener {
            listener.onClick(it, content)
        }
    }

    override fun getItemCount(): Int {
        return contents.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

}
