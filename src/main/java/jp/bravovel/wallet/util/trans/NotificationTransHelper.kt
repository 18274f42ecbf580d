/*
 * Opens the notice list screen with the current login state and sets CoreDataManager's intent flag
 * first. It then updates the stored notices' new flag through InfoDao, only when context is
 * non-null and only after the start request.
 */
package jp.bravovel.wallet.util.trans

import android.content.Context
import jp.bravovel.wallet.activity.NotificationListActivity
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.InfoDao
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.util.WalletUtil

/**
 * お知らせ画面遷移用ユーティリティクラス。
 */
object NotificationTransHelper {

    /**
     * お知らせ一覧画面を開く。
     *
     * @param context [Context]
     */
    fun moveNotificationList(context: Context?) {
        context?.let {
            CoreDataManager.setIntentFlg(true)
            it.startActivity(
                    NotificationListActivity.createIntent(
                            it,
                            WalletUtil.getLoginState()
                    )
            )

            // お知らせのNewFlgを更新
            val infoDao = InfoDao(DbManager(it))
            infoDao.updateInfoNewFlg()
        }
    }
}
