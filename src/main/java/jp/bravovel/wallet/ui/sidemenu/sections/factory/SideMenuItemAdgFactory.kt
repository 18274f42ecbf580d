/*
 * Builds the side-menu entry that holds an ADG ad view, picking between reusing the previous ad,
 * creating a new one, or having none, based on the given AdgItem.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.content.Context

import com.socdm.d.adgeneration.ADG

import jp.bravovel.wallet.enums.SideMenuAdgShowType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemAdg
import jp.bravovel.wallet.util.SideMenuHelper

class SideMenuItemAdgFactory(override val context: Context?, val adgItem: SideMenuHelper.AdgItem): SideMenuItemFactory(context) {

    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        return SideMenuItemAdg(menuId, context?.getString(stringId), null, null, null, null, createAdg(adgItem))
    }

    /**
     * Reuse comes first: with NO_UPDATE and a non-empty nowItem, the first earlier ad is returned.
     * Otherwise only SHOW creates a new ADG, and any other type gives null.
     */
    private fun createAdg(adgItem: SideMenuHelper.AdgItem): ADG? {
        adgItem.nowItem?.let { lastAdgItems ->
            if (lastAdgItems.size > 0 && adgItem.adgType == SideMenuAdgShowType.NO_UPDATE.type) {
                return lastAdgItems.first().adg
            }
        }

        if (adgItem.adgType == SideMenuAdgShowType.SHOW.type) {
            return ADG(context)
        }

        return null
    }
}
