/*
 * Binds the side-menu login button so a tap runs the item's action with the holder's context; if
 * the action is null, a tap does nothing.
 */
package jp.bravovel.wallet.ui.sidemenu.viewholder

import android.content.Context
import android.view.View
import android.widget.Button

import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem

class SideMenuLoginViewHolder(view: View) : SideMenuHolder(view) {

    private val context: Context = view.context
    private val button: Button? = view.findViewById(R.id.gmenu_login_btn)

    override fun setLayout(item: SideMenuItem) {
        button?.let {
            it.setOnClickListener {
                item.action?.invoke(context)
            }
        }
    }
}
