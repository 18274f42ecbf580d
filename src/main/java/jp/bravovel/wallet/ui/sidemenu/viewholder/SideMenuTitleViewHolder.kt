/*
 * Binds a side-menu title row by copying the item's text into its label, and does nothing if the
 * label view is absent.
 */
package jp.bravovel.wallet.ui.sidemenu.viewholder

import android.view.View
import android.widget.TextView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem

class SideMenuTitleViewHolder(view: View) : SideMenuHolder(view) {
    private var textView: TextView? = view.findViewById(R.id.title_menu)

    override fun setLayout(item: SideMenuItem) {
        textView?.text = item.text
    }
}
