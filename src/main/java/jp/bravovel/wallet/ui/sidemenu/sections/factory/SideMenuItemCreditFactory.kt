/*
 * Turns a string resource id for the credit section of the side menu into a menu model: a header
 * title, a row showing a stored management number, or link entries. Each link entry's action first
 * reports a click through the base class's sendClickGAEvent with its own action constant. It then
 * opens a page in a web view, reading the URL from resources through the context passed to the
 * action rather than the factory's. Labels come from the factory's nullable context, and any
 * unrecognised id yields an empty SideMenuItemTitle.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.app.Activity
import android.content.Context

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemSub
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemTitle
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemUserData
import jp.bravovel.wallet.util.MynaPointHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

/**
 * The context is redeclared as an override, so this class and its base read the same nullable
 * value; when it is null, the header and sub-entry labels are null.
 */
class SideMenuItemCreditFactory(override val context: Context?) : SideMenuItemFactory(context) {

    /**
     * The branch is chosen by exact match on stringId. Every recognised branch passes menuId
     * through unchanged as the item's id, while the fallback uses SideMenuItemTitle's defaults.
     */
    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        return when (stringId) {
            R.string.sidemenu_credit_header ->
                SideMenuItemTitle(menuId, context?.getString(stringId))
            // The label is the resource text followed by the creditAissId of the user read from
            // the database when the item is built, so it stays fixed until the item is created
            // again. With no user or no id, nothing is appended; for example, text "No." with id
            // "123" gives "No.123".
            R.string.sidemenu_credit_management_number ->
                SideMenuItemUserData(
                    menuId,
                    context?.getString(stringId) + (UserDao(DbManager(context)).getUser()?.creditAissId ?: "")
                )
            // Logging comes before navigation inside the action, so the click is recorded before
            // any page opens; every sub-entry below keeps the same log-then-open order.
            R.string.sidemenu_credit_modify ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_MODIFY)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.global_menu_credit_change_url)
                        )
                    }
                )
            R.string.sidemenu_credit_gold_card_privilege ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_GOLD_CARD_PRIVILEGE)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.confirm_gold_card_privilege_url)
                        )
                    }
                )
            R.string.sidemenu_credit_inquiry ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_INQUIRY)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.global_menu_credit_inquiry_url)
                        )
                    }
                )
            // Each sub-entry pairs one action constant with one URL resource; when adding or
            // editing an entry, keep the two in step so the logged action matches the destination.
            R.string.sidemenu_credit_change_payment_method ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_CHANGE_PAYMENT_METHOD)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.payment_method_change_url)
                        )
                    }
                )
            R.string.sidemenu_credit_gold_card_rank_up ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_GOLD_CARD_RANK_UP)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.global_menu_credit_gold_rank_up_url)
                        )
                    }
                )
            R.string.sidemenu_credit_apply_family_card ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_FAMILY_APPLY)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.global_menu_credit_apply_family_card_url)
                        )
                    }
                )
            R.string.sidemenu_credit_apply_etc_card ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_ETC_APPLY)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.global_menu_credit_apply_etc_card_url)
                        )
                    }
                )
            // Unlike the other entries, the destination depends on the device. The check uses the
            // factory's context, and when that context is not an Activity, the URL handed to
            // moveWebView is null.
            R.string.sidemenu_credit_apply_myna_point ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_MYNA_POINT_APPLY)
                        // Target devices and other devices are sent to different pages
                        val url = if (context is Activity) {
                            // isTargetDevice is given the factory's context, which the enclosing
                            // check has confirmed is an Activity, while both URL strings are read
                            // through the action's context.
                            if (MynaPointHelper.isTargetDevice(context)) {
                                it.getString(R.string.myna_credit_url)
                            } else {
                                it.getString(R.string.myna_credit_non_target_url)
                            }
                        } else null
                        WebViewBrowserTransHelper.moveWebView(it, url)
                    }
                )
            R.string.sidemenu_credit_what_is ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_WHAT_IS)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.global_menu_how_what_au_credit_card_url)
                        )
                    }
                )
            // This is the last recognised id; any id not matched above, including ids from other
            // sections, falls through to the empty title.
            R.string.sidemenu_credit_menu ->
                SideMenuItemSub(
                    menuId,
                    context?.getString(stringId),
                    action = {
                        sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_CREDIT_MENU)
                        WebViewBrowserTransHelper.moveWebView(
                            it,
                            it.getString(R.string.global_menu_credit_menu_url)
                        )
                    }
                )
            else ->
                SideMenuItemTitle()
        }
    }
}
