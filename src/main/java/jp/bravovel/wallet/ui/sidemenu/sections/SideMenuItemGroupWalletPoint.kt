/*
 * Builds the wallet point section of the side menu as a fixed list of five items: a header
 * followed by four entries, made by the wallet point factory from string resources. It reads
 * neither login state nor wallet info, and a null context yields an empty list.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.SideMenuItemGroupType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemWalletPointFactory

class SideMenuItemGroupWalletPoint : SideMenuItemGroupInterface {

    override fun create(context: Context?, walletInfo: WalletInfo?): MutableList<SideMenuItem> {
        if (context == null) return arrayListOf()

        val factory = SideMenuItemWalletPointFactory(context)
        // Post-increment gives consecutive ids: with group id G, the header gets G, what-is G+1,
        // use G+2, earn G+3 and gacha G+4.
        var groupId = SideMenuItemGroupType.WALLET_POINT.groupId

        return mutableListOf(

            factory.create(R.string.sidemenu_wallet_point_header, groupId++),
            factory.create(R.string.sidemenu_wallet_point_what_is, groupId++),
            factory.create(R.string.sidemenu_wallet_point_use, groupId++),
            factory.create(R.string.sidemenu_wallet_point_earn, groupId++),
            factory.create(R.string.sidemenu_wallet_point_gacha, groupId++)
        )
    }
}
