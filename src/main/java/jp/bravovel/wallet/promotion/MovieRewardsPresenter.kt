/*
 * Runs a rewarded-video stamp screen: it fetches usage info through MovieRewardsModel, renders it
 * on MovieRewardsView, plays ads through VAMP, registers each fully watched video and requests a
 * point grant once the stamps are full. A refresh goes getMovieRewardsUsageAsync, then the usage
 * callback, then handleGetMovieUsage, and for a normal status on to handleNewMovieUsageInfo.
 * Playback goes from the button to VAMP load or show; onComplete marks the video as watched, and
 * onClose then registers history, whose callback renders the returned info. The isMoviePlaying
 * flag is shared between the ad callbacks and onResume, so that returning from an ad skips one
 * refresh. The host must call onResume, onPause and onDestroy, and onDestroy detaches the VAMP
 * listeners.
 */
package jp.bravovel.wallet.promotion

import android.app.Activity
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import java.util.Locale
import jp.bravovel.wallet.R
import jp.bravovel.wallet.enums.MovieStatus
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.promotion.model.GrantMoviePointInfo
import jp.bravovel.wallet.promotion.model.MovieUsageInfo
import jp.bravovel.wallet.promotion.model.RegistUseHistoryInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.obnotia.vamp.AdvancedListener
import jp.obnotia.vamp.VAMP
import jp.obnotia.vamp.VAMPError
import jp.obnotia.vamp.VAMPListener

