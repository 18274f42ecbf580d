/*
 * Turns a string resource id into one prepaid side-menu entry: a section title, a line showing the
 * stored user's wmMgNumber, or a tappable sub-item whose click handler logs an analytics action
 * and then opens a web page, the payout flow or the charge flow. Labels and the user record are
 * read when each item is created, while destination strings and user status are read only when the
 * item is tapped.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.app.Activity
import android.content.Context

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemSub
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemTitle
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemUserData
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

/**
 * プリペイド機能に関係するメニューのViewFactory
 */
class SideMenuItemPrepaidFactory(override val context: Context?) : SideMenuItemFactory(context) {
    /**
     * Each branch is chosen by stringId, and every non-title item carries the caller's menuId. Any
     * id not listed falls to the else branch, so a caller always receives an item, an empty title,
     * and never an exception for an unknown id.
     */
    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        return when (stringId) {
            R.string.sidemenu_prepaid_header -> SideMenuItemTitle(stringId, context?.getString(stringId))
            R.string.sidemenu_prepaid_management_number -> {
                // The user row is fetched from the database on every call to this branch, so the
                // text reflects the data at the time the menu is built, not when it is shown.
                val user = UserDao(DbManager(context)).getUser()
                val wmMgNumber = user?.wmMgNumber
                // A missing user and a user without a number are treated alike: both fall through
                // to the prepaid_error text.
                if (wmMgNumber != null) {
                    // Label and number are joined with no separator, so a label "L" and number
                    // "123" give the text "L123".
                    SideMenuItemUserData(menuId, "${context?.getString(stringId)}${wmMgNumber}")
                } else {
                    SideMenuItemUserData(
                        menuId,
                        context?.getString(R.string.prepaid_error)
                    )
                }
            }
            // The lambda parameter shadows the factory's nullable context field. Inside each
            // handler, context is the non-null one passed at click time, which is why getString is
            // called on it without a null check.
            R.string.sidemenu_prepaid_identification_code -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_CHECK_IN)
                WebViewBrowserTransHelper.moveWebView(context, context.getString(R.string.global_menu_check_in_url))
            })
            R.string.sidemenu_prepaid_registration -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null,{ context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_REGISTRATION)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.global_menu_request_card_url)
                )
            })
            R.string.sidemenu_prepaid_with_draw -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_REMIT)
                // The click-time context is cast to Activity, so invoking this handler with a
                // non-Activity context throws ClassCastException.
                WalletCommon.startPrepaidPayoutIfValidElseReturnFalse(context as Activity)
            })
            R.string.sidemenu_prepaid_auto_charge -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_CHARGE)
                ChargeTransHelper.moveCharge(
                    context,
                    WalletCommon.getUserStatus(context).jbankStatus,
                    false
                )
            })
            R.string.sidemenu_prepaid_charge_history -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null,{ context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_CONFIRM_CHARGE_HISTORY)

                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.charge_history_url)
                )
            })
            R.string.sidemenu_prepaid_confirm_auto_charge -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_CONFIRM_AUTO_CHARGE)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.global_menu_acharge_detail_url)
                )
            })
            R.string.sidemenu_prepaid_cashback -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_CASHBACK)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.global_menu_cash_back_url)
                )
            })
            R.string.sidemenu_prepaid_inquiry -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null,{ context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_INQUIRY)
                WebViewBrowserTransHelper.moveWebView(context, context.getString(R.string.global_menu_inquiry_url))
            })
            R.string.sidemenu_prepaid_how_to -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null,{ context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_HOW_TO_USE)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.global_menu_how_to_use_au_card_url)
                )
            })
            R.string.sidemenu_prepaid_what_is -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_WHAT_IS)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.global_menu_how_what_au_card_url)
                )
            })
            R.string.sidemenu_prepaid_menu -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_MENU)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.global_menu_prepaid_url)
                )
            })
            R.string.sidemenu_prepaid_notification -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null,{ context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_NOTIFICATION)
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.global_menu_mail_setting_url)
                )
            })
            R.string.sidemenu_prepaid_surrender -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null,{ context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_PREPAID_PAUSE)
                WebViewBrowserTransHelper.moveWebView(context, context.getString(R.string.global_menu_lock_set_url))
            })
            // Unlike the entries above, this item and the applying item below send no analytics
            // event and only open their page.
            R.string.sidemenu_prepaid_jibun_bank_apply -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null,{ context ->
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.jbank_identity_application_url)
                )
            })
            R.string.sidemenu_prepaid_jibun_bank_applying -> SideMenuItemSub(menuId, context?.getString(stringId), null, null,null,{ context ->
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    context.getString(R.string.jbank_identity_applying_url)
                )
            })
            else -> SideMenuItemTitle()
        }
    }
}
