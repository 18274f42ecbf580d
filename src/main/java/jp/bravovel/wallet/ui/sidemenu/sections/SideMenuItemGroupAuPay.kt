/*
 * Builds the four-row auPay side menu group from string resources through
 * SideMenuItemAuPayFactory, giving each row an id derived from
 * SideMenuItemGroupType.AU_PAY.groupId. A null context gives an empty list.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.SideMenuItemGroupType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemAuPayFactory

/**
 * auPay 関連の sidemenu.
 *
 */
class SideMenuItemGroupAuPay : SideMenuItemGroupInterface {
    override fun create(
        context: Context?,
        walletInfo: WalletInfo?
    ): MutableList<SideMenuItem> {
        return if (context != null) {
            val factory = SideMenuItemAuPayFactory(context)
            val groupId = SideMenuItemGroupType.AU_PAY.groupId
            // shopId is groupId + 2, so the ids run consecutively in list order: with a groupId of
            // 100 the rows get 100, 101, 102 and 103.
            val shopId = groupId + 1 + 1
            mutableListOf(
                factory.create(R.string.sidemenu_au_pay_header, groupId),
                factory.create(R.string.sidemenu_au_pay_how_to, groupId + 1),
                factory.create(R.string.sidemenu_au_pay_shop, shopId),
                factory.create(R.string.sidemenu_au_pay_register_cp_shop, shopId + 1)
            )
        } else {
            mutableListOf()
        }
    }
}
