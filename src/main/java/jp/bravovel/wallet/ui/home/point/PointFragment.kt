/*
 * Shows the user's point balance on the home screen as a drum-roll counter, or an error layout
 * when points can't be shown. PointPresenter receives the fragment in onAttach, and the presenter
 * drives it through two calls. initViews draws the previous balance without animation and picks
 * the point area or the error layout. updateViews redraws from the previous to the latest balance,
 * then after a fixed delay scales the counter and pops up the gain if the balance rose. Every view
 * lookup goes through requireView, so both calls must arrive between onViewCreated and view
 * destruction.
 */
package jp.bravovel.wallet.ui.home.point

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.db.entity.ControlUrlEntity
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.home.PointContract
import jp.bravovel.wallet.presentation.home.PointPresenter
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.PointUpBadgeHelper
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.DrummingPointView

class PointFragment : Fragment(), PointContract.View {
    // region member variables
    override lateinit var presenter: PointContract.Presenter
    // endregion

    // region override functions
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            // A PointPresenter is created only when a context is passed; it is given this fragment
            // and is not kept here. The lateinit presenter property is read in updateViews and
            // throws if it was never assigned.
            PointPresenter(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_point, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // point area switches to the point tab
        requireView().findViewById<LinearLayout>(R.id.chargePointArea).setOnClickListener { v ->
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName,
                    GaFbConstants.Action.POINT_FOOTER.actionName)
            (activity?.findViewById(R.id.navigation) as? BottomNavigationView)?.selectedItemId = R.id.navigation_point
        }

