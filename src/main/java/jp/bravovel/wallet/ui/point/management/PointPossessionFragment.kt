package jp.bravovel.wallet.ui.point.management

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.formatToString
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.toDate
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.presentation.point.management.PointPossessionContract
import jp.bravovel.wallet.presentation.point.management.PointPossessionPresenter
import jp.bravovel.wallet.ui.point.history.PointHistoryActivity
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.PointUpBadgeHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

/**
 * Fragment class for possession points.
 * Updates the display of the user's Ponta points.
 */
class PointPossessionFragment : Fragment(), PointPossessionContract.View {

    /**
     * {@inheritDoc}
     */
    override lateinit var presenter: PointPossessionContract.Presenter

    /**
     * {@inheritDoc}
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The created presenter is not stored here, so presenter is set only if the
        // PointPossessionPresenter constructor assigns it. With a null context nothing is created,
        // and onPause/onDestroy then throw UninitializedPropertyAccessException.
        context?.let { PointPossessionPresenter(this) }
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(
            R.layout.fragment_point_possession, container, false
        )
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onFinish()
    }
    /**
     * {@inheritDoc}
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.pointPossessionValue)
            .typeface(FontType.AVENIR_LIGHT)
        requireView().findViewById<TextView>(R.id.pointLabel)
            .typeface(FontType.AVENIR_LIGHT)
        requireView().findViewById<LinearLayout>(R.id.pointHistoryLabel)
            .setOnClickListener {
                // Both the badge and its persisted flag are cleared. Otherwise
                // showNoticeBadgeIfNeeded, on a refresh with unchanged points, would read the flag
                // as true and show the badge again.
                requireView().findViewById<ImageView>(R.id.pontaPointNoticeBadge).gone()
                val application = WalletApplication.getInstance()
                PointUpBadgeHelper.updatePointPrePointUpBadgeStatus(application, false)
                val context = context
                // context is null once the fragment is detached. In that case navigation and
                // logging are skipped, but the badge has already been cleared.
                if (context != null) {
                    // Update the intent flg.
                    CoreDataManager.setIntentFlg(true)
                    startActivity(PointHistoryActivity.createIntent(context))
                    val parent = parentFragment
                    if (parent is PointManagementFragment) {
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                            String.format(
                                GaFbConstants.Action.POINT_MANAGEMENT_HISTORY_LINK.actionName,
                                parent.getLinkedPontaForGaString()))
                    }
                }
            }
    }

    /**
     * {@inheritDoc}
     */
    override fun updatePointPossessionFragment(pointUseInquiry: PontaPointUseInquiry) {
        // A null total leaves the value text empty, and both the badge check and the Firebase
        // event are skipped.
        val possessionPoint = pointUseInquiry.getPossessionTotalPoint()?.toInt()

        updatePointPossessionTitle(pointUseInquiry.isLinkedPonta())

        updateHavingAuPointHeader(pointUseInquiry.hasPossessionAuPoint())

        // Update whole link for expiration points.
        updateExpirationAllPointLink(pointUseInquiry.getLinkedPontaForGaString())

        // Display Point that owns this Fragment.
        requireView().findViewById<TextView>(R.id.pointPossessionValue)
            .text = possessionPoint?.toStringWithComma()

        // PontaPoint validity updated.
        requireView().findViewById<TextView>(R.id.expectedRevocationPointText)
            .text = getExpectedRevocationPointString(pointUseInquiry)

        // Confirm possession point and position
        if (possessionPoint != null) {
            showNoticeBadgeIfNeeded(possessionPoint)

            // Firebase event
            FirebaseAnalyticsHelper.logPoints(possessionPoint)
        }
    }

    /**
     * Update and display a header according to whether Ponta cooperation is done or not.
     * @param linkedPonta Point linked state, not linked if it is false.
     */
    private fun updatePointPossessionTitle(linkedPonta: Boolean?) {
        if (linkedPonta == true) {
            // If linkage has been done
            requireView().findViewById<ImageView>(R.id.pontaPointCooperatingTitle).visible()
            requireView().findViewById<TextView>(R.id.pontaPointNotCooperatingTitle).gone()
        } else {
            // If linkage has not been done
            requireView().findViewById<ImageView>(R.id.pontaPointCooperatingTitle).gone()
            requireView().findViewById<TextView>(R.id.pontaPointNotCooperatingTitle).visible()
        }
    }

    /**
     * Update the display of points header.
     * @param hasPossessionAuPoint "AU point" of "having AU point" According to whether or not it is retained.
     */
    private fun updateHavingAuPointHeader(hasPossessionAuPoint: Boolean?) {
        if (hasPossessionAuPoint == true) {
            requireView().findViewById<TextView>(R.id.havingAuPointTitle).visible()
        } else {
            requireView().findViewById<TextView>(R.id.havingAuPointTitle).gone()
        }
    }

