/*
 * Base page for the point history screen: it keeps a list of history entries and switches its
 * layout between a list, an error area with a reload link, and a corporate-user message. Data
 * enters through updateViews, which passes the inquiry to the presenter's onLoad.
 * updatePointHistoriesInfo, part of the view contract, shows the list and hides both message
 * areas. The presenter is lateinit and must be assigned before updateViews runs. Every
 * view-switching method reads view!!, so it must only run while the fragment's view exists.
 */
package jp.bravovel.wallet.ui.point.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.presentation.point.history.PointHistoriesContract
import jp.bravovel.wallet.util.WalletLogger

open class PointHistoriesFragment : Fragment(), PointHistoriesContract.View {

    override lateinit var presenter: PointHistoriesContract.Presenter

    /**
     * Set to an empty list in onCreate through initDataSet, so a subclass that overrides
     * initDataSet decides its starting contents; reading it before onCreate throws.
     */
    protected lateinit var dataSet: List<PontaPointHistoryInquiry.PointHist>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDataSet()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_point_histories, container, false)
    }

    override fun initDataSet() {
        dataSet = emptyList()
    }

    override fun updatePointHistoriesInfo(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        // Nothing changes when the layout lacks recyclerView; otherwise both message areas are
        // hidden before the list is shown.
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            view!!.findViewById<NestedScrollView>(R.id.errorMessageArea)?.let { gone(it) }
            view!!.findViewById<NestedScrollView>(R.id.unloadedMessageArea)?.let { gone(it) }
            visible(this)
        }
    }

    override fun sendGAScreen(screen: String) {
        WalletLogger.sendGaCxaDispLog(screen)
    }

    fun updateViews(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        presenter.onLoad(pontaPointHistoryInquiry)
    }

    fun updateErrorView() {
        gone(view!!.findViewById<RecyclerView>(R.id.recyclerView))
        view!!.findViewById<NestedScrollView>(R.id.unloadedMessageArea)?.let { gone(it) }
        visible(view!!.findViewById<NestedScrollView>(R.id.errorMessageArea))
        // A tap on reload reaches the presenter of the enclosing PointHistoryFragment; under any
        // other parent the safe cast gives null and the tap does nothing.
        view!!.findViewById<TextView>(R.id.reloadPointHistories).apply {
            setOnClickListener {
                (parentFragment as? PointHistoryFragment)?.presenter?.onLoadForceUpdate()
            }
        }
    }
    /**
     * Reuses the error area with its own message and hides the reload link, so corporate users get
     * no retry.
     */
    fun updateCorporateUserView() {
        gone(view!!.findViewById<RecyclerView>(R.id.recyclerView))
        gone(view!!.findViewById<NestedScrollView>(R.id.unloadedMessageArea))
        visible(view!!.findViewById<NestedScrollView>(R.id.errorMessageArea))
        view!!.findViewById<TextView>(R.id.errorMessage)?.text = getString(R.string.point_histories_corporate_user_message)
        gone(view!!.findViewById<TextView>(R.id.reloadPointHistories))
    }

    companion object {
        fun newInstance(): PointHistoriesFragment = PointHistoriesFragment()
    }
}
