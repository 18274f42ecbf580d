/*
 * Lists the row kinds the side menu can draw, pairing each with an integer rawValue and the layout
 * resource to inflate for it. The rawValues run from 0 to 8 in declaration order, so each equals
 * the constant's ordinal. getHolder takes a view already inflated from such a layout and wraps it
 * in the matching holder class.
 */
package jp.bravovel.wallet.ui.sidemenu.enum_

import android.view.View

import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuAdgViewHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuAuAppNoNoticeViewHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuAuAppViewHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuAuPayMemberIdViewHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuLoginViewHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuNoticeViewHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuSubItemViewHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuTitleViewHolder
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuUserDataViewHolder

/**
 * メニューアイテムの View タイプ
 */
enum class ItemViewType(
    val rawValue: Int,
    val layoutId: Int
) {
    TITLE(0, R.layout.gmenu_title_item),
    SUB(1, R.layout.gmenu_sub_item),
    NOTICE(2, R.layout.gmenu_notice_item),
    LOGIN_BUTTON(3, R.layout.gmenu_login_item),
    USER_DATA(4, R.layout.gmenu_user_data_item),
    AU_APP(5, R.layout.gmenu_app_item),
    AU_APP_NO_NOTICE(6, R.layout.gmenu_app_item_no_notice),
    ADG(7, R.layout.gmenu_adg),
    AU_PAY_MEMBER_ID(8, R.layout.gmenu_au_pay_member_id_item);

    /**
     * The when compares this constant's rawValue with each constant's rawValue in turn and takes
     * the first match, so rawValues must stay distinct. Every constant shown has its own branch,
     * so the else fallback to a title holder is reached only by a constant added without one. For
     * example, ADG has rawValue 7, which selects SideMenuAdgViewHolder.
     */
    fun getHolder(layout: View): SideMenuHolder {
        return when (rawValue) {
            TITLE.rawValue -> SideMenuTitleViewHolder(layout)
            SUB.rawValue -> SideMenuSubItemViewHolder(layout)
            NOTICE.rawValue -> SideMenuNoticeViewHolder(layout)
            LOGIN_BUTTON.rawValue -> SideMenuLoginViewHolder(layout)
            USER_DATA.rawValue -> SideMenuUserDataViewHolder(layout)
            AU_APP.rawValue -> SideMenuAuAppViewHolder(layout)
            AU_APP_NO_NOTICE.rawValue -> SideMenuAuAppNoNoticeViewHolder(layout)
            ADG.rawValue -> SideMenuAdgViewHolder(layout)
            AU_PAY_MEMBER_ID.rawValue -> SideMenuAuPayMemberIdViewHolder(layout)
            else -> SideMenuTitleViewHolder(layout)
        }
    }
}
