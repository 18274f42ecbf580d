/*
 * Builds side-menu items for the app-list section: a header title from a string id, and per-app
 * entries from Synapse items. Apps with unread notifications become entries with a badge and
 * subtext, and other apps become plain entries; either kind launches the app through Synapse when
 * clicked.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.app.Activity
import android.content.Context

import com.sybedor.synapse.kddi.android.library.Synapse
import com.sybedor.synapse.kddi.android.library.SynapseAppItem

import jp.bravovel.wallet.R
import jp.bravovel.wallet.ui.sidemenu.enum_.SideMenuItemGroupType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemAuApp
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemAuAppNoNotice
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemTitle

class SideMenuItemGalaxyFactory(override val context: Context?) : SideMenuItemFactory(context) {

    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        return when (stringId) {
            R.string.sidemenu_au_app_header -> {
                SideMenuItemTitle(menuId, context?.getString(stringId))
            }
            else ->
                SideMenuItemTitle()
        }
    }

    /**
     * Each action casts its context to Activity, so it must be invoked with an Activity or the
     * cast throws ClassCastException. Offsetting by the group id separates these ids from the
     * menuId given; for example, menuId 3 becomes 3 plus GALAXY.groupId.
     */
    fun createItem(synapseItem: SynapseAppItem, menuId: Int): SideMenuItem {
        return if (synapseItem.unreadNotificationCount > 0) {
            // notificationTextList must be non-empty whenever the count is positive, since first()
            // throws on an empty list. Both branches offset id by GALAXY.groupId.
            SideMenuItemAuApp(
                id = menuId + SideMenuItemGroupType.GALAXY.groupId,
                text = synapseItem.appName,
                imageUrl = synapseItem.lightIconUrl,
                subtext = synapseItem.notificationTextList.first(),
                badgeNum = synapseItem.unreadNotificationCount,
                action = {
                    Synapse.launchApp(synapseItem, it as Activity)
                }
            )
        } else {
            // Zero or negative counts land here, so the entry shows no badge or subtext.
            SideMenuItemAuAppNoNotice(
                id = menuId + SideMenuItemGroupType.GALAXY.groupId,
                text = synapseItem.appName,
                imageUrl = synapseItem.lightIconUrl,
                action = {
                    Synapse.launchApp(synapseItem, it as Activity)
                }
            )
        }
    }

}
