/*
 * Maps an au PAY side-menu string resource to either a header or a tappable sub-item. Each
 * sub-item's action sends a GA click event first and then opens a screen or web page.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.content.Context

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemSub
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemTitle
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class SideMenuItemAuPayFactory(override val context: Context?): SideMenuItemFactory(context) {
    /**
     * item生成
     * @return [SideMenuItem]
     */
    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        // Unknown string IDs fall through to an empty title item instead of failing.
        return when (stringId) {
            R.string.sidemenu_au_pay_header -> SideMenuItemTitle(menuId, context?.getString(stringId))
            // The lambda's context is the one supplied when the item is tapped. It is separate
            // from the factory's own context, which is the one cast to WalletMainActivity below.
            R.string.sidemenu_au_pay_shop -> SideMenuItemSub(menuId, context?.getString(stringId), null, null, null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_AU_PAY_SHOP)

                // Logged-in users go to the in-app shop list, but only when the factory's context
                // is a WalletMainActivity; for any other context nothing happens. Logged-out users
                // get the shops page in a web view.
                if (CoreSupport.isLoggedStatus()) {
                    (this@SideMenuItemAuPayFactory.context as? WalletMainActivity)?.apply {
                        moveToAvailableShops()
                    }
                } else {
                    WebViewBrowserTransHelper.moveWebView(context, context.getString(R.string.available_shops_url))
                }
            })
            R.string.sidemenu_au_pay_how_to -> SideMenuItemSub(menuId, context?.getString(stringId), null, null, null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_AU_PAY_HOW_TO)
                WebViewBrowserTransHelper.moveWebView(context, context.getString(R.string.au_pay_use_url))
            })
            R.string.sidemenu_au_pay_register_cp_shop -> SideMenuItemSub(menuId, context?.getString(stringId), null, null, null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_AU_PAY_REGISTER_CP_SHOP)
                WebViewBrowserTransHelper.moveWebView(context, context.getString(R.string.au_pay_register_cp_shop_url))
            })
            else -> SideMenuItemTitle()
        }
    }
}
