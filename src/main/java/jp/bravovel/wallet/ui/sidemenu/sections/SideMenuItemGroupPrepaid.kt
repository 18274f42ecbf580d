/*
 * Builds the prepaid section of the side menu. For logged-out users, create returns a fixed set of
 * items; for logged-in users, it maps the wallet's prepaid menu entries into items. On both paths
 * it then puts a header first. create stores the context, factory and wallet info in fields that
 * every helper reads, so helpers must run only after create; walletInfo is set only on the
 * logged-in path, the only path that reaches the helpers using it. Each entry item gets a title
 * and layout, and may get a tap action that logs an analytics event and opens charge, payout, a
 * web view or the MynaPoint registration screen.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.app.Activity
import android.content.Context
import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.db.entity.SideMenuEntity
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.mynapoint.MynaPointRegistrationActivity
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemPrepaidType
import jp.bravovel.wallet.ui.sidemenu.enum_.SideMenuItemGroupType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemAuPayMemberId
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemPrepaidFactory
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class SideMenuItemGroupPrepaid : SideMenuItemGroupInterface {

    private lateinit var factory: SideMenuItemPrepaidFactory
    private lateinit var walletInfo: WalletInfo
    /**
     * Kept so that tap actions built here can start screens later; the charge, transfer and web
     * view actions use this stored context rather than the one passed to the action.
     */
    private lateinit var context: Context

    override fun create(context: Context?, walletInfo: WalletInfo?): MutableList<SideMenuItem> {
        // A null context yields an empty list with no header, since the factory cannot be built.
        if (context == null) return arrayListOf()
        this.context = context
        factory = SideMenuItemPrepaidFactory(context)

        // If logged in with a null walletInfo, let returns null, the elvis gives an empty list,
        // and the result is the header alone.
        val items = if (CoreSupport.isLoggedStatus()) {
            walletInfo?.let { info ->
                this.walletInfo = info
                createSideMenuList()
            }
        } else {
            notLoginItems()
        } ?: arrayListOf()

        // The header goes in at index 0 on both paths, so logged out gives header, WHAT_IS,
        // REGISTRATION, INQUIRY.
        items.add(0, factory.createItem(ItemPrepaidType.HEADER))

        return items
    }

    private fun notLoginItems() = mutableListOf(
        factory.createItem(ItemPrepaidType.WHAT_IS),
        factory.createItem(ItemPrepaidType.REGISTRATION),
        factory.createItem(ItemPrepaidType.INQUIRY)
    )

    // region #SideBarPrepaidMenu

    private fun createSideMenuList(): MutableList<SideMenuItem> {
        // Each id is the group id plus the position plus one, so with group id G the first entry
        // gets G+1 and the third G+3. A null or empty menu falls back to a single WHAT_IS item.
        return walletInfo.prepaidSideMenu?.mapIndexed { index: Int, entity: SideMenuEntity ->

            if (isSideMenuAuPayMemberId(entity)) {
                // The entry whose menuId matches AU_PAY_MEMBER_ID becomes this item type carrying
                // the wallet's member id, with no layout or action passed.
                SideMenuItemAuPayMemberId(
                    id = SideMenuItemGroupType.PREPAID.groupId + index + 1,
                    text = getTitle(entity),
                    auPayMemberId = walletInfo.auWalletMemberId
                )
            } else {
                SideMenuItem(
                    id = SideMenuItemGroupType.PREPAID.groupId + index + 1,
                    layoutId = getLayoutId(entity),
                    text = getTitle(entity),
                    action = getAction(entity)
                )
            }

        }?.toMutableList()
            ?.ifEmpty {
                mutableListOf(
                    factory.createItem(ItemPrepaidType.WHAT_IS)
                )
            } ?: mutableListOf(
            factory.createItem(ItemPrepaidType.WHAT_IS)
        )
    }

    private fun getLayoutId(sideMenuEntity: SideMenuEntity): Int {
        return when {
            isSideMenuAuPayMemberId(sideMenuEntity) -> {
                R.layout.gmenu_au_pay_member_id_item
            }
            // Entries without a URL get the user data layout, matching getAction, which gives them
            // no tap action unless they are MynaPoint.
            sideMenuEntity.url.isEmpty() -> {
                R.layout.gmenu_user_data_item
            }
            else -> {
                R.layout.gmenu_sub_item
            }
        }
    }

    private fun getTitle(entity: SideMenuEntity): String {
        return when (entity.menuId) {
            // An empty member id makes the error string replace the title rather than being
            // appended to it.
            FixedMenu.AU_PAY_MEMBER_ID.id -> if (walletInfo.auWalletMemberId.isNotEmpty()) {
                entity.title
            } else {
                context.getString(R.string.prepaid_error)
            }
            FixedMenu.WEB_MONEY_PREPAID_NUMBER.id -> getFixedMenuTitle(
                entity.title,
                walletInfo.wmMgPin
            )
            else -> entity.title
        }
    }

    private fun getFixedMenuTitle(title: String, value: String): String {
        // E.g. title "A" with value "123" gives "A\n123", shown on two lines; an empty value drops
        // the title and shows only the error string.
        return if (value.isNotEmpty()) "$title\n$value" else context.getString(R.string.prepaid_error)
    }

    private fun getAction(entity: SideMenuEntity): ((Context) -> Unit)? = when {
        // MynaPoint is checked first, so such an entry gets an action even when its url is empty.
        entity.isMynaPoint() -> {
            {
                sendClickGAEvent(entity.title)
                it.startActivity(MynaPointRegistrationActivity.createIntent(it))
            }
        }
        // A null action leaves the item without a tap handler.
        entity.url.isEmpty() -> null
        else -> {
            {
                sendClickGAEvent(entity.title)

                // The url is compared whole against the charge and transfer scheme URLs; any other
                // value opens in the web view.
                when (entity.url) {
                    SchemeType.CHARGE.schemeUrl -> moveToCharge()
                    SchemeType.TRANSFER.schemeUrl -> moveToTransfer()
                    else -> transitionWebView(entity.url)
                }
            }
        }
    }

    private fun moveToCharge() {
        val jbankStatus = walletInfo.jbankInfo.jbankStatus
        ChargeTransHelper.moveCharge(context, jbankStatus, false)
    }

    private fun moveToTransfer() {
        // The stored context must be an Activity for this cast to succeed; the returned value is
        // not used.
        WalletCommon.startPrepaidPayoutIfValidElseReturnFalse(context as Activity)
    }

    private fun transitionWebView(url: String) {
        val webViewUrl = if (url.matches(startsWithHttpRegex)) {
            url
        } else {
            "https://portal.example$url"
        }
        WebViewBrowserTransHelper.moveWebView(context, webViewUrl)

    }

    private fun isSideMenuAuPayMemberId(sideMenuEntity: SideMenuEntity): Boolean =
        sideMenuEntity.menuId == FixedMenu.AU_PAY_MEMBER_ID.id

    private fun sendClickGAEvent(title: String) {
        // The title is formatted into the global_ga_prepaid string to form the action label,
        // logged under the side menu click category.
        val action = context.getString(R.string.global_ga_prepaid, title)
        WalletLogger.sendGaCxaCategoryActionLog(
            GaFbConstants.Category.SIDE_MENU_CLICK.categoryName,
            action
        )
    }

    companion object {

        private val startsWithHttpRegex = "^https?://.+$".toRegex()
    }

    /**
     * These ids are compared as strings with SideMenuEntity.menuId to choose the special title and
     * item handling above.
     */
    private enum class FixedMenu(val id: String) {
        AU_PAY_MEMBER_ID("1"),
        WEB_MONEY_PREPAID_NUMBER("32")
    }
}
