/*
 * Maps each navigation menu entry to its position, numbered from zero.
 */
package jp.bravovel.wallet.ui.main

enum class NavigationMenuIndex(val index: Int) {

    HOME(0),
    POINT(1),
    QR(2),
    PFM(3),
    AVAILABLE_SHOPS(4)
}