        // point gacha button
        requireView().findViewById<ImageView>(R.id.buttonPointGacha).setOnClickListener { v ->
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.POINT_FOOTER_GACHA_ICON.actionName)
            // The gacha page URL comes from a string resource and opens in the in-app WebView
            // through the helper.
            val url = getString(R.string.wallet_top_button_point_gacha_url)
            WebViewBrowserTransHelper.moveWebView(context, url)
        }
    }
    // endregion

    // region public functions
    override fun initViews(preWalletInfo: WalletInfo, walletInfo: WalletInfo) {
        // Removing earlier counters first keeps repeated initViews or updateViews calls from
        // stacking several counters in the same row.
        clearPoint()

        // show the previous point value
        val drummingPointView = DrummingPointView(context, preWalletInfo.pointValue)
        requireView().findViewById<LinearLayout>(R.id.chargePoint).addView(drummingPointView)

        // switch visibility by point status
        initVisible(walletInfo.pointStatus, walletInfo.pointUseable, walletInfo.isPontaLinked())
    }

    /**
     * Updates the point display with a drum roll from the previous value to the latest one.
     */
    override fun updateViews(preWalletInfo: WalletInfo, walletInfo: WalletInfo) {
        // Users the presenter rejects get no redraw, no analytics or profile update, and no badge
        // change.
        if (!presenter.isPointAvailableUser(walletInfo)) {
            return
        }
        val currentPoint = preWalletInfo.pointValue
        val latestPoint = walletInfo.pointValue
        // toInt keeps only the low 32 bits of the Long balance, so the logged value matches only
        // while the balance fits in an Int.
        FirebaseAnalyticsHelper.logPoints(latestPoint.toInt())
        ReproUtil.sendUserProfile(ReproUserProfileName.AU_WALLET_POINT, latestPoint.toInt())
        ReproUtil.sendUserProfile(ReproUserProfileName.GET_POINT_INFO_LAST_DATE, DateUtil.getDate())

        // redraw the point view
        clearPoint()
        // The counter starts at the previous balance so that startDrumRoll can count up or down to
        // the latest one.
        val drummingPointView = DrummingPointView(context, currentPoint)
        requireView().findViewById<LinearLayout>(R.id.chargePoint).addView(drummingPointView)
        drummingPointView.startDrumRoll(latestPoint)
        // The 2300 ms delay gives the drum roll time to run before the gain animations start. The
        // lambda captures the local values, so the reassignment of preWalletInfo below does not
        // affect it.
        drummingPointView.postDelayed({
            // Only a rise from a previous value above -1 animates. For example, 1200 to 1500
            // scales the counter and pops up a gain of 300. A previous value of -1, an unchanged
            // balance or a drop shows nothing.
            if (latestPoint > currentPoint && currentPoint > -1) {
                // enlarge the point amount
                animatePointUpAmount(drummingPointView)
                // pop up the gained amount
                animatePointUpPopUp(latestPoint - currentPoint)
            }
        }, ANIMATION_DELAY_TIME)

        // Writing the latest value back makes the next updateViews start its drum roll from this
        // balance, not from the older one.
        preWalletInfo.pointValue = latestPoint
        // shouldShowPointUpBadge decides from the previous and latest values whether the home
        // badge should be shown.
        PointUpBadgeHelper.updateHomePointUpBadgeStatus(WalletApplication.getInstance(),
                PointUpBadgeHelper.shouldShowPointUpBadge(currentPoint, latestPoint))
    }
    // endregion

    // region private functions
    private fun initVisible(pointStatus: PointStatus, pointUseable: Int, isPontaLinked: Boolean) {
        // The balance row is shown only when isPointAreaVisible allows it. In every other case the
        // error layout takes its place.
        if (isPointAreaVisible(pointStatus, pointUseable)) {
            // The Ponta-linked state swaps which of the two left icons is visible, so exactly one
            // of them is shown.
            if (isPontaLinked) {
                requireView().findViewById<ImageView>(R.id.chargePointLeftIcon).gone()
                requireView().findViewById<ImageView>(R.id.chargePointLeftIconPonta).visible()
            } else {
                requireView().findViewById<ImageView>(R.id.chargePointLeftIconPonta).gone()
                requireView().findViewById<ImageView>(R.id.chargePointLeftIcon).visible()
            }
            requireView().findViewById<LinearLayout>(R.id.chargePointArea).visibility = LinearLayout.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.pointErrorLayout).visibility = LinearLayout.GONE
            requireView().findViewById<TextView>(R.id.pointErrorMessage).visibility = TextView.GONE
            requireView().findViewById<ImageView>(R.id.pointErrorButtonMark).visibility = LinearLayout.GONE
            // The error text and listener are reset because a previous call may have left the
            // rate-limit text and its navigation listener in place.
            requireView().findViewById<TextView>(R.id.pointErrorMessage).text = ""
            requireView().findViewById<LinearLayout>(R.id.pointErrorLayout).apply {
                setOnClickListener { }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.chargePointArea).visibility = LinearLayout.GONE
            requireView().findViewById<LinearLayout>(R.id.pointErrorLayout).visibility = LinearLayout.VISIBLE
            requireView().findViewById<TextView>(R.id.pointErrorMessage).visibility = TextView.VISIBLE
            // Only the HOME_RESPONSE_LIMIT status gets the arrow mark, the configurable text and a
            // tap that jumps to the point tab. Other failing statuses get the generic error text.
            if (pointStatus === PointStatus.HOME_RESPONSE_LIMIT) {
                requireView().findViewById<ImageView>(R.id.pointErrorButtonMark).visibility = LinearLayout.VISIBLE
                requireView().findViewById<TextView>(R.id.pointErrorMessage).text = getFlowRestrictionTextWhitelistValue()
                requireView().findViewById<LinearLayout>(R.id.pointErrorLayout).apply {
                    // Selecting the navigation item switches tabs the same way the point area's
                    // own click listener does.
                    setOnClickListener {
                        (activity?.findViewById(R.id.navigation)
                            as? BottomNavigationView)?.selectedItemId = R.id.navigation_point
                    }
                }
            } else {
                requireView().findViewById<ImageView>(R.id.pointErrorButtonMark).visibility = LinearLayout.GONE
                requireView().findViewById<TextView>(R.id.pointErrorMessage).text = getString(R.string.point_error)
                requireView().findViewById<LinearLayout>(R.id.pointErrorLayout).apply {
                    // The empty listener replaces any tab-switch listener set by an earlier
                    // rate-limit call.
                    setOnClickListener { }
                }
            }
        }
    }

    /**
     * Whether the point area can be shown.
     */
    private fun isPointAreaVisible(pointStatus: PointStatus, pointUseable: Int): Boolean {
        // A pointUseable of 0 hides the balance whatever the status is. Any other value defers to
        // the status, and only NORMAL passes.
        if (pointUseable == 0) {
            return false
        }
        when (pointStatus) {
            PointStatus.NORMAL -> return true
            else -> return false
        }
    }

    /**
     * Removes the point views already added.
     */
    private fun clearPoint() {
        // Only DrummingPointView children are removed; any other child of the chargePoint row
        // stays.
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.chargePoint).childCount) {
            val view = requireView().findViewById<LinearLayout>(R.id.chargePoint).getChildAt(i)
            if (view is DrummingPointView) {
                requireView().findViewById<LinearLayout>(R.id.chargePoint).removeView(view)
            }
        }
    }
    /**
     * Returns the flow restriction text from the control API whitelist,
     * or the default text when none is set.
     * @return
     */
    private fun getFlowRestrictionTextWhitelistValue(): String {
        // The application context is used here, so the lookup does not depend on the fragment's
        // own context.
        val context = WalletApplication.getInstance()
        val controlInfo = ControlUrlInfoHelper.getControlUrlInfo(context)
        var whitelistList: List<ControlUrlEntity>? = null
        if (controlInfo != null) {
            // If no control information is stored, the list stays null and the default text is
            // used.
            whitelistList = controlInfo.getWhitelistValue("point_flow_restriction_text")
        }
        var whitelistValue = ""
        if (whitelistList != null && !whitelistList.isEmpty()) {
            // take the last entry
            whitelistValue = whitelistList[whitelistList.size - 1].url
            // strip the key prefix
            whitelistValue = whitelistValue
                    .replace("point_flow_restriction_text=", "")
            // A value that is empty after stripping falls through to the default string resource,
            // just as a missing list does.
            if (!whitelistValue.isEmpty()) {
                return whitelistValue
            }
        }
        // fall back to the default text
        whitelistValue = getString(R.string.point_flow_restriction)
        return whitelistValue
    }

    /**
     * Scales the point amount.
     */
    private fun animatePointUpAmount(drummingPointView: DrummingPointView) {
        // as? gives null when the resource is not an AnimationSet. No listener is then attached,
        // and null is passed to startAnimation.
        val animationPointUpAmount = AnimationUtils.loadAnimation(WalletApplication.getInstance(), R.anim.scaling_point_amount) as? AnimationSet
        animationPointUpAmount?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // Clearing the animation on its end detaches it from the counter once it finishes.
                drummingPointView.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        drummingPointView.startAnimation(animationPointUpAmount)
    }

    /**
     * Pops up the gained point amount.
     */
    private fun animatePointUpPopUp(pointUpAmount: Long) {
        // This uses the same as? cast as animatePointUpAmount and has the same null case.
        val pointUpAmountPopUp = AnimationUtils.loadAnimation(WalletApplication.getInstance(), R.anim.point_up_amount_popup) as? AnimationSet
        pointUpAmountPopUp?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                requireView().findViewById<TextView>(R.id.pointUpPopUp)?.let {
                    // The popup text is the gained amount, formatted by toStringWithComma, between
                    // "+" and "P". The view becomes visible only when the animation starts, so it
                    // is hidden before the delay.
                    it.text = "+${pointUpAmount.toStringWithComma()}P"
                    it.visible()
                }
            }

            override fun onAnimationEnd(animation: Animation) {
                // After the animation ends, it is cleared and the popup is hidden again, ready for
                // the next rise.
                requireView().findViewById<TextView>(R.id.pointUpPopUp).clearAnimation()
                requireView().findViewById<TextView>(R.id.pointUpPopUp).gone()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        requireView().findViewById<TextView>(R.id.pointUpPopUp)?.startAnimation(pointUpAmountPopUp)
    }
    // endregion

    companion object {
        /**
         * This is the wait in milliseconds between the start of the drum roll and the gain
         * animations in updateViews.
         */
        private const val ANIMATION_DELAY_TIME = 2300L
    }
}
