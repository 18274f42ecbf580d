/*
 * Shows point-use entries in a four-column grid and opens the chosen entry's URL on tap. The grid
 * starts with an adapter over an empty list. updateViews hands raw data to presenter.onLoad, and
 * updateUsePointInfo, the UsePointContract.View callback, filters the data and installs a new
 * adapter that has the click listener. A tap opens the URL through an app scheme or a web view,
 * then sends an analytics event.
 */
package jp.bravovel.wallet.ui.point.management

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.addCustomItemDecoration
import jp.bravovel.wallet.core.extension.toPx
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry.PointUse
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.presentation.point.management.UsePointContract
import jp.bravovel.wallet.presentation.point.management.UsePointPresenter
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class UsePointFragment : Fragment(), UsePointContract.View {

    override lateinit var presenter: UsePointContract.Presenter

    private lateinit var dataSet: List<PointUse>

    companion object {
        const val COLUMN_ITEMS = 4
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        context?.run {
            // Creates the presenter with this fragment as its view; this runs only when a non-null
            // context is passed in.
            UsePointPresenter(this@UsePointFragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dataSet must be set here, before onViewCreated reads it, or the lateinit access throws.
        initDataSet()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_use_point, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inform the RecyclerView about the adapter
        val adapter = UsePointAdapter(dataSet)
        // This first adapter holds the empty list, so it has no cards to tap and needs no
        // listener.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Set up a GridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(activity, COLUMN_ITEMS)
        }.also {
            // Scroll to the top of the RecyclerView
            it.scrollToPosition(0)
        }

        // The 13dp gap between cards is added only while a context is available.
        context?.let {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addCustomItemDecoration(
                paddingLeft = 0,
                paddingTop = 0,
                paddingRight = 0,
                itemDecorationSpace = 13.toPx
            )
        }
    }

    override fun initDataSet() {
        dataSet = listOf()
    }

    override fun updateUsePointInfo(usePointInfo: List<PointUse>) {
        // Only entries passing canDisplay reach the adapter, so its positions and row grouping
        // refer to the filtered list.
        dataSet = usePointInfo.filter(PointUse::canDisplay)
        // An empty string is used when this fragment is not inside a PointManagementFragment.
        val linkedPontaForGaString = (parentFragment as? PointManagementFragment)?.getLinkedPontaForGaString() ?: ""
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            UsePointAdapter(dataSet).apply {
                setOnItemClickListener(object : UsePointAdapter.OnItemClickListener {
                    override fun onClick(view: View, usePoint: PointUse) {
                        // Rapid repeat taps are ignored; a null or empty url also ends here, with
                        // no navigation and no analytics event.
                        if (CoreSupport.isFastDoubleClick()) {
                            return
                        }
                        val url = usePoint.url ?: return
                        if (url.isEmpty()) {
                            return
                        }
                        openContents(url)
                        val category = GaFbConstants.Category.POINT_MANAGEMENT_CLICK.categoryName
                        // The action text fills the constant's template with the item's id, its
                        // title and the linked Ponta string, in that order.
                        val action = String.format(
                            GaFbConstants.Action.POINT_MANAGEMENT_USE_POINT.actionName,
                            usePoint.id,
                            usePoint.title,
                            linkedPontaForGaString
                        )
                        WalletLogger.sendGaCxaCategoryActionLog(category, action)
                    }
                })
            }
    }

    private fun openContents(url: String) {
        if (!url.contains("http://") && !url.contains("https://")) {
            WalletCommon.schemeStarting(activity, url)
        } else {
            WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(context, url))
        }
    }

    fun updateViews(usePointInfo: List<PointUse>) {
        // Hands the raw list to presenter.onLoad; this method itself does not touch the grid.
        presenter.onLoad(usePointInfo)
    }
}
