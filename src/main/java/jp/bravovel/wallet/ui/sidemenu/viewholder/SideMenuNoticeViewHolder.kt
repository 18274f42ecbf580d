/*
 * Binds a side-menu row's label and its notice badge from a SideMenuItem. A null badge count
 * counts as zero, and zero hides the whole badge. A count from 1 to 9 shows one digit image on the
 * single background. Any other count, negative ones included, shows two digit images on the double
 * background. Every branch sets the visibility of both the single icon and the two-digit group, so
 * nothing an earlier bind showed is left visible.
 */
package jp.bravovel.wallet.ui.sidemenu.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.util.WalletUtil

class SideMenuNoticeViewHolder(view: View) : SideMenuHolder(view) {
    private val context: Context = view.context
    private val textView: TextView? = view.findViewById(R.id.notice_str)
    private val noticeLayout: RelativeLayout? = view.findViewById(R.id.app_notice_layout)
    private val noticeIcon: ImageView? = view.findViewById(R.id.notice_icon)
    private val noticeTwoDigits: LinearLayout? = view.findViewById(R.id.app_notice_two_digits)
    private val notice10Place: ImageView? = view.findViewById(R.id.app_notice_10_place)
    private val notice1Place: ImageView? = view.findViewById(R.id.app_notice_1_place)

    override fun setLayout(item: SideMenuItem) {
        textView?.text = item.text

        // A missing count is treated like zero, so an item with no badge number shows no badge.
        val badgeNum = item.badgeNum ?: 0

        if (badgeNum == 0) {
            noticeIcon?.visibility = View.GONE
            noticeTwoDigits?.visibility = View.GONE
            noticeLayout?.visibility = View.GONE
        }else if(1 > badgeNum || 9 < badgeNum){
            // Anything outside 1..9 is drawn as two digit images
            WalletUtil.setBackground(context, noticeLayout, R.drawable.side_bar_badge_double)
            // Example: a count of 12 lands here because 9 < 12.
            noticeTwoDigits?.visibility = View.VISIBLE
            noticeIcon?.visibility = View.GONE
            // The tens-place image name is "side_bar_badge_num_" plus getIndexNumber(badgeNum, 1),
            // and the ones-place image uses position 2.
            notice10Place?.setImageDrawable(WalletUtil.getResourceDrawable("side_bar_badge_num_" + WalletUtil.getIndexNumber(badgeNum, 1), context))
            notice1Place?.setImageDrawable(WalletUtil.getResourceDrawable("side_bar_badge_num_" + WalletUtil.getIndexNumber(badgeNum, 2), context))
            noticeLayout?.visibility = View.VISIBLE
        } else{
            // Example: a count of 5 comes here and shows the drawable "side_bar_badge_num_5" on
            // the single-badge background.
            WalletUtil.setBackground(context, noticeLayout, R.drawable.side_bar_badge_one)
            noticeTwoDigits?.visibility = View.GONE
            noticeIcon?.setImageDrawable(WalletUtil.getResourceDrawable("side_bar_badge_num_" + badgeNum, context))
            noticeIcon?.visibility = View.VISIBLE
            noticeLayout?.visibility = View.VISIBLE
        }
    }
}
