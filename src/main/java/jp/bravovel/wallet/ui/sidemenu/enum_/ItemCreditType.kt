/*
 * Credit-section item types, each pairing a string resource with a menuId. The menuId is the
 * credit group base of 400 plus an offset from 1 to 13 in declaration order, so WHAT_IS is 401 and
 * HEADER, declared last, is 413. Keeping offsets below 100 keeps these ids clear of the wallet
 * point block that starts at 500. A new entry appended at the end would take offset 14, which is
 * 414.
 */
package jp.bravovel.wallet.ui.sidemenu.enum_

import jp.bravovel.wallet.R

/**
 * メニューアイテムタイプ - クレジット
 */
enum class ItemCreditType(override val stringId: Int, override val menuId: Int) : SideMenuItemType {
    WHAT_IS(R.string.sidemenu_credit_what_is, SideMenuItemGroupType.CREDIT.groupId + 1),
    MENU(R.string.sidemenu_credit_menu, SideMenuItemGroupType.CREDIT.groupId + 2),
    INQUIRY(R.string.sidemenu_credit_inquiry, SideMenuItemGroupType.CREDIT.groupId + 3),
    MANAGEMENT_NUMBER(R.string.sidemenu_credit_management_number, SideMenuItemGroupType.CREDIT.groupId + 4),
    MODIFY(R.string.sidemenu_credit_modify, SideMenuItemGroupType.CREDIT.groupId + 5),
    CHANGE_PAYMENT_METHOD(R.string.sidemenu_credit_change_payment_method, SideMenuItemGroupType.CREDIT.groupId + 6),
    CHARGE_AU_PAY_BALANCE(R.string.sidemenu_credit_charge_au_pay_balance, SideMenuItemGroupType.CREDIT.groupId + 7),
    GOLD_CARD_RANK_UP(R.string.sidemenu_credit_gold_card_rank_up, SideMenuItemGroupType.CREDIT.groupId + 8),
    APPLY_FAMILY_CARD(R.string.sidemenu_credit_apply_family_card, SideMenuItemGroupType.CREDIT.groupId + 9),
    APPLY_ETC_CARD(R.string.sidemenu_credit_apply_etc_card, SideMenuItemGroupType.CREDIT.groupId + 10),
    APPLY_MYNA_POINT(R.string.sidemenu_credit_apply_myna_point, SideMenuItemGroupType.CREDIT.groupId + 11),
    GOLD_CARD_PRIVILEGE(R.string.sidemenu_credit_gold_card_privilege, SideMenuItemGroupType.CREDIT.groupId + 12),
    HEADER(R.string.sidemenu_credit_header, SideMenuItemGroupType.CREDIT.groupId + 13);
}
