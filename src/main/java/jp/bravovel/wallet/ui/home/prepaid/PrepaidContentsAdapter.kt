/*
 * Shows prepaid menu entries as tappable rows, each with text and an image taken from its
 * PrepaidContent value. Each bind fills the row and installs a click handler that turns the entry
 * into one call on the registered OnItemClickListener, so the registering screen handles every
 * menu action. setOnItemClickListener must run before the first tap, since the listener is
 * lateinit and is read only inside that handler.
 */
package jp.bravovel.wallet.ui.home.prepaid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.enums.PrepaidContent
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class PrepaidContentsAdapter(private val contents : List<PrepaidContent>) : RecyclerView.Adapter<PrepaidContentsAdapter.ViewHolder>() {

    /**
     * Read only when a row is tapped; a tap before setOnItemClickListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnItemClickListener

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    interface OnItemClickListener {
        fun onClickPay()
        fun onClickCharge()
        fun onClickTransDeposit()
        fun onCLickInvoicePay()
        fun onClickCardSignUp()
        fun onClickPontaCard()
        fun onClickMynaPoint()
        fun onClickHistory()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val vg = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.fragment_prepaid_content_item, viewGroup, false)
        return ViewHolder(vg)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = contents[position]

        holder.itemView.findViewById<AppCompatTextView>(R.id.prepaidContentText).apply {
            text = content.text
        }

        holder.itemView.findViewById<ImageView>(R.id.prepaidContentImg).apply {
            setImageResource(content.imageId)
        }

        // Set again on every bind, so a recycled row always dispatches the content now bound to
        // it, not the one it showed before.
        holder.itemView.findViewById<LinearLayout>(R.id.prepaidContent).setOnClickListener {

            // Taps for which CoreSupport.isFastDoubleClick() returns true are dropped, so no
            // callback runs for them.
            if (!CoreSupport.isFastDoubleClick()) {
                when (content) {
                    PrepaidContent.PAY -> listener.onClickPay()
                    PrepaidContent.CHARGE -> listener.onClickCharge()
                    // DEPOSIT and TRANS_DEPOSIT share one callback, while TRANS_IDENTITY_APPLYING
                    // below has an empty branch, so tapping that row does nothing.
                    PrepaidContent.DEPOSIT, PrepaidContent.TRANS_DEPOSIT -> listener.onClickTransDeposit()
                    PrepaidContent.INVOICE_PAY -> listener.onCLickInvoicePay()
                    PrepaidContent.CARD_SIGN_UP -> listener.onClickCardSignUp()
                    PrepaidContent.PONTA_VIRTUAL_CARD -> listener.onClickPontaCard()
                    PrepaidContent.MYNA_POINT -> listener.onClickMynaPoint()
                    PrepaidContent.HISTORY -> listener.onClickHistory()
                    PrepaidContent.TRANS_IDENTITY_APPLYING -> {}
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return contents.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

}
