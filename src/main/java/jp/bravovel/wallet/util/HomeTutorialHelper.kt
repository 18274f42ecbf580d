/*
 * Builds the intent for the post-login tutorial web screen and checks the URL that screen returns
 * with. The intent's au-user flag is read from the local database through isAuUser.
 * isShowBackTutorialAfterlogin tells callers, from a status query parameter, whether the screen is
 * asking for a refresh on return.
 */
package jp.bravovel.wallet.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.model.MvnoType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.tutorial.TutorialWebViewActivity

/**
 * ログイン後の使い方画面のヘルパ
 */
object HomeTutorialHelper {

    /**
     * ログイン後画面のIntent生成
     */
    fun createIntentTutorialAfterlogin(context: Context?): Intent? {
        // A null context yields a null intent rather than an exception.
        return context?.let {
            TutorialWebViewActivity.createIntent(it, isAuUser(context))
        }
    }

    /**
     * ログイン後の使い方画面から戻る際に画面内の更新を通知するか判定します。
     */
    fun isShowBackTutorialAfterlogin(url: String): Boolean {
        // Only the exact value show_tutorial_afterlogin returns true; a missing parameter gives
        // false. Uri.getQueryParameter throws for opaque URIs, so url must be hierarchical.
        val status = Uri.parse(url).getQueryParameter("status")
        return status != null && status == "show_tutorial_afterlogin"
    }

    /**
     * auユーザかどうかの判定
     */
    private fun isAuUser(context: Context?): Boolean {
        // The result stays false unless both the NEW prepaid info row and the user row exist. The
        // decision itself is delegated to WalletInfo.isAuUser, with a missing mvnoType treated as
        // MvnoType.NONE.
        var isAuUser = false
        if (context != null) {
            val dbManager = DbManager(context)
            val prepaidInfoDao = PrepaidInfoDao(dbManager)
            val prepaidInfo = prepaidInfoDao.getPrepaidInfo(DataType.NEW)
            val user = UserDao(dbManager).getUser()
            if (prepaidInfo != null && user != null) {
                val walletInfo = WalletInfo()
                walletInfo.userStatusCode = prepaidInfo.userStatusCode
                walletInfo.mvnoType = user.mvnoType ?: MvnoType.NONE.type
                isAuUser = walletInfo.isAuUser()
                LogUtil.d("auUser $isAuUser")
            }
        }
        return isAuUser
    }
}
