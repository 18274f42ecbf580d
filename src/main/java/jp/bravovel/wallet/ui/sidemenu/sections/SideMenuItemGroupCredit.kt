/*
 * Builds the credit-card section of the side menu as a list of SideMenuItem entries picked by
 * login state, corporate flag, card status, member type and card type. create() stores the context
 * and wallet info in fields, rebuilds the factory, and then hands off to one private builder per
 * case. Those builders read the stored walletInfo, so they only work after create() has set it.
 * Gold and non-gold lists may also get an au PAY card entry and a Myna point entry inserted at
 * computed positions.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.CreditCardType
import jp.bravovel.wallet.enums.CreditMemberType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemCreditType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemSub
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemCreditFactory
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.AuPayCardTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class SideMenuItemGroupCredit : SideMenuItemGroupInterface {

    /**
     * Replaced with a new factory on every create() call that has a non-null context.
     */
    lateinit var factory: SideMenuItemCreditFactory
    private lateinit var context: Context
    /**
     * Set only when the user is logged in and walletInfo is non-null. The builders that read it
     * would throw UninitializedPropertyAccessException before that.
     */
    private lateinit var walletInfo: WalletInfo

    /**
     * Returns an empty list, never null, when the context is missing, walletInfo is null or the
     * section should be skipped.
     */
    override fun create(context: Context?, walletInfo: WalletInfo?): List<SideMenuItem> {
        // 初期化
        if (context != null) {
            this.context = context
            this.factory = SideMenuItemCreditFactory(context)
        } else {
            return mutableListOf()
        }

        // Logged-out users get a fixed list without any walletInfo check: HEADER, WHAT_IS,
        // INQUIRY.
        if (!CoreSupport.isLoggedStatus()) {
            return notLoginItems().apply {
                add(0, factory.createItem(ItemCreditType.HEADER))
            }
        }

        walletInfo?.let { it ->
            this.walletInfo = it
            if (it.shouldSkipSideMenuCreditSection()) {
                return mutableListOf()
            }
            // Corporate users are matched before the status is examined, so their status value
            // does not matter here. The when on the enum is exhaustive, so a new CreditCardStatus
            // will not compile until it gets a branch.
            val items: MutableList<SideMenuItem> = when {
                it.isCorporateUser() -> corporateUserItems()
                else -> when (it.creditCardStatus) {
                    CreditCardStatus.NO_HOLD -> noHoldItems()
                    CreditCardStatus.NO_HOLD_NEGATIVE -> nonHoldNegativeItems()
                    CreditCardStatus.APPLY -> applyingItems()
                    CreditCardStatus.IN_USE -> inUsingItems()
                    CreditCardStatus.CS_INQUIRY -> customerSupportInquiryItems()
                    CreditCardStatus.AU_ID_CANCELLATION -> auIdCancellationItems()
                    CreditCardStatus.NOT_APPLY -> noDisplayItems()
                    CreditCardStatus.RESPONSE_LIMIT -> flowRestrictedItems()
                    CreditCardStatus.CORPORATE_USER -> corporateUserItems()
                    CreditCardStatus.ERROR -> noDisplayItems()
                }
            }
            // The header is added only to a non-empty list, so NOT_APPLY and ERROR hide the whole
            // section, header included.
            if (items.isNotEmpty()) {
                items.add(0, factory.createItem(ItemCreditType.HEADER))
            }
            return items
        }

        return mutableListOf()
    }

    private fun notLoginItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.WHAT_IS),
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    private fun noHoldItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.WHAT_IS),
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    private fun nonHoldNegativeItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.WHAT_IS),
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    private fun applyingItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.WHAT_IS),
            factory.createItem(ItemCreditType.MENU),
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    /**
     * Splits in-use holders by member type: family members get a shorter list, and both
     * book-member types go on to the card-type check.
     */
    private fun inUsingItems(): MutableList<SideMenuItem> {
        return when (walletInfo.hnnKzkHanKbn) {
            CreditMemberType.FAMILY_MEMBER -> familyMemberItems()
            CreditMemberType.BOOK_MEMBER_NOT_EXIST_FAMILY -> regularMemberItems()
            CreditMemberType.BOOK_MEMBER_EXIST_FAMILY -> regularMemberItems()
        }
    }

    private fun familyMemberItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.MANAGEMENT_NUMBER),
            factory.createItem(ItemCreditType.MODIFY),
            factory.createItem(ItemCreditType.MENU),
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    private fun customerSupportInquiryItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.MANAGEMENT_NUMBER),
            factory.createItem(ItemCreditType.MENU),
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    private fun regularMemberItems(): MutableList<SideMenuItem> {
        return when (walletInfo.crdSbt) {
            CreditCardType.GOLD_CARD -> goldItems()
            CreditCardType.SILVER_CARD -> notGoldItems()
            CreditCardType.REGULAR_CARD -> notGoldItems()
        }
    }

    /**
     * Starts with eight fixed entries and then may insert up to two more. The au PAY insert runs
     * first, so it shifts APPLY_ETC_CARD from index 4 to 5. Because the Myna lookup searches by
     * id, it still lands right after the ETC entry (at index 6 rather than 5).
     */
    private fun notGoldItems(): MutableList<SideMenuItem> {
        val items = mutableListOf(
            factory.createItem(ItemCreditType.MANAGEMENT_NUMBER),
            factory.createItem(ItemCreditType.CHANGE_PAYMENT_METHOD),
            factory.createItem(ItemCreditType.GOLD_CARD_RANK_UP),
            factory.createItem(ItemCreditType.APPLY_FAMILY_CARD),
            factory.createItem(ItemCreditType.APPLY_ETC_CARD),
            factory.createItem(ItemCreditType.MODIFY),
            factory.createItem(ItemCreditType.MENU),
            factory.createItem(ItemCreditType.INQUIRY)
        )
        if (walletInfo.shouldShowAuPayCard()) {
            addAuPayCardSideMenuItem(items)
        }

        if (shouldShowMynaPoint()) {
            addMynaPointSideMenuItem(items)
        }

        return items
    }

    /**
     * Same list and insert order as notGoldItems, except that GOLD_CARD_PRIVILEGE takes the place
     * of GOLD_CARD_RANK_UP.
     */
    private fun goldItems(): MutableList<SideMenuItem> {
        val items = mutableListOf(
            factory.createItem(ItemCreditType.MANAGEMENT_NUMBER),
            factory.createItem(ItemCreditType.CHANGE_PAYMENT_METHOD),
            factory.createItem(ItemCreditType.GOLD_CARD_PRIVILEGE),
            factory.createItem(ItemCreditType.APPLY_FAMILY_CARD),
            factory.createItem(ItemCreditType.APPLY_ETC_CARD),
            factory.createItem(ItemCreditType.MODIFY),
            factory.createItem(ItemCreditType.MENU),
            factory.createItem(ItemCreditType.INQUIRY)
        )
        if (walletInfo.shouldShowAuPayCard()) {
            addAuPayCardSideMenuItem(items)
        }

        if (shouldShowMynaPoint()) {
            addMynaPointSideMenuItem(items)
        }

        return items
    }

    private fun auIdCancellationItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.WHAT_IS),
            factory.createItem(ItemCreditType.MODIFY),
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    private fun flowRestrictedItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    private fun corporateUserItems(): MutableList<SideMenuItem> {
        return mutableListOf(
            factory.createItem(ItemCreditType.WHAT_IS),
            factory.createItem(ItemCreditType.INQUIRY)
        )
    }

    private fun noDisplayItems(): MutableList<SideMenuItem> {
        return mutableListOf()
    }

    /**
     * Reads the control-URL info through the application instance, not the stored context. Returns
     * false when that info is null or the whitelist lacks the "myna_point_credit_enabled" key.
     */
    private fun shouldShowMynaPoint(): Boolean {
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())

        if (controlUrlInfo == null || !controlUrlInfo.hasWhiteList("myna_point_credit_enabled")) {
            return false
        }

        return true
    }

    /**
     * Linear scan that compares each item id with the type's menuId. It returns the first match,
     * or -1 when there is none, including for an empty list.
     */
    private fun getSideMenuItemIndex(sideMenuItems: List<SideMenuItem>, itemCreditType: ItemCreditType): Int {
        for (i in sideMenuItems.indices) {
            if (sideMenuItems[i].id == itemCreditType.menuId) {
                return i
            }
        }
        return -1
    }

    // Inserts the au PAY card entry right after the payment method item
    private fun addAuPayCardSideMenuItem(items: MutableList<SideMenuItem>) {
        val pos = getSideMenuItemIndex(items, ItemCreditType.CHANGE_PAYMENT_METHOD)

        // Does nothing when the list has no payment-method entry, so lists built without it never
        // get the au PAY entry.
        if (pos < 0) {
            return
        }

        // Example: CHANGE_PAYMENT_METHOD sits at index 1, so the new entry is inserted at index 2,
        // and 2 is also what is passed on to build its id.
        items.add(pos + 1, getAuPayCardSideMenuItem(pos + 1))
    }

    // Inserts the Myna point entry right after the ETC card item
    private fun addMynaPointSideMenuItem(items: MutableList<SideMenuItem>) {
        val pos = getSideMenuItemIndex(items, ItemCreditType.APPLY_ETC_CARD)

        // Same guard as above. When no ETC card entry is present, the Myna point entry is skipped.
        if (pos < 0) {
            return
        }

        items.add(pos + 1, factory.createItem(ItemCreditType.APPLY_MYNA_POINT))
    }

    /**
     * The id is the given pos plus one, so an entry inserted at index 2 gets id 3. The text comes
     * from the CHARGE_AU_PAY_BALANCE string resource.
     */
    private fun getAuPayCardSideMenuItem(pos: Int): SideMenuItemSub {
        return SideMenuItemSub(
            id = pos + 1,
            text = WalletApplication.getInstance().getString(ItemCreditType.CHARGE_AU_PAY_BALANCE.stringId),
            action = {
                walletInfo.userType?.let { userType ->
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.SIDE_MENU_CLICK.categoryName, GaFbConstants.Action.SIDE_MENU_CREDIT_CHARGE_AU_PAY_BALANCE.actionName)
                    // Runs only when userType is non-null. It sends the side-menu click analytics
                    // event first and then opens the web view. It uses the context and walletInfo
                    // fields as they are at click time, so a later create() call changes what an
                    // old item opens.
                    AuPayCardTransHelper.startWebViewActivity(context, userType, walletInfo)
                }
            }
        )
    }
}
