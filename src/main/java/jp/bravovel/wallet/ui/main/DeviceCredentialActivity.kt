/*
 * Gates app launch and scheme links behind the device lock screen, then forwards the incoming
 * intent to StartActivity or SchemeActivity and finishes. onCreate either forwards at once, shows
 * a one-time notice before requesting credentials, or requests credentials directly.
 * onActivityResult records an accepted unlock in activityResultInfo, and onResume forwards once
 * that field is set. Every touch-down asks for credentials again or forwards, so a dismissed
 * prompt can be retried. Back presses are swallowed so the check cannot be skipped.
 */
package jp.bravovel.wallet.ui.main

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.SchemeActivity
import jp.bravovel.wallet.activity.StartActivity
import jp.bravovel.wallet.model.ActivityResult
import jp.bravovel.wallet.util.DeviceCredentialHelper
import jp.bravovel.wallet.util.PrefUtil

open class DeviceCredentialActivity : AppCompatActivity() {
    private var activityResultInfo: ActivityResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero animations hide the hop when this screen only passes the intent on.
        overridePendingTransition(0, 0)

        // Below Lollipop the lock check is skipped and the intent is forwarded unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startActivity()
            return
        }

        // ロック不要の場合、またはアプリ内起動のSchemeの場合は
        // 識別コード入力の画面を表示しない
        if (intent.action != null && (!DeviceCredentialHelper.shouldDeviceSecurityLock(this)
            || DeviceCredentialHelper.isInAppStartScheme(intent))
        ) {
            // Marks the notice as shown, so a later launch that does need the lock will not show
            // it.
            PrefUtil.putSpValBoolean(this, "keySplashNoticeShownDialogFlg", true)
            startActivity()
            return
        }

        // A recreated screen keeps the prompt already open; a touch reopens it if needed.
        if (savedInstanceState != null) {
            return
        }

        //ご注意ダイアログ表示画面かつ未表示の場合、ダイアログ表示
        if (PrefUtil.getSpValBoolean(this, "security_lock_using_for_launch")
            && !PrefUtil.getSpValBoolean(this, "keySplashNoticeShownDialogFlg")) {
            // Credentials are requested only from the OK button, and the dialog cannot be
            // cancelled, so the user must pass through it.
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.splash_notice_dialog_title))
            builder.setMessage(getString(R.string.splash_notice_dialog_message))
            builder.setPositiveButton(getString(R.string.dialog_ok)) { _, _ ->
                startActivityForResult(DeviceCredentialHelper.createDeviceSecurityIntent(this), DeviceCredentialHelper.deviceCredentialRequestCode())
            }
            builder.setCancelable(false)
            val alertDialog = builder.create()
            if (!isFinishing) {
                alertDialog.show()
            }
            // Set right after show(), so the notice counts as shown even if the user never unlocks
            // or show was skipped because the activity was finishing.
            PrefUtil.putSpValBoolean(this, "keySplashNoticeShownDialogFlg", true)
        } else {
            // No notice is needed, so the lock screen is requested straight away.
            startActivityForResult(DeviceCredentialHelper.createDeviceSecurityIntent(this), DeviceCredentialHelper.deviceCredentialRequestCode())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result that isUnlockDeviceSecurity accepts is kept. Anything else leaves
        // activityResultInfo null, so onResume does not forward and the user must touch the screen
        // to retry.
        if (DeviceCredentialHelper.isUnlockDeviceSecurity(requestCode, resultCode)) {
            activityResultInfo = ActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // When the lock screen returns, onActivityResult runs before onResume, so an unlock
        // recorded there is acted on here.
        if (activityResultInfo != null) {
            startActivity()
        }
    }

    @SuppressLint("NewApi")
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN reacts, so one gesture triggers at most one request. The event still
        // continues to normal dispatch.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (DeviceCredentialHelper.shouldDeviceSecurityLock(this)) {
                    val intent = DeviceCredentialHelper.createDeviceSecurityIntent(this)
                    startActivityForResult(intent, DeviceCredentialHelper.deviceCredentialRequestCode())
                } else {
                    startActivity()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 現在のIntentに応じてStartActivity、またはSchemeActivityのStartを行う。
     */
    private fun startActivity() {
        // ACTION_MAIN goes to StartActivity. ACTION_VIEW goes to SchemeActivity, or to
        // StartActivity when it carries a non-empty shortcut_start extra. setClass reuses the
        // original intent with its data and extras. Any other action forwards nowhere.
        when (intent.action) {
            Intent.ACTION_MAIN -> startActivity(Intent(this, StartActivity::class.java))
            Intent.ACTION_VIEW -> if ((intent.getStringExtra("shortcut_start")).isNullOrEmpty()) {
                startActivity(intent.setClass(this, SchemeActivity::class.java))
            } else {
                startActivity(intent.setClass(this, StartActivity::class.java))
            }
            else -> {
                // Noop
            }
        }
        // Finishing in every branch keeps this gate out of the back stack.
        finish()
    }

    override fun onBackPressed() {
        //戻るボタン押下禁止
    }

    companion object {
        /**
         * このアクティビティに遷移するためのIntentを作成する。
         *
         * @param context コンテキスト
         * @return Intent
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DeviceCredentialActivity::class.java)
        }
    }
}
