/*
 * Builds the version section of the side menu as a single header item. The item is made from the
 * version header string, with the VERSION group id as its id. A null context yields an empty list
 * instead.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.SideMenuItemGroupType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemVersionFactory

/**
 * バージョン情報
 */
class SideMenuItemGroupVersion : SideMenuItemGroupInterface {

    override fun create(context: Context?, walletInfo: WalletInfo?): MutableList<SideMenuItem> {
        if (context == null) return arrayListOf()

        val factory = SideMenuItemVersionFactory(context)

        return mutableListOf(
            factory.create(R.string.sidemenu_version_header, SideMenuItemGroupType.VERSION.groupId)
        )
    }
}
