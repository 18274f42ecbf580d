/*
 * Shows a collapsible block of point details and sends an analytics event for each user action
 * when its parent is a PointManagementFragment. onViewCreated wires two click handlers and sets
 * the fonts of two texts. Tapping detailsShow runs tapShowDetails, which shows or hides three
 * views and relabels the toggle according to isCloseTitle, then flips that flag. Tapping
 * pointDetailsType opens a web page whose address comes from a string resource.
 */
package jp.bravovel.wallet.ui.point.management

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper

import kotlinx.android.synthetic.main.fragment_point_details.view.*

class PointDetailsFragment : Fragment() {
    // True while the details are collapsed. Because it starts true, the first tap takes the open
    // branch.
    private var isCloseTitle = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_point_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().pointDetailsType.setOnClickListener {
            // The web view opens whatever the parent is; only the analytics event depends on the
            // cast below.
            WebViewBrowserTransHelper.moveWebView(context, getString(R.string.point_type_url))

            (parentFragment as? PointManagementFragment)?.let {
                val category = GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName
                val action = String.format(
                    GaFbConstants.Action.POINT_MANAGEMENT_POINT_TYPE_LINK.actionName,
                    it.getLinkedPontaForGaString()
                )
                WalletLogger.sendGaCxaCategoryActionLog(category, action)
            }
        }

        requireView().detailsShow.setOnClickListener {
            tapShowDetails()
        }

        // Both point texts get the AVENIR_LIGHT typeface each time the view is created.
        requireView().auPointText.typeface(FontType.AVENIR_LIGHT)
        requireView().pontaPointText.typeface(FontType.AVENIR_LIGHT)
    }

    private fun tapShowDetails() {
        // Each branch sets pontaPointView, auPointView and pointDetailsType together, so the three
        // always share one visibility. The label reads point_details_title_open while they are
        // shown and point_details_title_close while they are hidden.
        if (isCloseTitle) {
            // タイトルを開いた場合
            requireView().pontaPointView.visible()
            requireView().auPointView.visible()
            requireView().pointDetailsType.visible()
            requireView().detailsShow.text = getString(R.string.point_details_title_open)

            (parentFragment as? PointManagementFragment)?.let {
                val category = GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName
                val action = String.format(
                    GaFbConstants.Action.POINT_MANAGEMENT_DETAILS_OPEN.actionName,
                    it.getLinkedPontaForGaString()
                )
                // The open and close events differ only in the action name, and both format in the
                // linked-Ponta string.
                WalletLogger.sendGaCxaCategoryActionLog(category, action)
            }
        } else {
            // タイトルを閉じた場合
            requireView().pontaPointView.gone()
            requireView().auPointView.gone()
            requireView().pointDetailsType.gone()
            requireView().detailsShow.text = getString(R.string.point_details_title_close)

            (parentFragment as? PointManagementFragment)?.let {
                val category = GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName
                val action = String.format(
                    GaFbConstants.Action.POINT_MANAGEMENT_DETAILS_CLOSE.actionName,
                    it.getLinkedPontaForGaString()
                )
                WalletLogger.sendGaCxaCategoryActionLog(category, action)
            }
        }

        // Flipped after the branch has run, so the flag describes the state the next tap changes
        // from.
        isCloseTitle = !isCloseTitle
    }
}
