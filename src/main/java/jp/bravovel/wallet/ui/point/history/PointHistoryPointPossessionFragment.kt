/*
 * Shows the user's point balance: the total, a logo or a text label depending on Ponta linkage, an
 * optional note about included au points, the upcoming expiry amount and date, and a link to all
 * expiring points. Incoming data reaches updateViews, which hands it to the presenter built in
 * onAttach. updatePointPossessionInfo, the contract's view callback, fills the views from a
 * PontaPointUseInquiry. updateErrorViews puts the same views back to a dash and hides the extras.
 * Every view access goes through requireView, so these methods must run between onViewCreated and
 * the destruction of the view.
 */
package jp.bravovel.wallet.ui.point.history

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.formatToString
import jp.bravovel.wallet.core.extension.toDate
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.presentation.point.history.PointHistoryPointPossessionContract
import jp.bravovel.wallet.presentation.point.history.PointHistoryPointPossessionPresenter
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

class PointHistoryPointPossessionFragment : Fragment(), PointHistoryPointPossessionContract.View{

    /**
     * A presenter is built only when the context is non-null; with none, presenter stays
     * uninitialised and its first read, as in onPause, throws
     * UninitializedPropertyAccessException.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context != null) {
            // The presenter registers itself with this view
            PointHistoryPointPossessionPresenter(this)
        }
    }

    /**
     * Never assigned in this class, so it must be set before onPause or updateViews read it.
     */
    override lateinit var presenter: PointHistoryPointPossessionContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_point_history_point_possession, container, false)
    }

    override fun onPause() {
        super.onPause()

        // Stops the presenter each time the fragment leaves the foreground.
        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set font
        requireView().findViewById<TextView>(R.id.pointPossessionValue).typeface(FontType.AVENIR_LIGHT)
    }

    /**
     * Labels and link are set first, then the total formatted by toStringWithComma; a null total
     * sets null text, which leaves the value blank. The expiry line is made visible again here
     * because updateErrorViews hides it.
     */
    override fun updatePointPossessionInfo(pontaPointUseInquiry: PontaPointUseInquiry) {
        updatePointPossessionLabel(pontaPointUseInquiry.isLinkedPonta())
        updatePointPossessionAuPointLabel(pontaPointUseInquiry.hasPossessionAuPoint())
        updateExpirationAllPointLink(pontaPointUseInquiry.getLinkedPontaForGaString())

        requireView().findViewById<TextView>(R.id.pointPossessionValue).text =
            pontaPointUseInquiry.getPossessionTotalPoint()?.toStringWithComma()
        requireView().findViewById<TextView>(R.id.expectedRevocationPointText).visible()
        requireView().findViewById<TextView>(R.id.expectedRevocationPointText).text =
            getExpectedRevocationPointString(pontaPointUseInquiry)
    }

    /**
     * Passes new data to the presenter rather than drawing it directly.
     */
    fun updateViews(pontaPointUseInquiry: PontaPointUseInquiry) {
        presenter.onLoad(pontaPointUseInquiry)
    }

    /**
     * Resets the balance area when loading fails: a dash for the total, the plain text label in
     * place of the logo, and the au note, expiry line and link hidden.
     */
    fun updateErrorViews(){
        requireView().findViewById<TextView>(R.id.pointPossessionValue).text = "-"

        requireView().findViewById<ImageView>(R.id.pointPossessionLabelLogo).gone()
        requireView().findViewById<TextView>(R.id.pointPossessionLabel).visible()
        requireView().findViewById<TextView>(R.id.pontaPointIncludeAuPoint).gone()
        requireView().findViewById<TextView>(R.id.expectedRevocationPointText).gone()
        requireView().findViewById<TextView>(R.id.expirationAllPointLink).gone()
    }

    /**
     * Logo and text label are never shown together: a linked Ponta account shows the logo,
     * otherwise the text.
     */
    private fun updatePointPossessionLabel(isLinkedPonta: Boolean) {
        if (isLinkedPonta) {
            requireView().findViewById<ImageView>(R.id.pointPossessionLabelLogo).visible()
            requireView().findViewById<TextView>(R.id.pointPossessionLabel).gone()
        } else {
            requireView().findViewById<ImageView>(R.id.pointPossessionLabelLogo).gone()
            requireView().findViewById<TextView>(R.id.pointPossessionLabel).visible()
        }
    }

    private fun updatePointPossessionAuPointLabel(hasPossessionAuPoint: Boolean) {
        when {
            hasPossessionAuPoint ->
                requireView().findViewById<TextView>(R.id.pontaPointIncludeAuPoint).visible()
            else -> requireView().findViewById<TextView>(R.id.pontaPointIncludeAuPoint).gone()
        }
    }

    /**
     * The link is shown and given a click handler only when the control URL whitelist enables it.
     * A click opens the point validity page in the web view and then logs an analytics event.
     */
    private fun updateExpirationAllPointLink(linkedPontaForGaString: String = "") {
        val expirationAllPointLink = requireView().findViewById<TextView>(R.id.expirationAllPointLink)
        expirationAllPointLink?.let { textView ->
            if (shouldDisplayPointExpirationLink()) {
                textView.visible()
                textView.setOnClickListener { _ ->
                    WebViewBrowserTransHelper.moveWebView(context, getString(R.string.point_effective_url))

                    val categoryName = GaFbConstants.Category.POINT_HISTORY_CLICK.categoryName
                    // The action template takes linkedPontaForGaString as its only argument; with
                    // the default empty string that slot is filled with nothing.
                    val actionName = String.format(
                        GaFbConstants.Action.POINT_HISTORY_EXPIRATION_ALL_POINTS_LINK.actionName,
                        linkedPontaForGaString
                    )
                    WalletLogger.sendGaCxaCategoryActionLog(
                        categoryName,
                        actionName
                    )
                }
            } else {
                textView.gone()
            }
        }
    }

    /**
     * With no expected revocation point, the fixed empty-state string is returned. Otherwise the
     * date is parsed as yyyyMMdd, and the amount, month and day fill R.string.invalid_point; a
     * date that does not parse gives null, which leaves the text view blank.
     */
    private fun getExpectedRevocationPointString(pontaPointUseInquiry: PontaPointUseInquiry) : CharSequence? {
        if (pontaPointUseInquiry.hasExpectedRevocationPoint()) {

            val expectedRevocationDate = pontaPointUseInquiry.getExpectedRevocationDate()?.toDate("yyyyMMdd")
            return expectedRevocationDate?.let { date ->
                val expectedRevocationPoint = pontaPointUseInquiry.getExpectedRevocationPoint()?.toStringWithComma() ?: ""

                // Because let is inline, this return leaves getExpectedRevocationPointString
                // itself; the value is the same as the lambda result.
                return SpannableStringBuilder(
                    getString(
                        R.string.invalid_point,
                        expectedRevocationPoint,
                        date.formatToString("M"),
                        date.formatToString("d")
                    )
                ).apply {
                    // Colours characters 0 up to the amount text's length in red, so a
                    // five-character amount text colours the first five characters of the
                    // sentence.
                    setSpan(
                        ForegroundColorSpan(Color.RED),
                        0,
                        expectedRevocationPoint.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else {
            return getString(R.string.invalid_point_empty)
        }
    }

    /**
     * Missing control URL info counts as disabled, so the link stays hidden.
     */
    private fun shouldDisplayPointExpirationLink(): Boolean {
        val controlUrl = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
        return controlUrl?.hasWhiteList("point_expiration_link_enable") ?: false
    }
}
