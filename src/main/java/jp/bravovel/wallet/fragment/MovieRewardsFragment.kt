/*
 * Runs the movie-reward screen: a presenter created at attach time drives everything through the
 * view-interface overrides below, and this fragment turns those calls into visibility changes,
 * progress animation, dialogs and analytics events. Lifecycle callbacks are forwarded to the
 * presenter, while a banner ad is rebuilt on every resume and stopped on every pause. Most
 * presenter callbacks post their work through the host activity's UI thread, so they may arrive
 * from any thread. Shared state is the current banner instance and the last dialog built, which
 * the presenter reads back through isDialogVisible.
 */
package jp.bravovel.wallet.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts
import com.socdm.d.adgeneration.ADGListener

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.promotion.MovieRewardsPresenter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.view.ArcProgressBar
import jp.bravovel.wallet.view.WalletToolBar
import jp.obnotia.vamp.VAMPError

/**
 * Passed to the presenter both as its view and as its refresh listener, so the presenter reaches
 * the host activity only through onRefreshVtkt.
 */
class MovieRewardsFragment : Fragment(), MovieRewardsPresenter.MovieRewardsView, MovieRewardsPresenter.VtktRefreshListener {
    /**
     * Assigned in onViewCreated; isErrorViewVisible and updateErrorView throw
     * UninitializedPropertyAccessException if the presenter calls them before the view exists.
     */
    internal lateinit var mErrorView: View
    private lateinit var mContentView: View
    private lateinit var mExplainText: TextView
    private lateinit var mArcProgressBar: ArcProgressBar
    private lateinit var mRemainingText: TextView
    private lateinit var mPlaybackButton: View
    private lateinit var mProgressView: View
    /**
     * Current banner ad; null after stopAdg, after a failure code that gives up, or before the
     * first resume.
     */
    private var adg: ADG? = null

    /**
     * Stays null when no activity was available at attach, which turns every null-safe presenter
     * call here into a no-op.
     */
    internal var mMovieRewardsPresenter: MovieRewardsPresenter? = null

    /**
     * Only the most recently built dialog is kept, because each show method overwrites it.
     */
    private var mActiveDialog: AlertDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            mMovieRewardsPresenter = MovieRewardsPresenter(it, this, this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.movie_rewards_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView works here because the view returned by onCreateView is already set when
        // onViewCreated runs.
        initToolBar()
        mErrorView = view.findViewById(R.id.error)
        mContentView = view.findViewById(R.id.content)

        mExplainText = view.findViewById(R.id.explain_text)

        mArcProgressBar = view.findViewById(R.id.stampProgressBar)
        mRemainingText = view.findViewById(R.id.remain_text)

        mPlaybackButton = view.findViewById(R.id.playback_button)
        mPlaybackButton.setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog("Action", "Douga_Play", null)
            mMovieRewardsPresenter?.onPlaybackButtonClick()
        }

