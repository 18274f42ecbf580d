/*
 * Builds the side menu as one flat list by appending each section's items in a fixed order. The
 * two-argument create produces the sections that are always present, from the common block through
 * the other block. The four-argument create wraps it: it puts an optional ad section first and
 * adds the Galaxy and version sections after it.
 */
package jp.bravovel.wallet.ui.sidemenu

import android.content.Context

import com.sybedor.synapse.kddi.android.library.SynapseAppItem

import jp.bravovel.wallet.enums.SideMenuAdgShowType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupAdg
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupAuPay
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupCommon
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupCredit
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupGalaxy
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupOther
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupPrepaid
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupVersion
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupWalletPoint
import jp.bravovel.wallet.ui.sidemenu.sections.SideMenuItemGroupWalletPointWowOnlyFactory
import jp.bravovel.wallet.util.SideMenuHelper

/**
 * メニューアイテムリスト
 */
class SideMenuItemGroup : SideMenuItemGroupInterface {

    /**
     * The order of the calls below is the order of the returned list: common, prepaid, au PAY,
     * credit, wallet point, wow-only point, other. Only the prepaid and credit sections receive
     * walletInfo; the rest get just the context, which may be null.
     */
    override fun create(context: Context?, walletInfo: WalletInfo?): List<SideMenuItem> {
        val items: MutableList<SideMenuItem> = mutableListOf()

        // Passing index = items.size inserts at the current end, so each addAll in this class
        // appends exactly as addAll(elements) would.
        items.addAll(index = items.size, elements = SideMenuItemGroupCommon().create(context))
        items.addAll(index = items.size, elements = SideMenuItemGroupPrepaid().create(context, walletInfo))
        items.addAll(index = items.size, elements = SideMenuItemGroupAuPay().create(context))
        items.addAll(index = items.size, elements = SideMenuItemGroupCredit().create(context, walletInfo))
        items.addAll(index = items.size, elements = SideMenuItemGroupWalletPoint().create(context))
        items.addAll(index = items.size, elements = SideMenuItemGroupWalletPointWowOnlyFactory().create(context))
        items.addAll(index = items.size, elements = SideMenuItemGroupOther().create(context))

        return items
    }

    /**
     * メニューアイテムリスト生成メソッド
     * メニュー表示に必要な情報を引数から受け取りリストを作成して返す
     */
    fun create(
        context: Context?,
        synapseAppItem: List<SynapseAppItem>,
        walletInfo: WalletInfo? = null,
        adgItem: SideMenuHelper.AdgItem
    ): List<SideMenuItem> {
        val items: MutableList<SideMenuItem> = ArrayList()
        // The ad section is added only when adgType equals the type value of DEFAULT, SHOW or
        // NO_UPDATE. Any other value leaves it out, and the rest of the list is built the same way
        // either way.
        when (adgItem.adgType) {
            SideMenuAdgShowType.DEFAULT.type,
            SideMenuAdgShowType.SHOW.type,
            SideMenuAdgShowType.NO_UPDATE.type
                -> {
                items.addAll(
                    index = items.size,
                    elements = SideMenuItemGroupAdg(adgItem = adgItem).create(context)
                )
            }
            else -> {}
        }
        // With only context and walletInfo, this call resolves to the two-argument override above,
        // so the shared sections follow the ad section. walletInfo may still be null through its
        // default.
        items.addAll(index = items.size, elements = create(context, walletInfo))
        // Galaxy items are built from the given synapseAppItem list, and the version section then
        // closes the list.
        items.addAll(index = items.size, elements = SideMenuItemGroupGalaxy(synapseAppItem = synapseAppItem).create(context))
        items.addAll(index = items.size, elements = SideMenuItemGroupVersion().create(context))
        return items
    }
}
