/*
 * Shows the wallet point balance as a drum-roll counter inside chargePoint, with an UP badge and
 * an error layout for users whose points are unavailable. initViews draws the first state, and
 * updateViews later rolls the counter from the old balance to the new one. Both first drop earlier
 * counters through clearPoint. Badge and one-time flags live in shared preferences, so each
 * update's badge decision depends on what earlier updates stored. Taps log analytics and then
 * either switch the bottom navigation or open a web view.
 */
package jp.bravovel.wallet.ui.point

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.home.PointContract
import jp.bravovel.wallet.presentation.home.PointPresenter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.DrummingPointView

class PointFragment : Fragment(), PointContract.View {

    /**
     * updateViews reads this field. onAttach builds a PointPresenter with this view but does not
     * assign the field here, so it must be set before updateViews runs.
     */
    override lateinit var presenter : PointContract.Presenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let { PointPresenter(this) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_point, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the area hides the badge, which also stores false as the last shown state. It
        // then selects the point tab, and if the activity or navigation view is absent only the
        // log and the hide happen.
        requireView().findViewById<LinearLayout>(R.id.chargePointArea).setOnClickListener() {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.POINT_FOOTER.actionName
            )

            setButtonPointUpVisibility(false)

            val bottomNavigation = this.activity?.findViewById<BottomNavigationView>(R.id.navigation)
            bottomNavigation?.selectedItemId = R.id.navigation_point
        }


        requireView().findViewById<ImageView>(R.id.buttonPointGacha).setOnClickListener {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.POINT_FOOTER_GACHA_ICON.actionName
            )
            val pointEntryUrl = getString(R.string.wallet_top_button_point_gacha_url)
            WebViewBrowserTransHelper.moveWebView(context, pointEntryUrl)
        }
    }

    /**
     * ポイント表示の初期表示を設定する
     */
    override fun initViews(preWalletInfo: WalletInfo, walletInfo: WalletInfo) {
        // Clearing first keeps repeated calls from stacking counters. The new counter shows the
        // previous balance without animating, while visibility follows the new wallet info.
        clearPoint()

        val drumingPointView = DrummingPointView(context, preWalletInfo.pointValue)

        requireView().findViewById<LinearLayout>(R.id.chargePoint).addView(drumingPointView)

        initVisible(walletInfo.pointStatus, walletInfo.pointUseable)
    }

    /**
     * ポイント表示を更新する
     */
    override fun updateViews(preWalletInfo: WalletInfo, walletInfo: WalletInfo) {
        // Rejected users get no profile send, no redraw and no badge change.
        if (!presenter.isPointAvailableUser(walletInfo)) {
            return
        }

        val beforePointValue = preWalletInfo.pointValue
        val afterPointValue = walletInfo.pointValue

        // Reproへポイント残高と取得日時を送信
        ReproUtil.sendUserProfile(ReproUserProfileName.AU_WALLET_POINT, afterPointValue.toInt())
        ReproUtil.sendUserProfile(ReproUserProfileName.GET_POINT_INFO_LAST_DATE, DateUtil.getDate())

        clearPoint()

        // The counter starts at the old balance and rolls to the new one, for example from 100 up
        // to 120.
        val drumingPointView = DrummingPointView(context, beforePointValue)
        requireView().findViewById<LinearLayout>(R.id.chargePoint).addView(drumingPointView)

        // ポイントテキストの回転アニメーション開始
        drumingPointView.startDrumRoll(afterPointValue)

        // Writing the value back into the caller's previous-state object makes the next update
        // roll from here, not from a stale balance.
        preWalletInfo.pointValue = afterPointValue

        // The sign picks the badge branch: 120 against 100 is positive, 100 against 120 is
        // negative, and an equal balance gives zero.
        val isGrowUpPoint: Int = afterPointValue.compareTo(beforePointValue)

        val beforeFlg: Boolean =
            PrefUtil.getSpValBoolean(context, "point_badge_display_flg_by_point_push")

        val shouldShowNewMarkOnce = PrefUtil.getSpValBoolean(
            context,
            "topPointNewMarkDispFlgFor1707AtOnce",
            true
        )

        // This is the state last stored by setButtonPointUpVisibility. It defaults to true, so
        // with nothing stored the badge shows even for an unchanged balance.
        val afterFlg = PrefUtil.getSpValBoolean(
            context, "topPointNewMarkLastDispFlg",
            true
        )

        // ポイントが減少した場合はNEWマークを非表示、それ以外は条件を満たせばNEWマークを表示
        if (isGrowUpPoint < 0) {
            // A drop always hides the badge whatever the flags say. With an equal balance and all
            // three flags false, neither branch runs and the badge keeps its current visibility.
            PrefUtil.putSpValBoolean(context, "point_screen_display_flg", false)
            setButtonPointUpVisibility(false)
        } else if (afterFlg || isGrowUpPoint > 0 || beforeFlg || shouldShowNewMarkOnce) {
            // UP表示
            PrefUtil.putSpValInt(context, "pointUpdate", 1)
            // Clearing the one-time flag means a later unchanged balance shows the badge only if
            // another flag is still true.
            PrefUtil.putSpValBoolean(context, "topPointNewMarkDispFlgFor1707AtOnce", false)
            setButtonPointUpVisibility(true)
        }
    }

    /**
     * ポイントNEWマーク表示
     */
    fun setButtonPointUpVisibility(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<ImageView>(R.id.buttonPointUp).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.buttonPointUp).visibility = View.GONE
        }
        // The stored value is what updateViews reads back as the last shown flag.
        PrefUtil.putSpValBoolean(context, "topPointNewMarkLastDispFlg", isVisible)
    }

    private fun initVisible(pointStatus: PointStatus, pointUseable: Int) {
        var top_point_view: Boolean = false
        // Normal status with nonzero pointUseable shows the balance area; any other case shows the
        // error layout. The message text is emptied or filled to match.
        if (isPointAreaVisible(pointStatus, pointUseable)) {
            top_point_view = true
        }
        if (top_point_view) {
            requireView().findViewById<LinearLayout>(R.id.chargePointArea).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.pointErrorLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.pointErrorMessage).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.pointErrorMessage).setText("")
        } else {
            requireView().findViewById<LinearLayout>(R.id.chargePointArea).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.pointErrorLayout).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.pointErrorMessage).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.pointErrorMessage)
                .setText(getString(R.string.point_error))
        }
    }



    private fun isPointAreaVisible(pointStatus: PointStatus, pointUseable: Int): Boolean {
        var isShow: Boolean = false

        // Zero pointUseable hides the area whatever the status; otherwise only PointStatus.NORMAL
        // returns true.
        if (pointUseable == 0) {
            return false
        }

        when (pointStatus) {
            PointStatus.NORMAL -> {
                isShow = true
            }
            else -> {
                isShow = false
            }
        }

        return isShow
    }

    /**
     * ポイント表示クリア
     */
    private fun clearPoint() {
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.chargePoint).childCount) {
            val view = requireView().findViewById<LinearLayout>(R.id.chargePoint).getChildAt(i)

            // Only DrummingPointView children are removed; other children of chargePoint stay.
            if (view is DrummingPointView) {
                requireView().findViewById<LinearLayout>(R.id.chargePoint).removeView(view)
            }
        }
    }
}
