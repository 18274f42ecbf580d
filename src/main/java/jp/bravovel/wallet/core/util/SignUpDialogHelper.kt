/*
 * Shows sign-up error dialogs whose buttons depend on a SignUpActionResultCode, and sends button
 * presses back to the caller through SignUpDialogHookAction. showErrorDialog chooses a button
 * layout with showApiErrorDialog and shows a non-cancelable AlertDialog. On a click it maps the
 * dialog's code to a follow-up code, and actionResultCodeAction turns that code into at most one
 * hook call. Codes with no layout show nothing and return null.
 */
package jp.bravovel.wallet.core.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.Window
import jp.bravovel.wallet.R
import jp.bravovel.wallet.enums.SignUpActionResultCode
import jp.bravovel.wallet.util.LogUtil

object SignUpDialogHelper {
    /**
     * コカアプリ側のエラーコード
     */
    const val COCOA_APP_ERROR = "CCA99999"
    /**
     * ビスケットアプリ側のエラーコード
     */
    const val BISCUIT_APP_ERROR = "99999"

    // エラーダイアログを表示
    fun showErrorDialog(context: Context, message: String, actionResultCode: SignUpActionResultCode?, hookAction: SignUpDialogHookAction): AlertDialog? {
        // ダイアログ表示＆ボタン押下処理
        return showApiErrorDialog(
            context, message, actionResultCode
        ) { di, id: Int ->
            when (id) {
                // Cancel calls a hook only for CLOSE_OR_RETRY_ACTIVITY, which becomes hookFinish;
                // for every other code it just dismisses.
                DialogInterface.BUTTON_NEGATIVE -> {
                    LogUtil.d("登録導線ダイアログ($message): [Cancel]押下.")
                    di.dismiss()
                    when(actionResultCode) {
                        SignUpActionResultCode.CLOSE_OR_RETRY_ACTIVITY -> actionResultCodeAction(SignUpActionResultCode.CLOSE_ACTIVITY, hookAction)
                        else -> { }
                    }

                }
                // Retry codes lead to hookRetry, CLOSE_OR_NEXT_DLG to hookNextRegistration and
                // OK_TRANS_ID_CREATE to hookOkAuIDCreate. Any other code passes through unchanged,
                // so CLOSE_ACTIVITY calls hookFinish and CLOSE_DLG calls nothing.
                DialogInterface.BUTTON_POSITIVE -> {
                    LogUtil.d("登録導線ダイアログ($message): [OK]押下.")
                    di.dismiss()
                    when(actionResultCode) {
                        SignUpActionResultCode.CLOSE_OR_RETRY_DLG, SignUpActionResultCode.CLOSE_OR_RETRY_ACTIVITY -> actionResultCodeAction(SignUpActionResultCode.RETRY_API, hookAction)
                        SignUpActionResultCode.CLOSE_OR_NEXT_DLG -> actionResultCodeAction(SignUpActionResultCode.NEXT_REGISTRATION, hookAction)
                        SignUpActionResultCode.OK_TRANS_ID_CREATE -> actionResultCodeAction(SignUpActionResultCode.NEXT_AU_ID_CREATE, hookAction)
                        else -> actionResultCodeAction(actionResultCode, hookAction)
                    }
                }
            }
        }
    }

    /**
     * Can also be called without a dialog. Only RETRY_API, NEXT_REGISTRATION, NEXT_AU_ID_CREATE
     * and CLOSE_ACTIVITY reach a hook; null and other codes are ignored.
     */
    fun actionResultCodeAction(actionResultCode: SignUpActionResultCode?, hookAction: SignUpDialogHookAction) {
        when(actionResultCode) {
            SignUpActionResultCode.RETRY_API -> hookAction.hookRetry()
            SignUpActionResultCode.NEXT_REGISTRATION -> hookAction.hookNextRegistration()
            SignUpActionResultCode.NEXT_AU_ID_CREATE -> hookAction.hookOkAuIDCreate()
            SignUpActionResultCode.CLOSE_ACTIVITY -> hookAction.hookFinish()
            else -> { }
        }
    }
    /**
     * APIエラー時のエラーダイアログを表示
     */
    private fun showApiErrorDialog(context: Context, message: String, actionResultCode: SignUpActionResultCode?, dialogClickListener: DialogInterface.OnClickListener): AlertDialog? {
        // Two-button layouts put the close text on the negative button and retry or OK on the
        // positive one. Single-button layouts pass only okStr and leave the negative label at its
        // default.
        when(actionResultCode) {
            SignUpActionResultCode.CLOSE_DLG ,SignUpActionResultCode.CLOSE_ACTIVITY-> {
                return showNoTitleAlertDialog(context, message, okStr = context.getString(R.string.signup_openuser_dlg_close), dialogClickListener = dialogClickListener)
            }
            SignUpActionResultCode.CLOSE_OR_RETRY_DLG, SignUpActionResultCode.CLOSE_OR_RETRY_ACTIVITY -> {
                return showNoTitleAlertDialog(context, message, context.getString(R.string.signup_openuser_dlg_close), context.getString(R.string.signup_openuser_dlg_retry), dialogClickListener)
            }
            SignUpActionResultCode.OK_TRANS_ID_CREATE -> {
                return showNoTitleAlertDialog(context, message, okStr = context.getString(R.string.signup_openuser_dlg_ok), dialogClickListener = dialogClickListener)
            }
            SignUpActionResultCode.CLOSE_OR_NEXT_DLG -> {
                return showNoTitleAlertDialog(context, message, context.getString(R.string.signup_openuser_dlg_close), context.getString(
                    R.string.signup_openuser_dlg_ok), dialogClickListener)
            }
            else -> { }
        }
        // Reached for null or any code not listed above, so no dialog appears and no hook can
        // fire.
        return null
    }

    /**
     * タイトルなしのアラートダイアログを表示
     */
    private fun showNoTitleAlertDialog(context: Context, message: String, cancelStr: String = "", okStr: String, dialogClickListener: DialogInterface.OnClickListener): AlertDialog {
        // With setCancelable(false), back or an outside tap cannot dismiss the dialog, so every
        // close goes through a button and the shared listener.
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton(cancelStr, dialogClickListener)
            .setPositiveButton(okStr, dialogClickListener)
            .setCancelable(false)
            .create()
        // The window feature is requested before show, which must come after it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()
        return dialog
    }

    /**
     * Implemented by the caller; each method matches one follow-up code in actionResultCodeAction.
     */
    interface SignUpDialogHookAction {
        // リトライ処理
        fun hookRetry()
        // 次のステップへ
        fun hookNextRegistration()
        // AUID発行処理
        fun hookOkAuIDCreate()
        // 画面を閉じる
        fun hookFinish()
    }
}
