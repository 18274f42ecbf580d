/*
 * Decides when the app should show its own device credential lock screen, and builds the system
 * confirm credential intent for it. startDeviceCredentialActivity launches the lock screen only
 * when shouldDeviceSecurityLock allows it and the current context is not excluded.
 * isUnlockDeviceSecurity accepts a result only when it carries the fixed request code 1001 and
 * RESULT_OK.
 */
package jp.bravovel.wallet.util

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build

import jp.bravovel.wallet.core.util.AuIdLoginHelper
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.kpp.KPPAlertDialog
import jp.bravovel.wallet.opo.OpoAlertDialog
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity
import jp.bravovel.wallet.ui.main.DeviceCredentialSchemeActivity

/*端末認証画面* 判定処理*/
object DeviceCredentialHelper {

    //端末のセキュリティロック状態判定処理 *falseの場合は端末画面表示しない
    fun shouldDeviceSecurityLock(context: Context): Boolean {
        // If the keyguard service is missing or is not a KeyguardManager, no lock is shown.
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                ?: return false
        return when {
            // On API 23 and above, all three must hold: the keyguard is not currently locked, the
            // device is secured, and the stored setting security_lock_using_for_launch is true.
            // API 21 and 22 use isKeyguardSecure instead, and older versions never lock.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> !keyguardManager.isKeyguardLocked && keyguardManager.isDeviceSecure &&
                    PrefUtil.getSpValBoolean(context, "security_lock_using_for_launch")
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> !keyguardManager.isKeyguardLocked && keyguardManager.isKeyguardSecure &&
                    PrefUtil.getSpValBoolean(context, "security_lock_using_for_launch")
            else -> false
        }
    }

    // インアップアプリからスキーム起動判定
    fun isInAppStartScheme(intent: Intent?): Boolean {
        // True only when the intent has IN_APP_START_SCHEME set to true and its data string
        // forward-matches a SchemeType URL; a null intent gives false.
        return intent != null && (intent.getBooleanExtra("IN_APP_START_SCHEME", false)
                && SchemeType.containsForwardMatchSchemeUrl(intent.dataString))
    }

    //DeviceCredentialActivity起動処理
    fun startDeviceCredentialActivity(context: Context) {
        // Returns early when no lock is needed or the context is excluded, so the lock screen does
        // not open over itself or over the alert screens.
        if (!shouldDeviceSecurityLock(context) || isExcludeActivity(context)) {
            return
        }
        context.startActivity(DeviceCredentialActivity.createIntent(context))
    }

    //デバイスセキュリティ用Intent生成処理 *ロック画面表示
    fun createDeviceSecurityIntent(context: Context): Intent? {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager ?: return null
        // Both title and description are null, leaving the system default text.
        return km.createConfirmDeviceCredentialIntent(null, null)
    }

    //端末セキュリティ用 認証成否判定処理
    fun isUnlockDeviceSecurity(requestCode: Int, resultCode: Int): Boolean {
        // A match requires that the caller launched the intent with deviceCredentialRequestCode().
        return requestCode == deviceCredentialRequestCode() && resultCode == Activity.RESULT_OK
    }

    private fun isExcludeActivity(context: Context): Boolean {
        // These are type checks on the context itself, so they match only when that activity
        // instance is passed in; any context is also excluded while AuIdLoginHelper.isShownAstMenu
        // is true.
        return context is DeviceCredentialActivity ||
                context is DeviceCredentialSchemeActivity ||
                context is KPPAlertDialog ||
                context is OpoAlertDialog ||
                AuIdLoginHelper.isShownAstMenu
    }

    //端末認証画面のリクエストコード
    fun deviceCredentialRequestCode(): Int = 1001
}
