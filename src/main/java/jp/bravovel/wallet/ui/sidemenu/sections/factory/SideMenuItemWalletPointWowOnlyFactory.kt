/*
 * Builds the wow-only wallet point section of the side menu from a label string resource id.
 * createItem compares the id with known resources. The header id gives a title row, and each of
 * three link ids gives a sub row whose action logs its own click event and opens a fixed URL
 * resource in a WebView. The label is read from the same id through the nullable context, and
 * menuId passes through unchanged.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.content.Context
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemSub
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemTitle
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

/**
 * The context is used here only for label text; a null context leaves every label null but does
 * not stop items from being created.
 */
class SideMenuItemWalletPointWowOnlyFactory(override val context: Context?) : SideMenuItemFactory(context) {

    /**
     * 項目の作成
     * 
     * @param stringId 項目ID
     * @param menuId メニューID
     */
    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        return when (stringId) {
            R.string.sidemenu_wallet_point_wow_only_header -> {
                SideMenuItemTitle(id = menuId, 
                                  text = context?.getString(stringId))
            }
            R.string.sidemenu_wallet_point_wow_only_what_is -> {
                // The click event is sent before the WebView opens. The URL comes from the action's
                // argument, so it does not depend on the context held here.
                SideMenuItemSub(id = menuId, 
                                text = context?.getString(stringId), 
                                action = { 
                                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_WHAT_WOW_ONLY_POINT)
                                    val url = it.getString(R.string.global_menu_wallet_point_wow_only_what_is_url)
                                    WebViewBrowserTransHelper.moveWebView(it, url)
                                })
            }
            R.string.sidemenu_wallet_point_wow_only_use_shopping -> {
                SideMenuItemSub(id = menuId, 
                                text = context?.getString(stringId), 
                                action = {
                                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_WHAT_WOW_ONLY_USE_SHOPPING)
                                    val url = it.getString(R.string.global_menu_wallet_point_wow_only_use_shopping)
                                    WebViewBrowserTransHelper.moveWebView(it, url)
                                })
            }
            // Example: the check-item id with menuId 2 yields a sub row with id 2, and its action
            // logs SIDE_MENU_WHAT_WOW_ONLY_CHECK_ITEM and opens
            // global_menu_wallet_point_wow_only_check_item_url.
            R.string.sidemenu_wallet_point_wow_only_check_item -> {
                SideMenuItemSub(id = menuId, 
                                text = context?.getString(stringId), 
                                action = { 
                                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_WHAT_WOW_ONLY_CHECK_ITEM)
                                    val url = it.getString(R.string.global_menu_wallet_point_wow_only_check_item_url)
                                    WebViewBrowserTransHelper.moveWebView(it, url)
                                })
            }
            else -> {
                // Unmatched ids fall back to a title built from its default arguments; neither
                // menuId nor a label is set on it.
                SideMenuItemTitle()
            }
        }
    }
}
