/*
 * Common-section item types. Each menuId is the common group base of 100 plus a running offset, so
 * HEADER is 101 and LOGIN is 104.
 */
package jp.bravovel.wallet.ui.sidemenu.enum_

import jp.bravovel.wallet.R

/**
 * メニューアイテムタイプ - 共通
 */
enum class ItemCommonType(override val stringId: Int, override val menuId: Int) : SideMenuItemType {
    HEADER(R.string.sidemenu_common_header, SideMenuItemGroupType.COMMON.groupId + 1),
    NOTIFICATION(R.string.sidemenu_common_notification, SideMenuItemGroupType.COMMON.groupId + 2),
    SETTING(R.string.sidemenu_common_setting, SideMenuItemGroupType.COMMON.groupId + 3),
    LOGIN(R.string.sidemenu_common_login, SideMenuItemGroupType.COMMON.groupId + 4);
}
