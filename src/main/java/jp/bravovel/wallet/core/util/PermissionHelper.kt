/*
 * Settles the account permission needed before login and shows two dialogs about it.
 * requestGetAccountsPermissions asks AuIdLoginUtil which permissions are required. If runtime
 * permissions do not apply, or GET_ACCOUNTS is not listed, login starts at once; otherwise an
 * explanation dialog leads to the system permission prompt. The prompt's result, with request code
 * 0, arrives in the activity's onRequestPermissionsResult. showGetAccountsContactInfoDialog offers
 * a shortcut to the app's system settings page.
 */
package jp.bravovel.wallet.core.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.View

import com.lanretix.android.ast.auIdLogin

import jp.bravovel.wallet.R
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.PackageHelper

import java.util.ArrayList

object PermissionHelper {

    /**
     * アカウント取得権限の許可をリクエストする
     *
     * @param activity アクティビティ
     */
    fun requestGetAccountsPermissions(activity: Activity) {
        AuIdLoginUtil.getRequiredPermissions(activity, object : auIdLogin.IASTPermissionCallback {
            override fun onSuccess(permissions: ArrayList<String>) {
                // Below API 23, permissions are granted at install, so there is nothing to ask and
                // login can start directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !permissions.contains(Manifest.permission.GET_ACCOUNTS)) {
                    AuIdLoginHelper.startLogin(activity)
                } else {
                    PermissionHelper.showGetAccountsDescriptionDialog(activity)
                }
            }

            override fun onError(error: auIdLogin.ASTResult) {
                AuIdLoginUtil.showASTLoginErrorIfResultError(activity, error)
            }
        })
    }

    /**
     * Reached only on API 23 and above, where Activity.requestPermissions exists.
     */
    private fun showGetAccountsDescriptionDialog(activity: Activity?) {
        if (activity == null) return
        val dialog = AlertDialog.Builder(activity).create()
        // Touching outside does not close the dialog, so the user must go through the next button.
        dialog.setCanceledOnTouchOutside(false)

        val layoutInflater = activity.layoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_get_account_description, null)
        view.findViewById<View>(R.id.button_next).setOnClickListener {
            dialog.dismiss()

            // Request code 0 is what the activity sees in its permission result callback.
            activity.requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS), 0)
        }

        dialog.setView(view)
        // Showing a dialog on a finishing activity fails with a window token error, so it is
        // skipped then.
        if (!activity.isFinishing)
            dialog.show()
    }

    fun showGetAccountsContactInfoDialog(context: Context?) {
        if (context == null) return
        val dialog = AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.permission_info_description))
                .setNegativeButton(context.getString(R.string.permission_info_close)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }.setPositiveButton(context.getString(R.string.permission_info_setting)) { _, _ ->
                    PackageHelper.startSettingsAppDetails(context)
                }.create()

        dialog.setCanceledOnTouchOutside(false)
        // Only an Activity can be checked for finishing; any other context shows the dialog
        // unconditionally.
        when (context) {
            is Activity -> {
                if (!context.isFinishing) {
                    dialog.show()
                }
            }
            else -> dialog.show()
        }
    }
}
