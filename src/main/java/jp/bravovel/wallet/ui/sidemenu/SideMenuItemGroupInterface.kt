/*
 * Contract for producing the side menu's ordered item list from an optional context and optional
 * wallet info.
 */
package jp.bravovel.wallet.ui.sidemenu

import android.content.Context

import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem

/**
 * メニューアイテムリストInterface
 */
interface SideMenuItemGroupInterface {
    /**
     * Both parameters default to null, and overrides such as SideMenuItemGroup.create inherit
     * these defaults, so a bare create() call compiles.
     */
    fun create(context: Context? = null, walletInfo: WalletInfo? = null): List<SideMenuItem>
}
