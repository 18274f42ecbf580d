/*
 * Models a side-menu entry fixed to the SUB view type's layout, which it forwards to SideMenuItem
 * with the other fields.
 */
package jp.bravovel.wallet.ui.sidemenu.model

import android.content.Context
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemViewType

/**
 * A no-argument instance is valid: it has id -1 and no text, image, subtext, badge or action.
 */
data class SideMenuItemSub(
    override val id: Int = -1,
    override val text: String? = null,
    override val imageUrl: String? = null,
    override val subtext: String? = null,
    override val badgeNum: Int? = null,
    override val action: ((Context) -> Unit)? = null
) : SideMenuItem(id, ItemViewType.SUB.layoutId, text, imageUrl, subtext, badgeNum, action)
