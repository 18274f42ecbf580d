package jp.bravovel.wallet.ui.sidemenu.enum_

/**
 * アイテムタイプ
 */
interface SideMenuItemType {
    /**
     * 文字列ID
     */
    val stringId: Int

    /**
     * メニューID
     */
    val menuId: Int
}
