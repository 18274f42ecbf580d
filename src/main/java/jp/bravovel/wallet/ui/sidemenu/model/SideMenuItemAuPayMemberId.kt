package jp.bravovel.wallet.ui.sidemenu.model

import jp.bravovel.wallet.ui.sidemenu.enum_.ItemViewType

/**
 * au PAY会員IDだけ特殊レイアウトのため
 *
 * actionは持たない
 */
data class SideMenuItemAuPayMemberId(
        override val id: Int = -1,
        override val text: String? = null,
        val auPayMemberId: String? = null
) : SideMenuItem(
        id,
        ItemViewType.AU_PAY_MEMBER_ID.layoutId,
        text
)
