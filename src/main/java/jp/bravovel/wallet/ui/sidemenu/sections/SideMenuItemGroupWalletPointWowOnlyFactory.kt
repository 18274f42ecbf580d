/*
 * Builds the WOW-only wallet point section of the side menu, choosing its items by login state.
 * Logged-in users see a header, what-is, check-item and shopping-use entry; logged-out users see
 * only the first three. Ids run up from the WALLET_POINT_WOW_ONLY group id in list order, and
 * wallet info is not read. A null context yields an empty list.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.SideMenuItemGroupType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemWalletPointWowOnlyFactory
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class SideMenuItemGroupWalletPointWowOnlyFactory : SideMenuItemGroupInterface {

    override fun create(context: Context?, walletInfo: WalletInfo?): MutableList<SideMenuItem> {
        if (context == null) return arrayListOf()

        val factory = SideMenuItemWalletPointWowOnlyFactory(context)
        var groupId = SideMenuItemGroupType.WALLET_POINT_WOW_ONLY.groupId
        // With group id G, the logged-in list gets ids G, G+1, G+2 and G+3.
        return if (CoreSupport.isLoggedStatus()) {

            mutableListOf(
                factory.create(R.string.sidemenu_wallet_point_wow_only_header, groupId++),
                factory.create(R.string.sidemenu_wallet_point_wow_only_what_is, groupId++),
                factory.create(R.string.sidemenu_wallet_point_wow_only_check_item, groupId++),
                factory.create(R.string.sidemenu_wallet_point_wow_only_use_shopping, groupId++)
            )
        } else {
            mutableListOf(
                factory.create(R.string.sidemenu_wallet_point_wow_only_header, groupId++),
                factory.create(R.string.sidemenu_wallet_point_wow_only_what_is, groupId++),
                factory.create(R.string.sidemenu_wallet_point_wow_only_check_item, groupId)
            )
        }
    }
}
