/*
 * Starts the user push setting screen and sets CoreDataManager's intent flag just before it; a
 * null context does nothing and leaves the flag unchanged.
 */
package jp.bravovel.wallet.util.trans

import android.content.Context

import jp.bravovel.wallet.activity.UserPushSettingActivity
import jp.bravovel.wallet.model.CoreDataManager

object SettingsTransHelper {
    /** 利用者プッシュ通知設定 */
    fun moveUserPushSetting(context: Context?) {
        context?.let {
            CoreDataManager.setIntentFlg(true)
            it.startActivity(UserPushSettingActivity.createIntent(it))
        }
    }
}
