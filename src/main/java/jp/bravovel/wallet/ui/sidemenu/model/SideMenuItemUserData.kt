package jp.bravovel.wallet.ui.sidemenu.model

import android.content.Context
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemViewType

/**
 * サイドメニューのユーザー情報モデルクラス
 *
 */

data class SideMenuItemUserData(
    override val id: Int = -1,
    override val text: String? = null,
    override val imageUrl: String? = null,
    override val subtext: String? = null,
    override val badgeNum: Int? = null,
    override val action: ((Context) -> Unit)? = null
) : SideMenuItem(id, ItemViewType.USER_DATA.layoutId, text, imageUrl, subtext, badgeNum, action)