        view.findViewById<TextView>(R.id.about_movie_rewards_text).setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "Douga_Syousai", null)
            mMovieRewardsPresenter?.onAboutMovieRewardsTextClick()
        }

        mProgressView = view.findViewById(R.id.progress_layout)
        // The banner is not built here; onResume, which follows view creation, calls startAdg.
        adg = null
    }

    override fun onResume() {
        super.onResume()
        WalletLogger.sendGaCxaDispLog("Douga_Bonus")
        mMovieRewardsPresenter?.onResume()
        // Each resume replaces any previous banner with a fresh one, so a banner stopped in
        // onPause starts loading again.
        startAdg()
        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_MOVIE_BONUS)
    }

    override fun onPause() {
        super.onPause()
        mMovieRewardsPresenter?.onPause()
        // Pairs with startAdg in onResume so no banner keeps running while the screen is paused.
        stopAdg()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMovieRewardsPresenter?.onDestroy()
    }

    override fun onRefreshVtkt(out: BaseParameter): Boolean {
        // Returns false when the host is not a BaseActivity or the fragment is detached.
        return (activity as? BaseActivity)?.checkVTKTStatusLogic(out) ?: false
    }

    override val isActive: Boolean get() {
        // True only while the fragment is shown, resumed and not being removed.
        return isVisible && isResumed && !isRemoving
    }

    override fun updateMovieRewardViewVisibility(isVisible: Boolean) {
        // Posting through runOnUiThread makes this callable off the main thread; the update is
        // silently dropped when no activity is attached.
        runOnUiThread {
            mContentView.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun updateErrorView(isVisible: Boolean, canRetry: Boolean, messageResourceId: Int?, imageResourceId: Int?) {
        runOnUiThread {
            // A null message or image keeps whatever the error view showed before.
            messageResourceId?.let {
                mErrorView.findViewById<TextView>(R.id.error_message).setText(it)
            }
            imageResourceId?.let {
                mErrorView.findViewById<ImageView>(R.id.error_image).setImageResource(it)
            }
            mErrorView.visibility = if (isVisible) View.VISIBLE else View.GONE
            // The click listener is replaced on every call; when canRetry is false a click does
            // nothing, and a retry also rebuilds the banner.
            mErrorView.setOnClickListener {
                if (canRetry) {
                    mMovieRewardsPresenter?.onErrorMessageClick()
                    startAdg()
                }
            }
        }
    }

    override fun showErrorDialog(@MovieRewardsPresenter.ErrorType errorType: Int, vampError: VAMPError?) {
        runOnUiThread {
            // Only three error types are handled; any other value shows no dialog.
            when (errorType) {
                MovieRewardsPresenter.ERROR_STAMP -> {
                    val message = getString(R.string.movie_rewards_stamp_error_dialog_message)
                    // showCloseRetryDialog uses this one listener for both buttons, so which tells
                    // Close from Retry.
                    val listener = DialogInterface.OnClickListener { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_NEGATIVE -> {
                                WalletLogger.sendGaCxaCategoryActionLog("Action", "Douga_Stamp_Close", null)
                                mMovieRewardsPresenter?.onStampErrorDialogCloseClick()
                            }
                            DialogInterface.BUTTON_POSITIVE -> {
                                WalletLogger.sendGaCxaCategoryActionLog("Action", "Douga_Stamp_Retry", null)
                                mMovieRewardsPresenter?.onStampErrorDialogRetryClick()
                            }
                        }
                    }
                    WalletLogger.sendGaCxaDispLog("Douga_Stamp_Failure")
                    showCloseRetryDialog(message, listener)
                }
                MovieRewardsPresenter.ERROR_POINT -> {
                    val message = getString(R.string.movie_rewards_point_error_dialog_message)
                    val listener = DialogInterface.OnClickListener { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_NEGATIVE -> {
                                WalletLogger.sendGaCxaCategoryActionLog("Action", "Douga_Point_Close", null)
                                // Unlike the stamp error, closing a point error leaves the screen
                                // at once instead of notifying the presenter.
                                activity?.finish()
                            }
                            DialogInterface.BUTTON_POSITIVE -> {
                                WalletLogger.sendGaCxaCategoryActionLog("Action", "Douga_Point_Retry", null)
                                mMovieRewardsPresenter?.onPointErrorDialogRetryClick()
                            }
                        }
                    }
                    WalletLogger.sendGaCxaDispLog("Douga_Point_Failure")
                    showCloseRetryDialog(message, listener)
                }
                MovieRewardsPresenter.ERROR_VAMP -> {
                    val message = getString(getVampErrorMessageResourceId(vampError))

                    // The banner stopped just before this dialog appears is restarted when the
                    // user confirms.
                    val listener = DialogInterface.OnClickListener { _, _ ->
                        startAdg()
                        mMovieRewardsPresenter?.onVampErrorDialogOkClick()
                    }
                    // The event name appends the error's string form, so a null error logs
                    // "Douga_Vamp_error_null".
                    WalletLogger.sendGaCxaDispLog("Douga_Vamp_error_" + vampError)
                    stopAdg()
                    showOkDialog(message, listener)
                }
            }
        }
    }

    override fun updateExplainText(text: String?) {
        runOnUiThread {
            mExplainText.text = text
        }
    }

    override fun updateStampProgressView(maxStampCount: Int, stampCount: Int) {
        runOnUiThread {
            // Percent of stamps collected: 3 of 5 gives 3f / 5 * 100 = 60. A maxStampCount of 0
            // gives Infinity, or NaN when stampCount is also 0.
            val progress: Float = stampCount.toFloat().div(maxStampCount).times(100)
            // Compared before the animation starts, so the countdown event is logged only when the
            // target differs from the bar's current value; a NaN target always differs.
            if(progress != mArcProgressBar.progress){
                WalletLogger.sendGaCxaDispLog("Douga_CountDown")
            }
            // Animates from the current value to the new one with a duration argument of 1000.
            mArcProgressBar.setProgressWithAnimation(progress, 1000, null)
        }

    }

    override fun updateRemainingText(text: String) {
        runOnUiThread {
            mRemainingText.text = WalletUtil.fromHtml(text)
        }
    }

    override fun updatePlaybackButton(isEnable: Boolean) {
        // Analytics run on the calling thread; only the enabled state of the button is posted to
        // the UI thread.
        if (isEnable){
            GaFbConstants.Screen.DOUGA_PLAYBUTTON_VALID.screenName.let {
                FirebaseAnalyticsHelper.logScreenEvent(it)
            }
            WalletLogger.sendGaCxaDispLog("Douga_PlayButton_Valid")
        }else{
            GaFbConstants.Screen.DOUGA_PLAYBUTTON_INVALID.screenName.let {
                FirebaseAnalyticsHelper.logScreenEvent(it)
            }
            WalletLogger.sendGaCxaDispLog("Douga_PlayButton_Invalid")
        }
        runOnUiThread {
            mPlaybackButton.isEnabled = isEnable
        }
        if(!isEnable) {
            // Sent on every call with false, not only the first.
            ReproUtil.sendEventTracking(ReproEventName.COMPLETE_TODAY_BROWSE_MOVIE)
        }
    }

    override fun showPointResultDialog(rewardedPoint: Int, action: Runnable) {
        // The point count is appended to the event name, e.g. 10 gives "Douga_GetPoint_10".
        WalletLogger.sendGaCxaDispLog("Douga_GetPoint_" + rewardedPoint)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.DOUGA_GETPOINT.screenName + "_" + rewardedPoint)
        runOnUiThread {
            val message = getString(R.string.movie_rewards_point_result_dialog_message, rewardedPoint)
            val listener = DialogInterface.OnClickListener { _, _ ->
                WalletLogger.sendGaCxaCategoryActionLog("Action", "Douga_Point_OK", null)
                // Runs the presenter's follow-up only after the user presses OK.
                action.run()
            }

            showOkDialog(message, listener)
        }
        // These events are sent at once, without waiting for the dialog to be confirmed.
        ReproUtil.sendEventTracking(ReproEventName.COMPLETE_GET_MOVIE_POINT)
        ReproUtil.sendUserProfile(ReproUserProfileName.MOVIE_POINT_GET_DATE, DateUtil.getDate())
    }

    override fun updateProgressVisibility(isVisible: Boolean) {
        runOnUiThread {
            mProgressView.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override val isDialogVisible: Boolean get() {
        // False before any dialog is built, and also when a built dialog was never shown because
        // the activity was finishing.
        return mActiveDialog?.isShowing ?: false
    }

    override val isErrorViewVisible: Boolean get() {
        // Reads the visibility directly, so an update still queued on the UI thread is not yet
        // reflected.
        return mErrorView.visibility == View.VISIBLE
    }

    override fun showAdgBanner(isVisible: Boolean) {
        LogUtil.d("showAdgBanner $isVisible")
        runOnUiThread {
            // The view is looked up when the posted action runs; requireView throws if the view is
            // gone by then.
            val adgBannerLayout = requireView().findViewById<LinearLayout>(R.id.adgBanner)
            adgBannerLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    internal fun startAdg(){
        LogUtil.d("startAdg()")
        // Stopping the old instance and clearing the container at 282 keeps only one banner
        // running and attached.
        adg?.stop()
        adg = ADG(context)
        adg?.setLocationId(getString(R.string.adg_id_movie))
        adg?.setAdFrameSize(ADG.AdFrameSize.LARGE)
        adg?.setAdListener(AdgListener())
        requireView().findViewById<LinearLayout>(R.id.adgBanner).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.adgBanner).addView(adg)
        adg?.start()
    }

    internal fun stopAdg(){
        LogUtil.d("stopAdg()")
        adg?.stop()
        adg = null
    }

    @Suppress("FunctionName")
    private fun AdgListener():ADGListener = object : ADGListener() {
        override fun onReceiveAd() {
            LogUtil.d("AdgListener Received an ad.")
            showAdgBanner(true)
        }

        override fun onFailedToReceiveAd(code: ADGConsts.ADGErrorCode?) {
            LogUtil.d("AdgListener Failed to receive an ad. code=${code}")
            when(code) {
                // These three codes give up: the banner is hidden and the instance dropped, so a
                // later stopAdg does nothing to it.
                ADGConsts.ADGErrorCode.EXCEED_LIMIT,
                ADGConsts.ADGErrorCode.NEED_CONNECTION,
                ADGConsts.ADGErrorCode.NO_AD -> {
                    LogUtil.d("AdgListener Failed ad.")
                    showAdgBanner(false)
                    adg = null
                }
                else -> {
                    // Any other code, including null, restarts the same instance; if the banner
                    // was already dropped this is a no-op.
                    LogUtil.d("AdgListener Retry ad.")
                    adg?.start()
                }
            }
        }

        override fun onClickAd() {
            LogUtil.d("AdgListener click ad.")
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.MOVIE_AD_CLICK.categoryName,GaFbConstants.Action.MOVIE_STATIC_AD.actionName, null)
        }
    }

    private fun runOnUiThread(action: Runnable) {
        // Posts the action through the host activity; with no activity attached the action is
        // discarded.
        activity?.runOnUiThread(action)
    }

    internal fun getVampErrorMessageResourceId(vampError: VAMPError?): Int {
        // A null error or any value not listed falls through to the generic unknown-error message.
        return when (vampError) {
            VAMPError.SERVER_ERROR -> R.string.movie_rewards_vamp_error_dialog_message_server_error
            VAMPError.NO_ADNETWORK -> R.string.movie_rewards_vamp_error_dialog_message_no_adnetwork
            VAMPError.NEED_CONNECTION -> R.string.movie_rewards_vamp_error_dialog_message_need_connection
            VAMPError.MEDIATION_TIMEOUT -> R.string.movie_rewards_vamp_error_dialog_message_mediation_timeout
            VAMPError.USER_CANCEL -> R.string.movie_rewards_vamp_error_dialog_message_user_cancel
            VAMPError.NO_ADSTOCK -> R.string.movie_rewards_vamp_error_dialog_message_no_adstock
            VAMPError.SETTING_ERROR -> R.string.movie_rewards_vamp_error_dialog_message_setting_error
            VAMPError.ADNETWORK_ERROR -> R.string.movie_rewards_vamp_error_dialog_message_adnetwork_error
            else -> R.string.movie_rewards_vamp_error_dialog_message_unknown
        }
    }

    /**
     * Not cancelable, so the dialog closes only through its OK button, which calls listener.
     */
    internal fun showOkDialog(message: String, listener: DialogInterface.OnClickListener) {
        activity?.let {
            mActiveDialog = AlertDialog.Builder(it)
                    .setMessage(message)
                    .setPositiveButton(getString(android.R.string.ok), listener)
                    .setCancelable(false)
                    .create()

            // The dialog is stored even when it is not shown because the activity is finishing.
            if (!it.isFinishing) mActiveDialog?.show()
        }
    }

    /**
     * Close is the negative button and Retry the positive one; both go to the same listener.
     */
    internal fun showCloseRetryDialog(message: String, listener: DialogInterface.OnClickListener) {
        activity?.let {
            mActiveDialog = AlertDialog.Builder(it)
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.movie_rewards_dialog_button_close), listener)
                    .setPositiveButton(getString(R.string.movie_rewards_dialog_button_retry), listener)
                    .setCancelable(false)
                    .create()
            // Same rule as showOkDialog: stored always, shown only while the activity is not
            // finishing.
            if (!it.isFinishing) mActiveDialog?.show()
        }
    }

    private fun initToolBar() {
        // Layouts without a toolbar skip setup, since findViewById returns null.
        if (requireView().findViewById<View>(R.id.toolbar) == null) {
            return
        }

        // The close action clears the intent flag through CoreDataManager before finishing the
        // activity.
        WalletToolBarPresetComposable
            .setActionBarCloseAndTitle(requireView().findViewById<WalletToolBar>(R.id.toolbar), getString(R.string.movie_rewards_top_title))
        { CoreDataManager.setIntentFlg(false);activity?.finish() }
    }
}
