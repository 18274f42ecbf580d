/*
 * Shows the screen for when Ponta points are not linked. It has a button that opens the linking
 * web page, and a message whose trailing details phrase is a tappable link to a details page. Both
 * taps open a URL through WebViewBrowserTransHelper. When the parent fragment is a
 * PointManagementFragment, each tap also sends a click log whose action text is formatted with the
 * parent's linked-Ponta string.
 */
package jp.bravovel.wallet.ui.point.management

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

/**
 * Fragment class for when Ponta points are not linked.
 */
class PointLinkPontaFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(
            R.layout.fragment_point_link_ponta, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.linkPonta)
            .setOnClickListener {
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    getString(R.string.point_link_ponta_url)
                )
                // The click log is sent only when this fragment is hosted by a
                // PointManagementFragment; under any other parent the web page still opens but
                // nothing is logged.
                val parent = parentFragment
                if (parent is PointManagementFragment) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.POINT_MANAGEMENT_NEW_CARD_ISSUE_LINK.actionName,
                            parent.getLinkedPontaForGaString())
                    )
                }
            }

        val pontaDetailsDescription =
            requireView().findViewById<TextView>(R.id.pontaDetailsDescription)

        // Make the Ponta details string clickable
        pontaDetailsDescription.text = getPontaDetailsDescription()
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // details link would never open.
        pontaDetailsDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Generate the Ponta detail description text.
     * It contains clickable Ponta details text which redirects user to web page.
     * @return Spannable String.
     */
    private fun getPontaDetailsDescription(): SpannableStringBuilder {
        val pontaDetails = getString(R.string.point_ponta_link_details)
        // The text is the message, a space, the details phrase, then one trailing space; the span
        // offsets below depend on this exact layout.
        val pontaDetailsDescription = SpannableStringBuilder(
            getString(R.string.point_ponta_link_message) +
                    " " +
                    pontaDetails +
                    " "
        )

        val pontaDetailsLink = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Open the Ponta details web page
                WebViewBrowserTransHelper.moveWebView(
                    context,
                    getString(R.string.point_ponta_details_url)
                )
                val parent = parentFragment
                if (parent is PointManagementFragment) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.POINT_MANAGEMENT_READ_MORE_LINK.actionName,
                            parent.getLinkedPontaForGaString())
                    )
                }
            }

            // Replaces the default link styling with the resource color and an underline so the
            // details phrase looks like a link.
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.color =
                    WalletUtil.getColor(context, R.color.point_details_link_color)
                textPaint.isUnderlineText = true
            }
        }
        // The span starts at the details phrase and stops before the trailing space. For example,
        // a 10-character message and a 4-character details phrase give a length of 16, so the span
        // covers characters 11 to 14 (end 15, exclusive).
        pontaDetailsDescription.setSpan(
            pontaDetailsLink,
            pontaDetailsDescription.length - pontaDetails.length - 1,
            pontaDetailsDescription.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return pontaDetailsDescription
    }
}
