/*
 * Reuses the whole lock-screen gate of DeviceCredentialActivity under a separate activity class,
 * with its own createIntent that targets this class.
 */
package jp.bravovel.wallet.ui.main

import android.content.Context
import android.content.Intent

class DeviceCredentialSchemeActivity : DeviceCredentialActivity() {
    companion object {
        /**
         * このアクティビティに遷移するためのIntentを作成する。
         *
         * @param context コンテキスト
         * @return Intent
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DeviceCredentialSchemeActivity::class.java)
        }
    }
}
