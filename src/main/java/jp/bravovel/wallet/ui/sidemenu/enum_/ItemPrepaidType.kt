/*
 * Prepaid-section item types, each tying a string resource to a menuId equal to the prepaid group
 * base of 200 plus an offset. Offsets run from 1 to 17 in declaration order, giving WHAT_IS 201,
 * JIBUN_BANK_APPLY 213 and HEADER 217. JIBUN_BANK_APPLY and JIBUN_BANK_APPLYING are separate
 * entries with their own strings and ids, 213 and 215. Offsets below 100 keep every id within 201
 * to 299, away from the AU_PAY block at 300.
 */
package jp.bravovel.wallet.ui.sidemenu.enum_

import jp.bravovel.wallet.R

/**
 * メニューアイテムタイプ - プリペイド
 */
enum class ItemPrepaidType(override val stringId: Int, override val menuId: Int) : SideMenuItemType {
    WHAT_IS(R.string.sidemenu_prepaid_what_is, SideMenuItemGroupType.PREPAID.groupId + 1),
    REGISTRATION(R.string.sidemenu_prepaid_registration, SideMenuItemGroupType.PREPAID.groupId + 2),
    INQUIRY(R.string.sidemenu_prepaid_inquiry, SideMenuItemGroupType.PREPAID.groupId + 3),
    HOW_TO(R.string.sidemenu_prepaid_how_to, SideMenuItemGroupType.PREPAID.groupId + 4),
    IDENTIFICATION_CODE(R.string.sidemenu_prepaid_identification_code, SideMenuItemGroupType.PREPAID.groupId + 5),
    NOTIFICATION(R.string.sidemenu_prepaid_notification, SideMenuItemGroupType.PREPAID.groupId + 6),
    MANAGEMENT_NUMBER(R.string.sidemenu_prepaid_management_number, SideMenuItemGroupType.PREPAID.groupId + 7),
    AUTO_CHARGE(R.string.sidemenu_prepaid_auto_charge, SideMenuItemGroupType.PREPAID.groupId + 8),
    CHARGE_HISTORY(R.string.sidemenu_prepaid_charge_history, SideMenuItemGroupType.PREPAID.groupId + 9),
    CONFIRM_AUTO_CHARGE(R.string.sidemenu_prepaid_confirm_auto_charge, SideMenuItemGroupType.PREPAID.groupId + 10),
    SURRENDER(R.string.sidemenu_prepaid_surrender, SideMenuItemGroupType.PREPAID.groupId + 11),
    MENU(R.string.sidemenu_prepaid_menu, SideMenuItemGroupType.PREPAID.groupId + 12),
    JIBUN_BANK_APPLY(R.string.sidemenu_prepaid_jibun_bank_apply, SideMenuItemGroupType.PREPAID.groupId + 13),
    CASHBACK(R.string.sidemenu_prepaid_cashback, SideMenuItemGroupType.PREPAID.groupId + 14),
    JIBUN_BANK_APPLYING(R.string.sidemenu_prepaid_jibun_bank_applying, SideMenuItemGroupType.PREPAID.groupId + 15),
    WITH_DRAW(R.string.sidemenu_prepaid_with_draw, SideMenuItemGroupType.PREPAID.groupId + 16),
    HEADER(R.string.sidemenu_prepaid_header, SideMenuItemGroupType.PREPAID.groupId + 17);
}
