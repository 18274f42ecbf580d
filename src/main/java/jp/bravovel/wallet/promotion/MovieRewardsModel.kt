/*
 * Runs three kinds of background request, each through a Core task built from the context, an
 * Action and a finish listener, and passes the result to a MovieRewardsCallback. Each kind keeps
 * its own task field. Starting a request cancels the previously held task of that kind, then
 * creates and executes a new one. The methods are synchronized on the instance, so these
 * cancel-and-replace steps never interleave. cancelAllTasks cancels whatever tasks are currently
 * held.
 */
package jp.bravovel.wallet.promotion

import android.content.Context
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.promotion.model.GrantMoviePointInfo
import jp.bravovel.wallet.promotion.model.MovieUsageInfo
import jp.bravovel.wallet.promotion.model.RegistUseHistoryInfo
import jp.bravovel.wallet.util.LogUtil

/**
 * 通信クラスを意識しない形で通信ができるよう、<br></br>
 * 通信部分の機能を集約するクラス。
 */
class MovieRewardsModel(val mContext: Context) {

    /**
     * Holds the latest task of each kind, which stays null until its method first runs and is
     * replaced on every call.
     */
    private var mMovieRewardsUsageTask: Core?=null
    private var mStampTask: Core?=null
    private var mGrantMoviePointTask: Core?=null

    /**
     * バックグラウンドでの通信する為、コールバック関数としてresultに格納し、メインスレッドへノティフィケーションする。
     */
    interface MovieRewardsCallback<T> {

        /**
         * モデルからの結果
         *
         * @param result <T>
         */
        fun onFinish(result: T)
    }

    /**
     * 動画リワードの利用情報を取得する。<br></br>
     * WEBAPIとの通信行う為、バックグランドで非同期処理を行う。<br></br>
     * 処理は[Core]クラスへ移譲する。
     *
     * @param callback[MovieRewardsCallback]
     */
    @Synchronized
    fun getMovieRewardsUsageAsync(callback: MovieRewardsCallback<in MovieUsageInfo?>) {
        // On the first call the field is null, so nothing is cancelled.
        mMovieRewardsUsageTask?.let { it.cancel() }
        mMovieRewardsUsageTask = Core(mContext,null, Core.FinishedListener { baseParameter ->
            val response = baseParameter as? MovieUsageInfo
            LogUtil.d("getMovieRewardsUsageAsync $response")
            callback.onFinish(response)
        }, Action.GET_MOVIE_USAGE_COUNT)
        mMovieRewardsUsageTask?.let { it.execute() }
    }


    /**
     * 動画の利用履歴を登録する。<br></br>
     * 処理は[Core]クラスへ移譲する。
     *
     * @param callback[MovieRewardsCallback]
     */
    @Synchronized
    fun registerMovieUsageHistory(callback: MovieRewardsCallback<in RegistUseHistoryInfo?>) {
        mStampTask?.let { it.cancel() }
        mStampTask =
            Core(mContext,null, Core.FinishedListener { baseParameter ->
                val response = baseParameter as? RegistUseHistoryInfo
                LogUtil.d("registerMovieUsageHistory $response")
                callback.onFinish(response)
            }, Action.REGISTER_MOVIE_USAGE_HISTORY)
        mStampTask?.let { it.execute() }
    }

    /**
     * 動画視聴によるポイントを付与する。<br></br>
     * 処理は[Core]クラスへ移譲する。
     *
     * @param callback[MovieRewardsCallback]
     */
    @Synchronized
    fun grantMoviePoint(callback: MovieRewardsCallback<in GrantMoviePointInfo?>) {
        mGrantMoviePointTask?.let { it.cancel() }
        mGrantMoviePointTask =
            Core(mContext,null, Core.FinishedListener { baseParameter ->
                val response = baseParameter as? GrantMoviePointInfo
                LogUtil.d("grantMoviePoint $response")
                callback.onFinish(response)
            }, Action.GRANT_MOVIE_POINT)
        mGrantMoviePointTask?.let { it.execute() }
    }

    /**
     * Cancels the held tasks but leaves the fields set, so a later request cancels the same task
     * again before replacing it.
     */
    @Synchronized
    fun cancelAllTasks() {
        mMovieRewardsUsageTask?.let { it.cancel() }
        mStampTask?.let { it.cancel() }
        mGrantMoviePointTask?.let { it.cancel() }
    }
}
