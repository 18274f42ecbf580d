/*
 * Models a side-menu entry bound to the TITLE view type's layout id, and each property overrides
 * the matching SideMenuItem member.
 */
package jp.bravovel.wallet.ui.sidemenu.model

import android.content.Context
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemViewType

/**
 * With these defaults, callers can pass only text by name, which leaves id at -1 and every other
 * field null.
 */
data class SideMenuItemTitle(
    override val id: Int = -1,
    override val text: String? = null,
    override val imageUrl: String? = null,
    override val subtext: String? = null,
    override val badgeNum: Int? = null,
    override val action: ((Context) -> Unit)? = null
) : SideMenuItem(id, ItemViewType.TITLE.layoutId, text, imageUrl, subtext, badgeNum, action)
