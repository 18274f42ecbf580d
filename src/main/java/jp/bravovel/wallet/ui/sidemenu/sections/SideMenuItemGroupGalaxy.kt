/*
 * Builds the Galaxy side menu group: a header row, then one row per SynapseAppItem from the
 * constructor. It also sums their unread notification counts into the shared
 * WalletToolBar.galaxyNotificationCount.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context
import com.sybedor.synapse.kddi.android.library.SynapseAppItem
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.SideMenuItemGroupType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemGalaxyFactory
import jp.bravovel.wallet.view.WalletToolBar

/**
 * Galaxy 関連の sidemenu.
 *
 */
class SideMenuItemGroupGalaxy(
    private val synapseAppItem: List<SynapseAppItem>
) : SideMenuItemGroupInterface {

    override fun create(
        context: Context?,
        walletInfo: WalletInfo?
    ): MutableList<SideMenuItem> {
        if (context != null) {
            val factory = SideMenuItemGalaxyFactory(context)
            val itemList =
                mutableListOf(
                    factory.create(
                        R.string.sidemenu_au_app_header,
                        SideMenuItemGroupType.GALAXY_AU_APP.groupId
                    )
                )
            // Only positive counts are added, so counts 2, 0 and 3 give 5.
            var galaxyNotificationCount = 0
            synapseAppItem.map {
                // Both size reads happen before add, so each row receives its own list position as
                // its index: header 0, first app 1, second app 2.
                itemList.add(itemList.size, factory.createItem(it, itemList.size))
                if (it.unreadNotificationCount > 0) {
                    galaxyNotificationCount += it.unreadNotificationCount
                }
            }
            // This is set even when the sum is 0, which clears an older value. A null context
            // leaves the shared value untouched.
            WalletToolBar.galaxyNotificationCount = galaxyNotificationCount
            return itemList
        } else {
            return mutableListOf()
        }
    }
}
