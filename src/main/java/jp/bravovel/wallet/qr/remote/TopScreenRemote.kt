/*
 * Starts and replaces background Core tasks for top-screen data and wallet info, keeping the
 * latest task of each kind in its own field. Each getter cancels the earlier task of its kind,
 * builds a Core whose listeners cast the result and pass it to the caller's callback, then starts
 * it. cancelAllTasks cancels both.
 */
package jp.bravovel.wallet.qr.remote

import android.content.Context
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.util.LogUtil

class TopScreenRemote(val mContext: Context) {
    private var topScreenCore: Core? = null
    private var walletInfoCore: Core? = null

    /**
     * トップ画面GET処理
     */
    @Synchronized
    fun getTopScreenAsync(param: GetTopScreenDataParam, callback: TopScreenCallback<in SimpleInteger>) {
        // The earlier task is cancelled before its field is overwritten, because after that this
        // class no longer holds a reference to it.
        topScreenCore?.cancel()

        // Passes null for the progress listener, so only the finished result reaches the callback.
        topScreenCore = Core(mContext, null, Core.FinishedListener { parameter ->
            val response = parameter as SimpleInteger
            LogUtil.d("getTopScreenAsync " + response)
            callback.onFinish(response)
        }, Action.GET_TOP_SCREEN_INFO)
        topScreenCore?.executeWithParameter(param)
    }

    /**
     * ウォレット残高表示GET処理
     */
    @Synchronized
    fun getWalletInfoAsync(callback: WalletInfoCallback<in WalletInfo>) {
        walletInfoCore?.cancel()

        // Unlike the top-screen request, this one also forwards progress updates, each cast to
        // WalletInfo before reaching progressUpdate.
        walletInfoCore = Core(mContext, Core.ProgressUpdateListener { param ->
            val response = param as WalletInfo
            LogUtil.d("getWalletInfoAsync#Progress " + response)
            callback.progressUpdate(response)
        }, Core.FinishedListener { param ->
            val response = param as WalletInfo
            LogUtil.d("getWalletInfoAsync#Finished " + response)
            callback.onFinish(response)
        }, Action.GET_WALLET_INFO)
        walletInfoCore?.execute()
    }

    /**
     * キャンセル
     */
    @Synchronized
    fun cancelAllTasks() {
        topScreenCore?.cancel()
        walletInfoCore?.cancel()
    }

    interface TopScreenCallback<in T> {
        /**
         * 完了時に通知
         */
        fun onFinish(result: T)
    }

    interface WalletInfoCallback<in T> {
        /**
         * 完了時に通知
         */
        fun onFinish(result: T)

        /**
         * プロセス更新をすべて通知
         */
        fun progressUpdate(result: T)
    }
}
