/*
 * Base for the side-menu factories: create and the SideMenuItemType overload both route into the
 * subclass's createItem, and sendClickGAEvent logs a click under the side-menu click category
 * using the given action's name.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.content.Context

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.ui.sidemenu.enum_.SideMenuItemType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.util.WalletLogger

abstract class SideMenuItemFactory(open val context: Context?) {

    fun create(stringId: Int, menuId: Int): SideMenuItem {
        return createItem(stringId, menuId)
    }

    abstract fun createItem(stringId: Int, menuId: Int): SideMenuItem

    fun sendClickGAEvent(actionName: GaFbConstants.Action) {
        WalletLogger.sendGaCxaCategoryActionLog(
            GaFbConstants.Category.SIDE_MENU_CLICK.categoryName,
            actionName.actionName
        )
    }

    /**
     * Reads both ids from the enum entry.
     */
    fun createItem(itemType: SideMenuItemType): SideMenuItem {
        return create(itemType.stringId, itemType.menuId)
    }
}
