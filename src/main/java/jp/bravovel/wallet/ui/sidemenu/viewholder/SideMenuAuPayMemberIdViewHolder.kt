/*
 * Shows a member ID row with a title and a copy-to-clipboard icon. setLayout acts only on
 * SideMenuItemAuPayMemberId items and leaves the views unchanged for any other item. A null or
 * empty title falls back to the prepaid_error string. The ID and the copy icon are shown together
 * when the ID is non-empty and hidden together otherwise.
 */
package jp.bravovel.wallet.ui.sidemenu.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemAuPayMemberId
import jp.bravovel.wallet.util.WalletUtil

class SideMenuAuPayMemberIdViewHolder(view: View) : SideMenuHolder(view) {

    private val context: Context = view.context
    private val auPayMemberIdTitle: TextView? = view.findViewById(R.id.auPayMemberIdTitle)
    private val auPayMemberId: TextView? = view.findViewById(R.id.auPayMemberId)
    private val copyClipBoard: ImageView? = view.findViewById(R.id.copyClipboard)

    override fun setLayout(item: SideMenuItem) {
        if (item is SideMenuItemAuPayMemberId) {
            updateAuPayMemberIdTitle(item.text)
            updateAuPayMemberId(item.auPayMemberId)
        }
    }

    private fun updateAuPayMemberIdTitle(text: String?) {
        if (!text.isNullOrEmpty()) {
            auPayMemberIdTitle?.let {
                it.text = text
            }
        } else {
            auPayMemberIdTitle?.let {
                it.text = context.getString(R.string.prepaid_error)
            }
        }
    }

    private fun updateAuPayMemberId(auPayMemberId: String?) {
        if (!auPayMemberId.isNullOrEmpty()) {
            this.auPayMemberId?.let {
                it.text = auPayMemberId
            }
            copyClipBoard?.let {
                // The lambda captures the ID from this bind, so a recycled row copies the value it
                // is showing now. A short toast confirms the copy.
                it.setOnClickListener({
                    WalletUtil.copyToClipboard(context, auPayMemberId)
                    Toast.makeText(context, R.string.copied_toast_message, Toast.LENGTH_SHORT).show()
                })
            }
            this.auPayMemberId.visible()
            copyClipBoard.visible()
        } else {
            this.auPayMemberId.gone()
            copyClipBoard.gone()
        }
    }
}