    /**
     * Display and update the collective link to confirm the expiration of points.
     * @param linkedPonta Ponta cooperation information
     */
    private fun updateExpirationAllPointLink(linkedPonta: String? = "") {
        val expirationAllPointLink =
            requireView().findViewById<TextView>(R.id.expirationAllPointLink)

        // findViewById returns null when the layout has no such view. The link is then left alone.
        if (expirationAllPointLink != null) {
            if (shouldDisplayPointExpirationLink()) {
                expirationAllPointLink.visible()
                // link click
                expirationAllPointLink.setOnClickListener {
                    WebViewBrowserTransHelper.moveWebView(
                        context,
                        getString(R.string.point_effective_url)
                    )
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.POINT_MANAGEMENT_EXPIRATION_ALL_POINTS_LINK.actionName,
                            linkedPonta
                        ))
                }
            } else {
                expirationAllPointLink.gone()
            }
        }
    }

    /**
     * Asks the presenter to load the given Ponta point information.
     */
    fun updateViews(pointUseInquiry: PontaPointUseInquiry) {
        presenter.onLoad(pointUseInquiry)
    }

    /**
     * Update the display of points validity.
     * @param pointUseInquiry Ponta point information.
     */
    private fun getExpectedRevocationPointString(pointUseInquiry: PontaPointUseInquiry): CharSequence? {
        return if (pointUseInquiry.hasExpectedRevocationPoint()) {
            // With a missing or unparsable date the result is null, which clears the TextView
            // instead of showing the empty message.
            val validity = pointUseInquiry.getExpectedRevocationDate()?.toDate("yyyyMMdd")
            val invalidPoint = if (validity != null) {
                val point = pointUseInquiry.getExpectedRevocationPoint()?.toStringWithComma() ?: ""
                // "M" and "d" are not zero-padded, so a month of 3 shows as "3", not "03".
                val month = validity.formatToString("M")
                val day = validity.formatToString("d")
                SpannableStringBuilder(
                    getString(R.string.invalid_point, point, month, day)
                ).also {
                    // Red is applied to the first point.length characters. This matches the number
                    // only while the invalid_point string begins with its first placeholder. An
                    // empty point gives a zero-length span.
                    it.setSpan(
                        ForegroundColorSpan(Color.RED), 0, point.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                null
            }

            invalidPoint
        } else {
            getString(R.string.invalid_point_empty)
        }
    }

    /**
     * Determine whether the Ponta point expiration collection link is displayed.
     * @return Do you want to display
     */
    private fun shouldDisplayPointExpirationLink(): Boolean {
        val application = WalletApplication.getInstance()
        val controlUrlInfoJsonObject  = ControlUrlInfoHelper.getControlUrlInfo(application)

        // Displayed only when the control URL info white-lists it
        val isWhiteList = controlUrlInfoJsonObject?.hasWhiteList("point_expiration_link_enable") ?: false
        // Without control URL info the link is hidden.
        return isWhiteList
    }

    /**
     * Displays a new notice badges.
     * @param point Ponta points you have.
     */
    private fun showNoticeBadgeIfNeeded(point: Int) {

        // Previously displayed points
        val prevPoint = PrefUtil.getSpValInt(
            WalletApplication.getInstance(), "keyPointValue", 0
        )

        // prevPoint defaults to 0 when nothing is stored, so a first run with any positive balance
        // takes the else branch and shows the badge. This method only reads keyPointValue.
        if (point <= prevPoint
            && !PointUpBadgeHelper.isHomePointUpBadgeStatus(
                WalletApplication.getInstance()
            )
        ) {
            // With the balance unchanged, the badge follows the persisted flag, so a badge shown
            // earlier stays until the history link is tapped.
            if (point == prevPoint) {
                if (PointUpBadgeHelper.isPointPrePointUpBadgeStatus(
                        WalletApplication.getInstance()
                    )
                ) {
                    requireView().findViewById<ImageView>(R.id.pontaPointNoticeBadge)
                        .visible()
                } else {
                    requireView().findViewById<ImageView>(R.id.pontaPointNoticeBadge)
                        .gone()
                }
            } else {
                // If the score decreases, the new notice badges will be hidden.
                PointUpBadgeHelper.updatePointPrePointUpBadgeStatus(
                    WalletApplication.getInstance(), false
                )
                requireView().findViewById<ImageView>(R.id.pontaPointNoticeBadge)
                    .gone()
            }
        } else {
            // If points increase or the home badge is on, clear the home badge and show the new notice badge
            PointUpBadgeHelper.updateHomePointUpBadgeStatus(
                WalletApplication.getInstance(), false
            )
            // Rising points move the badge from the home screen to this screen. For example, a
            // stored 1,000 and a new 1,200 sets this flag and clears the home flag, while 900
            // clears this flag and hides the badge.
            PointUpBadgeHelper.updatePointPrePointUpBadgeStatus(
                WalletApplication.getInstance(), true
            )
            requireView().findViewById<ImageView>(R.id.pontaPointNoticeBadge)
                .visible()
        }
    }
}
