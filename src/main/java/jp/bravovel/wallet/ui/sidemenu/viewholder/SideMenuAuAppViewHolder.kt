package jp.bravovel.wallet.ui.sidemenu.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.util.WalletUtil

/**
 * App row with icon, name, notification text and an unread badge. The badge is built from digit
 * drawables named side_bar_badge_num_<digit>.
 */
class SideMenuAuAppViewHolder(view: View) : SideMenuHolder(view) {

    private val context: Context = view.context
    private val textView: TextView? = view.findViewById(R.id.app_name)
    private val imageView: ImageView? = view.findViewById(R.id.app_icon)
    private val subTextView: TextView? = view.findViewById(R.id.app_notification)
    private val noReadLayout: RelativeLayout? = view.findViewById(R.id.app_noread_layout)
    private val noRead: ImageView? = view.findViewById(R.id.app_noread)
    private val noReadTwoDigits: LinearLayout? = view.findViewById(R.id.app_noread_two_digits)
    private val noRead10Place: ImageView? = view.findViewById(R.id.app_noread_10_place)
    private val noRead1Place: ImageView? = view.findViewById(R.id.app_noread_1_place)

    override fun setLayout(item: SideMenuItem) {

        imageView?.let {
            Picasso.with(context).load(item.imageUrl).into(it)
        }

        textView?.let {
            it.text = item.text
        }

        subTextView?.let {
            it.text = item.subtext
        }

        // A null badge count is shown as 0.
        val num = item.badgeNum ?: 0
        // Counts of 10 and up use the wide badge and two digit images. The digits come from
        // positions 1 and 2 of num via WalletUtil.getIndexNumber.
        if (num >= 10) {
            WalletUtil.setBackground(context, noReadLayout, R.drawable.side_bar_badge_double)
            noReadTwoDigits?.visibility = View.VISIBLE
            noRead?.visibility = View.GONE

            noRead10Place?.setImageDrawable(WalletUtil.getResourceDrawable("side_bar_badge_num_" + WalletUtil.getIndexNumber(num, 1), context))

            noRead1Place?.setImageDrawable(WalletUtil.getResourceDrawable("side_bar_badge_num_" + WalletUtil.getIndexNumber(num, 2), context))

        } else {
            WalletUtil.setBackground(context, noReadLayout, R.drawable.side_bar_badge_one)
            noReadTwoDigits?.visibility = View.GONE
            noRead?.visibility = View.VISIBLE
            // For counts below 10 the drawable name is built directly; for example, 3 gives
            // side_bar_badge_num_3.
            noRead?.setImageDrawable(WalletUtil.getResourceDrawable("side_bar_badge_num_$num", context))
        }


    }
}