class MovieRewardsPresenter(
    activity: Activity,
    private val mMovieRewardsView: MovieRewardsView,
    private val mVtktRefreshListener: VtktRefreshListener
) {

    /**
     * Passive view contract; the presenter decides what is shown, and isActive gates almost every
     * update so that late callbacks do not touch a view that is no longer active.
     */
    interface MovieRewardsView {

        val isActive: Boolean

        fun showAdgBanner(isVisible: Boolean)

        fun updateMovieRewardViewVisibility(isVisible: Boolean)

        fun updateErrorView(
            isVisible: Boolean,
            canRetry: Boolean,
            @StringRes messageResourceId: Int?,
            @DrawableRes imageResourceId: Int?
        )

        fun updateExplainText(text: String?)

        fun updateStampProgressView(maxStampCount: Int, stampCount: Int)

        fun updateRemainingText(text: String)

        fun updatePlaybackButton(isEnable: Boolean)

        fun updateProgressVisibility(isVisible: Boolean)

        fun showPointResultDialog(rewardedPoint: Int, action: Runnable)

        /**
         * Only the VAMP error path passes vampError; the stamp and point error dialogs rely on the
         * null default.
         */
        fun showErrorDialog(@ErrorType errorType: Int, vampError: VAMPError? = null)

        val isDialogVisible: Boolean

        val isErrorViewVisible: Boolean
    }

    private val mVampId = activity.getString(R.string.vamp_id)

    /**
     * Property initializers and init blocks run in textual order, so this check runs before mVamp
     * is created below; on unsupported OS versions the constructor throws, and the caller has to
     * handle UnsupportedOperationException.
     */
    init {
        // OSのバージョンチェック
        if (!VAMP.isSupportedOSVersion()) {
            throw UnsupportedOperationException()
        }
    }

    private val mContext = activity.applicationContext
    private val mMovieRewardsModel = MovieRewardsModel(mContext)
    private val mVamp: VAMP = VAMP.getVampInstance(activity, mVampId)
    /**
     * Set to true whenever an ad is shown; cleared by onResume (one refresh is skipped instead) or
     * by onClose when the video was not completed.
     */
    private var isMoviePlaying = false

    private val vampListener: VAMPListener
        get() = object : VAMPListener {

            /** 視聴完了か否か */
            private var shouldRegisterMovieUsageHistory = false

            override fun onReceive(placementId: String, adnwName: String) {
                LogUtil.d("VAMP onReceive ", placementId, adnwName)
                mMovieRewardsView.updateProgressVisibility(false)
                // Any load that finishes while the view is active starts playback at once, so a
                // button-triggered load or the reload from onExpired plays without a second tap.
                if (isReadyToPlayMovie) {
                    mVamp.show()
                    isMoviePlaying = true
                }
            }

            override fun onFailedToShow(error: VAMPError?, placementId: String?) {
                LogUtil.d("VAMP onFailedToShow ", placementId, error)
                handleVampError(error)
            }

            override fun onFailedToLoad(error: VAMPError?, placementId: String?) {
                LogUtil.d("VAMP onFailedToLoad ", placementId, error)
                handleVampError(error)
            }

            override fun onComplete(placementId: String, adnwName: String) {
                LogUtil.d("VAMP onComplete ", placementId, adnwName)
                shouldRegisterMovieUsageHistory = true
            }

            override fun onClose(placementId: String, adnwName: String) {
                LogUtil.d("VAMP onClose ", placementId, adnwName, shouldRegisterMovieUsageHistory)
                // History is registered only when onComplete fired first. The flag is reset before
                // the request so a repeated close cannot register twice, and isMoviePlaying stays
                // true so the next onResume leaves the rendering to the registration callback.
                if (shouldRegisterMovieUsageHistory) {
                    shouldRegisterMovieUsageHistory = false
                    if (mMovieRewardsView.isActive) {
                        mMovieRewardsView.updateProgressVisibility(true)
                    }
                    mMovieRewardsModel.registerMovieUsageHistory(createRegistUseHistoryCallback())
                } else {
                    isMoviePlaying = false
                }
            }

            override fun onExpired(placementId: String) {
                LogUtil.d("VAMP onExpired ", placementId)
                // Reloading an expired ad is skipped when the view is inactive; the button path
                // loads again later on demand.
                if (!mMovieRewardsView.isActive) {
                    return
                }
                mMovieRewardsView.updateProgressVisibility(true)
                mVamp.load()
            }
        }

    private val advancedListener: AdvancedListener
        get() = object : AdvancedListener {
            override fun onLoadStart(placementId: String, adnwName: String) {
                LogUtil.d("VAMP onLoadStart ", placementId, adnwName)
            }

            override fun onLoadResult(
                placementId: String,
                success: Boolean,
                adnwName: String,
                message: String
            ) {
                LogUtil.d("VAMP onLoadResult ", placementId, success, adnwName, message)
            }
        }

    /**
     * Both conditions must hold, so a view that is inactive never starts playback even when an ad
     * is loaded.
     */
    private val isReadyToPlayMovie: Boolean
        get() = mMovieRewardsView.isActive && mVamp.isReady

    /**
     * This must follow the mVamp initializer at 76, because init blocks run in declaration order.
     */
    init {
        // vampの初期化を行う。
        mVamp.setVAMPListener(vampListener)
        mVamp.setAdvancedListner(advancedListener)
    }

    fun onResume() {
        LogUtil.d("MovieRewardsPresenter onResume")
        // A refresh is fetched only when no ad is in flight and no dialog or error view is on
        // screen, so their state is not overwritten; otherwise the playing flag is cleared, which
        // makes the skip last for one resume only.
        if (!isMoviePlaying &&
            !mMovieRewardsView.isDialogVisible &&
            !mMovieRewardsView.isErrorViewVisible
        ) {
            getMovieRewardsUsageAsync()
        } else {
            isMoviePlaying = false
        }
    }

    fun onPause() {
        LogUtil.d("MovieRewardsPresenter onPause")
        // Asks the model to cancel its pending tasks; onResume starts a fresh fetch afterwards.
        mMovieRewardsModel.cancelAllTasks()
    }

    fun onDestroy() {
        LogUtil.d("MovieRewardsPresenter onDestroy")
        // Clearing both listeners stops VAMP from calling back into this presenter after
        // destruction.
        mVamp.setAdvancedListner(null)
        mVamp.setVAMPListener(null)
        mMovieRewardsModel.cancelAllTasks()
    }

    /**
     * 再生ボタンが押下された際の処理
     */
    fun onPlaybackButtonClick() {
        if (!mMovieRewardsView.isActive) {
            return
        }

        // When no ad is ready, a load is started and the spinner is shown; playback then begins
        // from onReceive.
        if (!mVamp.isReady) {
            mMovieRewardsView.updateProgressVisibility(true)
            mVamp.load()
        } else {
            mVamp.show()
            isMoviePlaying = true
        }

    }

    /**
     * 動画チャレンジに関するWebViewを開く
     */
    fun onAboutMovieRewardsTextClick() {
        // The intent may be null, and then nothing opens. FLAG_ACTIVITY_NEW_TASK is required
        // because the activity is started from the application context rather than from an
        // Activity.
        val intent = WalletUtil.getIntentForWebView(
            mContext,
            mContext.getString(R.string.about_movie_rewards_url)
        )
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }
    }

    /**
     * エラーメッセージを押下後の処理
     */
    fun onErrorMessageClick() {
        getMovieRewardsUsageAsync()
    }

    /**
     * VAMPエラー時のダイアログ「OK」ボタン押下後の処理
     */
    fun onVampErrorDialogOkClick() {
        getMovieRewardsUsageAsync()
    }

    /**
     * スタンプ登録時のエラーダイアログ「閉じる」ボタン押下後の処理
     */
    fun onStampErrorDialogCloseClick() {
        getMovieRewardsUsageAsync()
    }

    /**
     * 視聴履歴登録時のエラーダイアログ「再取得する」ボタン押下後の処理
     */
    fun onStampErrorDialogRetryClick() {
        mMovieRewardsModel.registerMovieUsageHistory(createRegistUseHistoryCallback())
    }

    /**
     * ポイント付与時のエラーダイアログ「再取得する」ボタン押下後の処理
     */
    fun onPointErrorDialogRetryClick() {
        grantMoviePoint()
    }

    /**
     * 動画視聴履歴情報を非同期で取得
     */
    private fun getMovieRewardsUsageAsync() {
        // The spinner is hidden by whichever render or error path the callback reaches.
        mMovieRewardsView.updateProgressVisibility(true)
        mMovieRewardsModel.getMovieRewardsUsageAsync(createMovieUsageCallback())
    }

    /**
     * ポイント付与処理
     */
    private fun grantMoviePoint() {
        mMovieRewardsModel.grantMoviePoint(createGrantMoviePointCallback())
    }

    /**
     * イベント処理（取得した[MovieUsageInfo]を元にUIを動的に変更）
     * 最新の動画視聴済回数が指定の回数に達すればポイントを与える処理も行う
     * @param newInfo 最新の動画視聴履歴情報
     */
    private fun handleNewMovieUsageInfo(newInfo: MovieUsageInfo) {
        if (!mMovieRewardsView.isActive) {
            return
        }

        // Missing explain text is treated as a settings error, so the screen shows the retryable
        // connection error instead of a partial view.
        if (newInfo.explainText.isNullOrEmpty()) {
            showGetUsageInfoError()
            WalletLogger.sendGaCxaDispLog("Douga_Bonus_error_setting")
            return
        }
        mMovieRewardsView.updateExplainText(newInfo.explainText)
        mMovieRewardsView.updateStampProgressView(newInfo.maxStampCount, newInfo.stampCount)
        mMovieRewardsView.updateRemainingText(getRemainingText(newInfo))
        mMovieRewardsView.updatePlaybackButton(newInfo.canPlayMovie())
        mMovieRewardsView.updateErrorView(false, false, null, null)
        mMovieRewardsView.updateMovieRewardViewVisibility(true)
        mMovieRewardsView.updateProgressVisibility(false)

        // 最大スタンプ回数に達したら、ポイント付与処理をコール
        if (newInfo.maxStampCount <= newInfo.stampCount) {
            grantMoviePoint()
        }
    }

    /**
     * イベント処理（メンテナンス中）
     * [jp.bravovel.wallet.enums.MovieStatus.MAINTENANCE_ERROR]のパターン
     */
    private fun showMaintenanceUsageInfo() {
        mMovieRewardsView.updateErrorView(true, false, R.string.maintenance_message, R.drawable.maintenance)
        mMovieRewardsView.updateMovieRewardViewVisibility(false)
        mMovieRewardsView.updateProgressVisibility(false)
    }

    /**
     * イベント処理（接続エラー）
     * 何らかの要因で取得が失敗しているパターン
     */
    private fun showGetUsageInfoError() {
        mMovieRewardsView.updateErrorView(true, true, R.string.connect_error, R.drawable.offline)
        mMovieRewardsView.updateMovieRewardViewVisibility(false)
        mMovieRewardsView.updateProgressVisibility(false)
    }

    /**
     * 取得した動画ステータスをもとに画面更新
     */
    @VisibleForTesting
    fun handleGetMovieUsage(result: MovieUsageInfo?) {
        if (!mMovieRewardsView.isActive) {
            return
        }

        // A resultCode of 0 marks success; any other code, or a null result, shows the retryable
        // connection error.
        if (result == null || result.resultCode != 0) {
            showGetUsageInfoError()
            return
        }

        // Only MAINTENANCE_ERROR gets a view without retry; every other non-normal status falls
        // back to the connection error, and both cases log the status.
        when (result.movieStatus) {
            MovieStatus.NORMAL -> handleNewMovieUsageInfo(result)
            MovieStatus.MAINTENANCE_ERROR -> {
                WalletLogger.sendGaCxaDispLog("Douga_Bonus_error_" + result.movieStatus.status)
                showMaintenanceUsageInfo()
            }
            else -> {
                WalletLogger.sendGaCxaDispLog("Douga_Bonus_error_" + result.movieStatus.status)
                showGetUsageInfoError()
            }
        }
    }

    private fun handleVampError(error: VAMPError?) {
        if (!mMovieRewardsView.isActive) {
            return
        }

        mMovieRewardsView.showErrorDialog(
            MovieRewardsPresenter.ERROR_VAMP,
            error
        )
    }

    /**
     * あと◯回で達成です！のテキスト
     *
     * @param newState 最新の動画視聴履歴情報
     */
    private fun getRemainingText(newState: MovieUsageInfo): String {
        // Clamped at zero: with max 5, stamps 3 gives 2, and stamps 6 gives 0 instead of -1.
        // Locale.JAPAN fixes the number formatting regardless of the device locale.
        val remain = Math.max(0, newState.maxStampCount - newState.stampCount)
        return String.format(
            Locale.JAPAN,
            mContext.getString(R.string.movie_rewards_remain_text),
            remain
        )
    }

    /**
     * 動画視聴履歴情報を取得するコールバック
     */
    private fun createMovieUsageCallback(): MovieRewardsModel.MovieRewardsCallback<MovieUsageInfo?> {
        return object : MovieRewardsModel.MovieRewardsCallback<MovieUsageInfo?> {
            override fun onFinish(result: MovieUsageInfo?) {
                // Processing continues only when onRefreshVtkt accepts the result and resultCode
                // is 0; every other outcome ends in showGetUsageInfoError.
                if (result != null &&
                    mVtktRefreshListener.onRefreshVtkt(result)
                ) {
                    if (result.resultCode == 0) {
                        handleGetMovieUsage(result)
                        return
                    }
                }
                showGetUsageInfoError()
            }
        }
    }

    /**
     * 視聴履歴登録するコールバック
     */
    private fun createRegistUseHistoryCallback(): MovieRewardsModel.MovieRewardsCallback<RegistUseHistoryInfo?> {
        return object : MovieRewardsModel.MovieRewardsCallback<RegistUseHistoryInfo?> {
            override fun onFinish(result: RegistUseHistoryInfo?) {
                // A null result shows the stamp error dialog, whose retry repeats the
                // registration. When onRefreshVtkt returns false, nothing further happens here.
                if (result == null) {
                    mMovieRewardsView.showErrorDialog(MovieRewardsPresenter.ERROR_STAMP)
                } else if (mVtktRefreshListener.onRefreshVtkt(result)) {
                    // On success the nested movieUsageInfo is rendered through
                    // handleGetMovieUsage, which treats a null value as a connection error.
                    if (result.resultCode == 0 && result.movieStatus == MovieStatus.NORMAL) {
                        handleGetMovieUsage(result.movieUsageInfo)
                        return
                    } else if (result.resultCode == 0 && result.movieStatus != MovieStatus.NORMAL) {
                        WalletLogger.sendGaCxaDispLog("Douga_Bonus_error_" + result.movieStatus.status)
                    }
                    mMovieRewardsView.showErrorDialog(MovieRewardsPresenter.ERROR_STAMP)
                }
            }

        }
    }

    /**
     * ポイントを付与するためのコールバック
     */
    private fun createGrantMoviePointCallback(): MovieRewardsModel.MovieRewardsCallback<GrantMoviePointInfo?> {
        return object : MovieRewardsModel.MovieRewardsCallback<GrantMoviePointInfo?> {
            /**
             * Failures show the point error dialog, and its retry calls grantMoviePoint again.
             */
            override fun onFinish(result: GrantMoviePointInfo?) {
                if (result == null) {
                    mMovieRewardsView.showErrorDialog(MovieRewardsPresenter.ERROR_POINT)
                } else if (mVtktRefreshListener.onRefreshVtkt(result)) {
                    if (result.resultCode == 0 && result.movieStatus == MovieStatus.NORMAL) {
                        // The awarded points are shown first; the returned usage info is rendered
                        // only when the dialog runs the action, so the stamp view updates after
                        // the user dismisses it.
                        mMovieRewardsView.showPointResultDialog(
                            result.resPoint,
                            Runnable { handleGetMovieUsage(result.movieUsageInfo) }
                        )
                        return
                    } else if (result.resultCode == 0 && result.movieStatus != MovieStatus.NORMAL) {
                        WalletLogger.sendGaCxaDispLog("Douga_Bonus_error_" + result.movieStatus.status)
                    }
                    mMovieRewardsView.showErrorDialog(MovieRewardsPresenter.ERROR_POINT)
                }
            }
        }
    }

    /**
     * Restricts the errorType argument of showErrorDialog to the constants in the companion object
     * so that lint can flag other ints.
     */
    @IntDef(
        MovieRewardsPresenter.ERROR_NONE,
        MovieRewardsPresenter.ERROR_STAMP,
        MovieRewardsPresenter.ERROR_POINT,
        MovieRewardsPresenter.ERROR_VAMP
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ErrorType

    /**
     * Gets each non-null server result before it is used; returning false stops the presenter from
     * handling that result.
     */
    interface VtktRefreshListener {
        fun onRefreshVtkt(out: BaseParameter): Boolean
    }

    /**
     * Error type codes used with ErrorType; ERROR_NONE is part of the set but is not passed
     * anywhere in this class.
     */
    companion object {
        const val ERROR_NONE = 0
        const val ERROR_STAMP = 1
        const val ERROR_POINT = 2
        const val ERROR_VAMP = 3

        /**
         * A companion init runs once, when the class is first loaded, so debug mode is turned off
         * before any instance calls VAMP.
         */
        init {
            VAMP.setDebugMode(false)
        }
    }
}
