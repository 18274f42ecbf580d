/*
 * Hosts a grid of point services and opens whatever an item links to when it is tapped. The list
 * starts empty, so onViewCreated installs an adapter with no data and no click listener. Data
 * arrives through updateAccumulatePointInfo, which keeps only items passing canDisplay and swaps
 * in a fresh adapter with a click handler. updateViews hands incoming data to the presenter built
 * with this fragment in onAttach. A tap is ignored during a fast double click or when the item has
 * no URL. Otherwise openContents routes the URL and an analytics event is sent.
 */
package jp.bravovel.wallet.ui.point.management

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.addCustomItemDecoration
import jp.bravovel.wallet.core.extension.toPx
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.presentation.point.management.AccumulatePointContract
import jp.bravovel.wallet.presentation.point.management.AccumulatePointPresenter
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.PointTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import kotlinx.android.synthetic.main.fragment_accumulate_point.view.*

class AccumulatePointFragment : Fragment(), AccumulatePointContract.View {
    // Never assigned in this class. updateViews reads it, so it must be set before that call.
    override lateinit var presenter: AccumulatePointContract.Presenter

    // Always replaced whole and never mutated. initDataSet sets it empty, and
    // updateAccumulatePointInfo sets the filtered list.
    private lateinit var dataSet: List<PontaPointUseInquiry.PointService>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter registers itself with this view
        if (context != null)
            AccumulatePointPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDataSet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_accumulate_point, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built on the empty list from initDataSet and without a click listener;
        // updateAccumulatePointInfo replaces it.
        requireView().recyclerView.adapter = AccumulatePointAdapter(dataSet)
        // The grid width is COLUMN_ITEMS, the same count AccumulatePointAdapter.shouldGoneCallOut
        // uses to find a cell's row.
        requireView().recyclerView.layoutManager = GridLayoutManager(activity,
            COLUMN_ITEMS
        )
        requireView().recyclerView.scrollToPosition(0)

        if (context != null) {
            // Only the last of the four spacing values is non-zero: 13 converted by toPx.
            requireView().recyclerView.addCustomItemDecoration(0, 0, 0, 13.toPx)
        }
    }

    override fun initDataSet() {
        dataSet = emptyList()
    }

    override fun updateAccumulatePointInfo(accumulatePointInfo: List<PontaPointUseInquiry.PointService>) {

        // 画面に表示すべき項目のみ表示する
        dataSet = accumulatePointInfo.filter { it.canDisplay() }

        // Analyticsデータ取得
        val linkedPontaForGaString = (parentFragment as? PointManagementFragment)?.getLinkedPontaForGaString() ?: ""

        // A new adapter is created on every update instead of reusing the old one. Its click
        // handler captures linkedPontaForGaString as read above, which is the empty string when
        // the parent is not a PointManagementFragment.
        requireView().recyclerView.adapter =
            AccumulatePointAdapter(dataSet).apply {
                setOnItemClickListener(object : AccumulatePointAdapter.OnItemClickListener {
                    override fun onClick(view: View, accumulatePoint: PontaPointUseInquiry.PointService) {
                        if (CoreSupport.isFastDoubleClick()) return

                        val url = accumulatePoint.url
                        // A null or empty URL returns before openContents and before the analytics
                        // log, so such taps are not recorded.
                        if (url.isNullOrEmpty()) return
                        openContents(url)

                        val category = GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName
                        // The action name is a format string filled with the item's id, title and
                        // the linked-Ponta string, in that order.
                        val action = String.format(
                            GaFbConstants.Action.POINT_MANAGEMENT_ACCUMULATE_POINT.actionName,
                            accumulatePoint.id, accumulatePoint.title, linkedPontaForGaString
                        )
                        WalletLogger.sendGaCxaCategoryActionLog(category, action)
                    }
                })
            }
    }

    private fun openContents(url: String) {
        // The match is by substring, so any URL containing either prefix anywhere goes to the web
        // view, with a token callback bound to the same URL. Everything else is handled as an app
        // scheme.
        if (url.contains("http://") || url.contains("https://")) {
            WalletUtil.callWebView(
                activity as Activity,
                url,
                GetAstTokenCallbackWithRedirect(context, url)
            )
        } else {
            // Two exact scheme strings map to their own screens, and any other non-web URL goes to
            // WalletCommon.schemeStarting.
            when (url) {
                "auwallet://point-movie" -> PointTransHelper.movePointMovie(activity)
                "auwallet://point-chirashi" -> PointTransHelper.moveFlyerMyArea(activity)
                else -> WalletCommon.schemeStarting(activity, url)
            }
        }
    }

    fun updateViews(accumulatePointInfo: List<PontaPointUseInquiry.PointService>) {
        // Only forwards the raw list to the presenter; nothing is filtered or shown here.
        presenter.onLoad(accumulatePointInfo)
    }

    companion object {
        /**
         * Shared with AccumulatePointAdapter's row arithmetic, so changing it changes both the
         * grid width and which cells count as one row.
         */
        const val COLUMN_ITEMS = 4
    }
}
