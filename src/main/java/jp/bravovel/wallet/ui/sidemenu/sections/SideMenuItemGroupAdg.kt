/*
 * Builds the side menu group for the AdgItem passed to the constructor. create makes a
 * SideMenuItemAdgFactory from the context and that item, then returns a one-element mutable list
 * holding the ItemAdgType.ADG row.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemAdgType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemAdgFactory
import jp.bravovel.wallet.util.SideMenuHelper

class SideMenuItemGroupAdg(
    val adgItem: SideMenuHelper.AdgItem
) : SideMenuItemGroupInterface {
    override fun create(
        context: Context?,
        walletInfo: WalletInfo?
    ): MutableList<SideMenuItem> {
        return if (context != null) {
            val factory = SideMenuItemAdgFactory(context, adgItem)
            mutableListOf(
                factory.createItem(ItemAdgType.ADG)
            )
        } else {
            // A null context yields an empty list, so this group adds no rows.
            mutableListOf()
        }
    }
}
