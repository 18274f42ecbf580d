/*
 * Binds a side-menu app row: Picasso loads the item's image URL into the icon, and the item's text
 * becomes the app name.
 */
package jp.bravovel.wallet.ui.sidemenu.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem

class SideMenuAuAppNoNoticeViewHolder(view: View) : SideMenuHolder(view) {

    private val context: Context = view.context
    private val textView: TextView? = view.findViewById(R.id.app_name)
    private val imageView: ImageView? = view.findViewById(R.id.app_icon)

    override fun setLayout(item: SideMenuItem) {
        // Picasso replaces any earlier request on the same ImageView, so a recycled row ends up
        // with only the newest item's icon.
        Picasso.with(context).load(item.imageUrl).into(imageView)

        textView?.let {
            it.text = item.text
        }
    }
}
