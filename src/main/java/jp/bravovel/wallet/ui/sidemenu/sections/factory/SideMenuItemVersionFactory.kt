/*
 * Builds the side-menu version header as a title reading "Ver." plus the app's version name; any
 * other string id yields an empty title.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.content.Context

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.util.AppVersionHelper
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemTitle

class SideMenuItemVersionFactory(override val context: Context?) : SideMenuItemFactory(context) {
    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        return when (stringId) {
            R.string.sidemenu_version_header -> {
                // Text is assembled when the item is created, so a version name "1.2.3" shows
                // "Ver.1.2.3".
                SideMenuItemTitle(menuId, "Ver.${AppVersionHelper.getVersionName()}")
            }
            else -> SideMenuItemTitle()
        }
    }
}
