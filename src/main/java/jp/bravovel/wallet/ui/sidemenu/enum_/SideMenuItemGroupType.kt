/*
 * Base number for each section. Item menuIds add a small offset, so CREDIT at 400 gives ids 401 to
 * 413.
 */
package jp.bravovel.wallet.ui.sidemenu.enum_

/**
 * グループタイプ
 */
enum class SideMenuItemGroupType(val groupId: Int) {
    COMMON(100),
    PREPAID(200),
    AU_PAY(300),
    CREDIT(400),
    WALLET_POINT(500),
    WOW_POINT(600),
    WALLET_POINT_WOW_ONLY(700),
    OTHER(800),
    GALAXY(900),
    GALAXY_AU_APP(990),
    VERSION(1000),
    ADG(1100)
}
