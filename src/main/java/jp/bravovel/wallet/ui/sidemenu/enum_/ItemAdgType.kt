/*
 * Single ad item type; its menuId is the ad group base plus one, which is 1101.
 */
package jp.bravovel.wallet.ui.sidemenu.enum_

import jp.bravovel.wallet.R

/**
 * メニューアイテムタイプ - 広告
 */
enum class ItemAdgType(override val stringId: Int, override val menuId: Int) : SideMenuItemType {
    ADG(R.string.sidemenu_adg, SideMenuItemGroupType.ADG.groupId + 1);
}
