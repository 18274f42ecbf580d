/*
 * Item types for the other section, with menuIds from 801 to 814 made by adding offsets 1 to 14 to
 * the other group base of 800. Each entry names the string resource shown for it, and the ids rise
 * in declaration order, so a new entry appended at the end would take 815. Offsets under 100 keep
 * the ids out of the Galaxy block that starts at 900.
 */
package jp.bravovel.wallet.ui.sidemenu.enum_

import jp.bravovel.wallet.R

/**
 * メニューアイテムタイプ - その他
 */
enum class ItemOtherType(override val stringId: Int, override val menuId: Int) : SideMenuItemType {
    HEADER(R.string.sidemenu_other_header, SideMenuItemGroupType.OTHER.groupId + 1),
    LOGIN_USER(R.string.sidemenu_other_login_user, SideMenuItemGroupType.OTHER.groupId + 2),
    SETTING(R.string.sidemenu_other_setting, SideMenuItemGroupType.OTHER.groupId + 3),
    LOGOUT(R.string.sidemenu_other_logout, SideMenuItemGroupType.OTHER.groupId + 4),
    CHANGE_MAIL_ADDRESS(R.string.sidemenu_other_change_mail_address, SideMenuItemGroupType.OTHER.groupId + 5),
    FAQ(R.string.sidemenu_other_faq, SideMenuItemGroupType.OTHER.groupId + 6),
    MESSAGE(R.string.sidemenu_other_message, SideMenuItemGroupType.OTHER.groupId + 7),
    TERMS_OF_SERVICE(R.string.sidemenu_other_terms_of_service, SideMenuItemGroupType.OTHER.groupId + 8),
    PRIVACY_POLICY(R.string.sidemenu_other_privacy_policy, SideMenuItemGroupType.OTHER.groupId + 9),
    COPYRIGHT_INFORMATION(R.string.sidemenu_other_copyright_information, SideMenuItemGroupType.OTHER.groupId + 10),
    LATEST_APP(R.string.sidemenu_other_app_latest_version, SideMenuItemGroupType.OTHER.groupId + 11),
    SET_EMP_NO(R.string.sidemenu_other_set_emp_no, SideMenuItemGroupType.OTHER.groupId + 12),
    /**
     * The two debug entries hold the last offsets, 13 and 14, giving ids 813 and 814.
     */
    DEBUG_USER_STATUS_CODE(R.string.sidemenu_other_debug_user_status_code, SideMenuItemGroupType.OTHER.groupId + 13),
    DEBUG_CREDIT_CARD_CONTRACT_STATUS(R.string.sidemenu_other_debug_credit_card_contract_status, SideMenuItemGroupType.OTHER.groupId + 14),
}
