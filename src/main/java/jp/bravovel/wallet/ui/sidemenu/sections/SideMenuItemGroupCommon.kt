/*
 * Builds the common side menu group with SideMenuItemCommonFactory. The set of rows depends on the
 * login status read from CoreSupport each time create is called, and a null context gives an empty
 * list.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemCommonType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemCommonFactory
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * 常に表示される sidemenu.
 *
 */
class SideMenuItemGroupCommon : SideMenuItemGroupInterface {
    override fun create(
        context: Context?,
        walletInfo: WalletInfo?
    ): MutableList<SideMenuItem> {
        return if (context != null) {
            val factory = SideMenuItemCommonFactory(context)
            // The status is read on each call, so the list shows a login change only once create
            // runs again. The logged-out branch adds LOGIN between HEADER and NOTIFICATION, giving
            // four rows instead of three.
            if (CoreSupport.isLoggedStatus()) {
                mutableListOf(
                    factory.createItem(ItemCommonType.HEADER),
                    factory.createItem(ItemCommonType.NOTIFICATION),
                    factory.createItem(ItemCommonType.SETTING)
                )
            } else {
                mutableListOf(
                    factory.createItem(ItemCommonType.HEADER),
                    factory.createItem(ItemCommonType.LOGIN),
                    factory.createItem(ItemCommonType.NOTIFICATION),
                    factory.createItem(ItemCommonType.SETTING)
                )
            }
        } else {
            mutableListOf()
        }
    }
}
