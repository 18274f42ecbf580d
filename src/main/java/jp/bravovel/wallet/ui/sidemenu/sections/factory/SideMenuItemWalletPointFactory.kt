/*
 * Builds the wallet point section of the side menu from a label string resource id. createItem
 * compares the id with known resources. The header id gives a title row, and each of four link ids
 * gives a sub row whose action logs a click event and opens a fixed URL resource in a WebView. The
 * same id picks the branch and supplies the label, while menuId is copied into the model
 * unchanged. Nothing is stored between calls, so items can be built in any order.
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
 * The context is used here only to read label text; when it is null, every label comes out null,
 * but items are still built.
 */
class SideMenuItemWalletPointFactory(override val context: Context?) : SideMenuItemFactory(context) {

    /**
     * 項目の作成
     * 
     * @param stringId 項目ID
     * @param menuId メニューID
     */
    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        // Example: stringId R.string.sidemenu_wallet_point_use with menuId 5 gives a
        // SideMenuItemSub with id 5 and that string as its text, and its action logs
        // SIDE_MENU_USE_POINT and opens global_menu_use_point_url.
        return when (stringId) {
            R.string.sidemenu_wallet_point_header -> {
                SideMenuItemTitle(id = menuId, 
                                  text = context?.getString(stringId))
            }
            R.string.sidemenu_wallet_point_what_is -> {
                // Each link step logs its click event first, then opens the URL in a WebView. The
                // URL is resolved from the action's own argument, not from this factory's nullable
                // context.
                SideMenuItemSub(id = menuId, 
                                text = context?.getString(stringId), 
                                action = { 
                                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_WHAT_AU_POINT)
                                    val url = it.getString(R.string.global_menu_how_what_au_point_url)
                                    WebViewBrowserTransHelper.moveWebView(it, url)
                               })
            }
            R.string.sidemenu_wallet_point_use -> {
                SideMenuItemSub(id = menuId, 
                                text = context?.getString(stringId), 
                                action = {
                                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_USE_POINT)
                                    val url = it.getString(R.string.global_menu_use_point_url)
                                    WebViewBrowserTransHelper.moveWebView(it, url)
                               })
            }
            R.string.sidemenu_wallet_point_earn -> {
                SideMenuItemSub(id = menuId, 
                                text = context?.getString(stringId), 
                                action = { 
                                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_EARN_POINT)
                                    val url = it.getString(R.string.global_menu_charge_point_url)
                                    WebViewBrowserTransHelper.moveWebView(it, url)
                               })
            }
            R.string.sidemenu_wallet_point_gacha -> {
                SideMenuItemSub(id = menuId, 
                                text = context?.getString(stringId), 
                                action = { 
                                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_POINT_GACHA)
                                    val url = it.getString(R.string.global_menu_point_gacha_url)
                                    WebViewBrowserTransHelper.moveWebView(it, url)
                               })
            }
            else -> {
                // Any id not matched above returns a title built from its default arguments, so
                // the caller still receives a model; neither menuId nor a label is applied to it.
                SideMenuItemTitle()
            }
        }
    }
}
