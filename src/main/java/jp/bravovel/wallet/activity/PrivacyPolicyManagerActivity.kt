/*
 * Shows the privacy policy manager fragment full-screen and treats back as cancelling the
 * agreement. On cancel it sends a GA event, deletes the stored last agreement date, records
 * PPM_CANCEL as the logout reason and logs the user out. The cancel steps live in a public object,
 * so any Activity can run them.
 */
package jp.bravovel.wallet.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.bravovel.wallet.enums.LogoutReason
import jp.bravovel.wallet.fragment.PrivacyPolicyManagerFragment
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletLogger

class PrivacyPolicyManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager
            .beginTransaction()
            .replace(android.R.id.content, PrivacyPolicyManagerFragment())
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so back never just finishes the screen; it always
        // runs the cancel path.
        CancelCloseActionComposable.doCancel(this)
    }

    object CancelCloseActionComposable {
        fun doCancel(activity: Activity?) {
            // With a null activity nothing happens: no log, no preference change, no logout.
            if (activity != null) {
                // GA計測
                WalletLogger.sendGaCxaCategoryActionLog(
                    "【click】利用規約画面",
                    "利用規約画面_×閉じ", null
                )

                // 最終利用規約同意日時を削除
                PrefUtil.removeSpKey(activity, "ppmLastAgreementDate")
                // Set before logging out so the reason is already in place when logoutByUserAction
                // runs.
                WalletLogger.setLogoutReason(LogoutReason.PPM_CANCEL.value)
                // ログアウト実行
                AuIdLoginUtil.logoutByUserAction(activity)
            }
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, PrivacyPolicyManagerActivity::class.java)
            // NEW_TASK lets a non-Activity Context start this screen. CLEAR_TOP finishes any
            // activities above an existing instance in the task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
