/*
 * Models a side-menu entry that hands ItemViewType.NOTICE's layout id to SideMenuItem, so its view
 * type cannot vary.
 */
package jp.bravovel.wallet.ui.sidemenu.model

import android.content.Context
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemViewType

/**
 * Data-class equality includes action, so two copies compare equal only when they share the same
 * lambda object.
 */
data class SideMenuItemNotice(
    override val id: Int = -1,
    override val text: String? = null,
    override val imageUrl: String? = null,
    override val subtext: String? = null,
    override val badgeNum: Int? = null,
    override val action: ((Context) -> Unit)? = null
) : SideMenuItem(id, ItemViewType.NOTICE.layoutId, text, imageUrl, subtext, badgeNum, action)
