/*
 * Lists the side menu groups, each with a fixed integer id from 0 to 6.
 */
package jp.bravovel.wallet.db.entity

enum class SideMenuGroupId(val id: Int) {
    DEFAULT(0),
    COMMON(1),
    PREPAID_CARD(2),
    AU_PAY(3),
    CREDIT_CARD(4),
    POINT(5),
    OTHER(6),
}
