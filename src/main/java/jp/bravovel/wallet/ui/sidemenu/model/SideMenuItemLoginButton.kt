/*
 * Models a side-menu entry whose layout is always the login-button view type, which it passes up
 * to SideMenuItem.
 */
package jp.bravovel.wallet.ui.sidemenu.model

import android.content.Context
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemViewType

/**
 * Every field is optional: id defaults to -1 and all the rest default to null.
 */
data class SideMenuItemLoginButton(
    override val id: Int = -1,
    override val text: String? = null,
    override val imageUrl: String? = null,
    override val subtext: String? = null,
    override val badgeNum: Int? = null,
    override val action: ((Context) -> Unit)? = null
) : SideMenuItem(id, ItemViewType.LOGIN_BUTTON.layoutId, text, imageUrl, subtext, badgeNum, action)
