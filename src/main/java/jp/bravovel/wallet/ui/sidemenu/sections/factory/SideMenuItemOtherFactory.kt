/*
 * Turns a string resource id into one entry of the side menu's other section, pairing it with the
 * caller's menu id. Titles and database-backed text are resolved when the item is built. Click
 * actions run later with the Context handed to each SideMenuItemSub lambda. Most actions send a GA
 * click event through sendClickGAEvent and then open a URL or screen, show a dialog, or start au
 * ID handling. Ids that match no branch get an empty SideMenuItemTitle.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.lanretix.android.ast.auIdLogin

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.UserLoginActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.LogoutReason
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemSub
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemTitle
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemUserData
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.ChatSupportHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.OssTransHelper
import jp.bravovel.wallet.util.trans.UserAgreementTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

/**
 * Builds the items of the side menu's "other" section, choosing each by its string resource id.
 * When context is null, titles are null, because every getString goes through context?.
 */
class SideMenuItemOtherFactory(override val context: Context?) : SideMenuItemFactory(context) {

    /**
     * Each call builds a new item and picks the branch by stringId alone, so the caller must pass
     * one of the ids handled below to get anything but the empty fallback. Database reads in some
     * branches happen here, not when the item is clicked, so the shown values are a snapshot from
     * build time.
     */
    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        return when (stringId) {
            R.string.sidemenu_other_header -> {
                val title = context?.getString(stringId)
                SideMenuItemTitle(menuId, title)
            }
            R.string.sidemenu_other_login_user -> {
                // Falls back to the error label when no au ID is stored
                val auId =
                    UserDao(DbManager(context)).getUser()?.aliasAuId?.ifEmpty { context?.getString(R.string.au_id_error) } ?: context?.getString(R.string.au_id_error)
                // The label text and the alias are joined directly with no separator, so any
                // spacing has to be in the string resource itself.
                val title = context?.getString(stringId) + auId
                SideMenuItemUserData(menuId, title)
            }
            R.string.sidemenu_other_debug_credit_card_contract_status -> {
                val title = context?.getString(stringId)
                // The user row is read once while the menu is built. If there is no row, the
                // template below renders the literal text null after the colon.
                val user = UserDao(DbManager(context)).getUser()
                // This item and the one for the user status code are built with only a layout and
                // text, and no menuId is passed.
                SideMenuItem(layoutId = R.layout.gmenu_sub_item, text = "$title: ${user?.creditCardContractStatus}")
            }
            R.string.sidemenu_other_debug_user_status_code -> {
                val title = context?.getString(stringId)
                // Only the record stored under DataType.NEW is read. A missing record shows null
                // in the text, as with the contract status.
                val prepaidInfo = PrepaidInfoDao(DbManager(context)).getPrepaidInfo(DataType.NEW)
                SideMenuItem(layoutId = R.layout.gmenu_sub_item, text = "$title: ${prepaidInfo?.userStatusCode}")
            }
            R.string.sidemenu_other_set_emp_no -> {
                val title = context?.getString(stringId)
                // In this lambda and the ones that follow, it is the Context supplied at click
                // time, which is used for inflating views, building dialogs and reading strings.
                SideMenuItemSub(menuId, title) {
                    val dialogView = LayoutInflater.from(it)
                        .inflate(R.layout.dialog_set_emp_no, null)
                    val input = dialogView.findViewById<View>(R.id.input_emp_no) as EditText
                    // The field is prefilled from the same preference key that the OK button
                    // writes, so reopening the dialog shows the last saved value.
                    input.setText(PrefUtil.getSpValStr(it, "set_emp_no_for_debug"))
                    // Clear only empties the field. Nothing is stored until OK is pressed, and
                    // Cancel leaves the saved value unchanged.
                    dialogView.findViewById<View>(R.id.btn_clear).setOnClickListener {
                        input.text.clear()
                    }
                    AlertDialog.Builder(it)
                        .setView(dialogView)
                        .setPositiveButton(
                            it.getString(R.string.dialog_set_emp_no_ok),
                            DialogInterface.OnClickListener { dialog, _ ->
                                PrefUtil.putSpValStr(it, "set_emp_no_for_debug", input.text.toString())
                                dialog.dismiss()
                            }
                        )
                        .setNegativeButton(
                            it.getString(R.string.dialog_set_emp_no_cancel),
                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                        )
                        .create()
                        .show()
                }
            }
            R.string.sidemenu_other_app_latest_version -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_LATEST_VERSION)
                    // The URL is read from resources at click time, using the clicking Context
                    // rather than the factory's context.
                    val url = it.getString(R.string.global_menu_latest_app_url)
                    WebViewBrowserTransHelper.moveWebView(it, url)
                }
            }
            R.string.sidemenu_other_faq -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_FAQ)
                    val url = it.getString(R.string.global_menu_question_url)
                    WebViewBrowserTransHelper.moveWebView(it, url)
                }
            }
            R.string.sidemenu_other_message -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_MESSAGE)
                    // The chat URL is computed on each click and opened through moveBrowser, while
                    // the neighbouring rows use moveWebView.
                    WebViewBrowserTransHelper.moveBrowser(it, ChatSupportHelper.getChatSupportUrl(it))
                }
            }
            R.string.sidemenu_other_terms_of_service -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_TERMS_OF_SERVICE)
                    // The int and boolean are passed through to moveUserAgreement exactly as they
                    // are.
                    UserAgreementTransHelper.moveUserAgreement(it, 0, false)
                }
            }
            R.string.sidemenu_other_privacy_policy -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_PRIVACY_POLICY)
                    val url = it.getString(R.string.au_wallet_privacy_policy_url)
                    WebViewBrowserTransHelper.moveWebView(it, url)
                }
            }
            R.string.sidemenu_other_change_mail_address -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_MAIL_ADDRESS)
                    val url = it.getString(R.string.global_menu_change_mail_address_url)
                    WebViewBrowserTransHelper.moveWebView(it, url)
                }
            }
            R.string.sidemenu_other_copyright_information -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_COPYRIGHT_INFORMATION)
                    // No URL is involved here; the helper receives only the Context.
                    OssTransHelper.moveOSS(it)
                }
            }
            R.string.sidemenu_other_setting -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_AU_ID_SETTING)
                    // A UserLoginActivity starts the setting flow itself. Any other Context is
                    // cast to Activity, so that cast throws for a Context that is not an Activity.
                    if (it is UserLoginActivity) it.startAuIdSetting()
                    else AuIdLoginUtil.showSettingMenu(it as Activity, object : auIdLogin.IASTCallback {
                        // Only the error callback is overridden. The result is handed to a helper
                        // that decides from it whether to show a login error.
                        override fun onError(result: auIdLogin.ASTResult?) {
                            AuIdLoginUtil.showASTLoginErrorIfResultError(it, result)
                        }
                    })
                }
            }
            R.string.sidemenu_other_logout -> {
                val title = context?.getString(stringId)
                SideMenuItemSub(menuId, title) {
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_OTHER_LOGOUT)
                    // Here the inflater comes from the system service, while the employee number
                    // dialog uses LayoutInflater.from. Both inflate with no parent because the
                    // dialog hosts the view.
                    val inflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val view = inflater.inflate(R.layout.dialog_alert, null)
                    val dlgTitle = view.findViewById<View>(R.id.alert_dlg_title) as TextView
                    dlgTitle.text = it.getString(R.string.dialog_logout_title)
                    // The inflated view replaces the standard title, so the title text has to be
                    // set on its TextView before the dialog is built.
                    val dlg = AlertDialog.Builder(it).setCustomTitle(view)
                    dlg.setPositiveButton(R.string.dialog_logout_ok, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // The logout reason is recorded before the logout call, so it is already
                        // set when the logout runs.
                        WalletLogger.setLogoutReason(LogoutReason.USER_ACTION.value)
                        AuIdLoginUtil.logoutByUserAction(it as Activity)
                    })
                    dlg.setNegativeButton(R.string.dialog_logout_cancel, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    })
                    // Together with setCanceledOnTouchOutside below, this blocks both the back
                    // button and outside taps. The user can only leave through OK or Cancel.
                    dlg.setCancelable(false)
                    val alertDlg = dlg.create()
                    alertDlg.setCanceledOnTouchOutside(false)
                    alertDlg.show()
                }
            }
            else -> {
                // This is the fallback for unmatched ids. It uses the no-argument constructor, so
                // it carries neither the menuId nor a title.
                SideMenuItemTitle()
            }
        }
    }
}
