/*
 * Shows a user's point history in a three-page tabbed pager (earn, use, expected earn), with a
 * month filter spinner and a child fragment for the points held, and serves as the view half of a
 * presenter contract. onViewCreated builds the pager, tabs and spinner in that order. Choosing a
 * month sends its yyyyMM key to the presenter's onLoad, and the toolbar reload icon sends the same
 * key to onLoadForceUpdate. The presenter answers through the update callbacks, which fan each
 * result, error or corporate-user state out to all three pages. Each callback that touches views
 * returns early once the fragment is no longer added, so late answers are dropped.
 */
package jp.bravovel.wallet.ui.point.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import java.util.GregorianCalendar
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.presentation.point.history.PointHistoryContract
import jp.bravovel.wallet.presentation.point.history.PointHistoryPresenter
import jp.bravovel.wallet.ui.home.SwipeLockableViewPager
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class PointHistoryFragment : Fragment(), PointHistoryContract.View {

    /**
     * Declared lateinit and never assigned in this class, so reading it before it is set throws
     * UninitializedPropertyAccessException; the spinner and reload listeners rely on it being set
     * by then.
     */
    override lateinit var presenter: PointHistoryContract.Presenter

    /**
     * Stays null until onViewCreated, so page lookups made before then find no fragment and the
     * update is skipped.
     */
    private var pointHistoriesViewPagerAdapter: PointHistoriesViewPagerAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The presenter registers itself with this view
        PointHistoryPresenter(
            Injection.providePontaPointUseInquiryInfoRepository(WalletApplication.getInstance()),
            Injection.providePontaPointHistoryInquiryInfoRepository(),
            this
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_point_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pager must get its adapter before initPointHistoriesTab, because setupWithViewPager
        // builds the tabs from the adapter's pages.
        initPointHistoriesViewPager()
        initPointHistoriesTab()
        initFilterSpinner()
    }

    /**
     * Shows or hides the shared progress overlay. The reload icon also checks this overlay's
     * visibility to decide whether a load is already running.
     */
    override fun setProgressIndicator(active: Boolean) {
        if (!isAdded) return
        if (active) {
            requireView().findViewById<RelativeLayout>(R.id.progress_layout).visible()

            requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.run {
                // A clickable overlay consumes touches, so views underneath cannot be tapped while
                // it is shown.
                this.isClickable = true
                this.isLongClickable = true
            }

        } else {
            requireView().findViewById<RelativeLayout>(R.id.progress_layout).gone()
        }
    }

    override fun updatePointPossessionFragment(pontaPointUseInquiry: PontaPointUseInquiry) {
        if (!isAdded) return
        (childFragmentManager.findFragmentByTag("PointHistoryPointPossessionFragment")
                as? PointHistoryPointPossessionFragment).let {
            if (it != null && it.isAdded) {
                it.updateViews(pontaPointUseInquiry)
            }
        }
    }

    override fun updatePointPossessionFragmentError() {
        if (!isAdded) return
        (childFragmentManager.findFragmentByTag("PointHistoryPointPossessionFragment")
                as? PointHistoryPointPossessionFragment).let {
            if (it != null && it.isAdded) {
                it.updateErrorViews()
            }
        }
    }

    /**
     * One inquiry result goes to all three pages; each page fragment picks out what it shows.
     */
    override fun updatePointHistories(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        if (!isAdded) return
        updatePointHistoriesFragment(
            PointHistoriesPageIndex.EARN,
            pontaPointHistoryInquiry
        )
        updatePointHistoriesFragment(
            PointHistoriesPageIndex.USE,
            pontaPointHistoryInquiry
        )
        updatePointHistoriesFragment(
            PointHistoriesPageIndex.EXPECTED_EARN,
            pontaPointHistoryInquiry
        )
    }

    override fun updatePointHistoriesError() {
        if (!isAdded) return
        updatePointHistoriesError(PointHistoriesPageIndex.EARN)
        updatePointHistoriesError(PointHistoriesPageIndex.USE)
        updatePointHistoriesError(PointHistoriesPageIndex.EXPECTED_EARN)
    }

    override fun updatePointHistoriesInfoCorporateUser() {
        if (!isAdded) return
        updatePointHistoriesCorporateUser(PointHistoriesPageIndex.EARN)
        updatePointHistoriesCorporateUser(PointHistoriesPageIndex.USE)
        updatePointHistoriesCorporateUser(PointHistoriesPageIndex.EXPECTED_EARN)
    }

    /**
     * Swaps the whole history area for the maintenance layout. Nothing in this class shows the
     * history area again.
     */
    override fun updatePointHistoryMaintenance() {
        if (!isAdded) return
        requireView().findViewById<CoordinatorLayout>(R.id.pointHistoryScroll).gone()
        requireView().findViewById<LinearLayout>(R.id.maintenanceLayout).visible()
    }

    override fun sendGAScreen(screen: String) {
        WalletLogger.sendGaCxaDispLog(screen)
    }

    override fun sendFBScreen(screen: String) {
        FirebaseAnalyticsHelper.logScreenEvent(screen)
    }

    override fun sendGAActionEvent(category: String, action: String) {

        WalletLogger.sendGaCxaCategoryActionLog(category, action)
    }

    /**
     * Reads the stored prepaid info for DataType.NEW from the local database. Returns null when
     * getPrepaidInfo finds nothing or the status code itself is null.
     */
    override fun getUserStatusCode(): String? {

        return PrepaidInfoDao(DbManager(WalletApplication.getInstance())).getPrepaidInfo(DataType.NEW)?.userStatusCode
    }

    override fun finishActivity() {
        // Does nothing if the fragment is not attached to an activity.
        activity?.finish()
    }

    /**
     * index doubles as the pager position passed to instantiateItem and as the tab position
     * compared in onTabSelected, so it must match the adapter's page order.
     */
    enum class PointHistoriesPageIndex(val index: Int) {
        EARN(0),
        USE(1),
        EXPECTED_EARN(2)
    }

    /**
     * Configures the host activity's toolbar, with a title and a reload icon, only when the
     * activity has both a toolbar view and a drawer view.
     */
    fun initToolBar() {

        activity?.findViewById<View>(R.id.toolbar)?.let { toolbar ->
            val walletToolBar = toolbar as WalletToolBar
           activity?.findViewById<View>(R.id.drawerLayout)?.let { drawerLayout ->
                 val drawer = drawerLayout as DrawerLayout
                 WalletToolBarPresetComposable.setActionBarMenuTitleReload(
                    walletToolBar,
                    drawer,
                    getString(R.string.deals_title_point),
                     object : WalletToolBar.OnReloadIconClickListener {
                         override fun onClick() {
                             run {
                                    // The body runs only when CoreSupport.isFastDoubleClick()
                                    // returns false.
                                    if (!CoreSupport.isFastDoubleClick()) {
                                        // The drawer is closed and the history reloaded only when no
                                        // load is in progress, judged by the progress overlay's visibility.
                                        if (requireView().findViewById<RelativeLayout>(R.id.progress_layout).visibility != View.VISIBLE) {
                                            drawer.closeDrawer(GravityCompat.START)
                                            (requireView().findViewById<AppCompatSpinner>(R.id.filterSpinner)?.selectedItem as? Pair<*, *>)?.let {
                                                presenter.onLoadForceUpdate(it.first as String)
                                            }
                                        }
                                    }
                             }
                         }

                     }
                 )
            }
        }
    }

    /**
     * Fills the spinner with the month entries from getFilterItems and makes selection the trigger
     * for loading.
     */
    private fun initFilterSpinner() {
        val spinnerAdapter = context?.let {
            PointHistoryFilterAdapter(
                it, R.layout.view_point_history_filter_spinner,
                getFilterItems()
            )
        }?.apply {
            // Closed state uses view_point_history_filter_spinner; the open list uses the
            // platform's simple one-line item.
            setDropDownViewResource(android.R.layout.simple_list_item_1)
        }

        spinnerAdapter?.let {
            requireView().findViewById<AppCompatSpinner>(R.id.filterSpinner)?.run {
                adapter = it
            }
        }

        requireView().findViewById<AppCompatSpinner>(R.id.filterSpinner)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // A Spinner also reports its initial selection after layout. So the first entry,
                // the current month, is loaded through this path without the user choosing it, as
                // well as on every later change.
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    (parent?.selectedItem as? Pair<*, *>)?.let {
                        // Passes true with the chosen month key, whereas the reload icon uses
                        // onLoadForceUpdate.
                        presenter.onLoad(true, it.first as String)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    // Keys are "yyyyMM", starting with the current month and going back
    private fun getFilterItems(): Array<Pair<String, String>> {

        val calendar = GregorianCalendar.getInstance()

        val items = arrayOfNulls<Pair<String, String>?>(FILTER_VIEW_PAST_MONTH)
        for (i in 0 until FILTER_VIEW_PAST_MONTH) {
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so 1 is added. Month 3 then pads to "03", giving a key
            // like "<year>03".
            val month = calendar.get(Calendar.MONTH) + 1
            items[i] = Pair(
                "$year${month.toString().padStart(
                    2, '0'
                )}",
                getString(
                    R.string.point_history_filter_picker_button, year, month
                )
            )
            // Stepping back one month at a time rolls the year over. From a January, the second
            // entry is December of the previous year.
            calendar.add(Calendar.MONTH, -1)

        }
        // Every slot has been filled by the loop, so requireNoNulls only converts the array type.
        return items.requireNoNulls()
    }

    private fun initPointHistoriesViewPager() {
        pointHistoriesViewPagerAdapter =
            PointHistoriesViewPagerAdapter(childFragmentManager)

        requireView().findViewById<SwipeLockableViewPager>(R.id.pointHistoriesViewPager)?.run {
            adapter = pointHistoriesViewPagerAdapter
            // With three pages and a limit of 2, every page stays created from any position, so
            // all three can receive updates.
            offscreenPageLimit = 2
        }
    }

    private fun initPointHistoriesTab() {
        // Tabs take their titles from the pager's adapter, which must already be set.
        requireView().findViewById<TabLayout>(R.id.pointHistoriesTab)?.setupWithViewPager(
            requireView().findViewById<SwipeLockableViewPager>(R.id.pointHistoriesViewPager)
        )

        requireView().findViewById<TabLayout>(R.id.pointHistoriesTab)?.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Only sends an analytics event per tab. Each action name is used as a format
                    // pattern filled with an empty string.
                    when (tab.position) {
                        PointHistoriesPageIndex.EARN.index -> {
                            sendGAActionEvent(
                                GaFbConstants.Category.POINT_HISTORY_CLICK.categoryName,
                                String.format(
                                    GaFbConstants.Action.POINT_HISTORY_EARN_TAB.actionName,
                                    ""
                                )
                            )

                        }
                        PointHistoriesPageIndex.USE.index -> {
                            sendGAActionEvent(
                                GaFbConstants.Category.POINT_HISTORY_CLICK.categoryName,
                                String.format(
                                    GaFbConstants.Action.POINT_HISTORY_USE_TAB.actionName,
                                    ""
                                )
                            )
                        }
                        PointHistoriesPageIndex.EXPECTED_EARN.index -> {
                            sendGAActionEvent(
                                GaFbConstants.Category.POINT_HISTORY_CLICK.categoryName,
                                String.format(
                                    GaFbConstants.Action.POINT_HISTORY_EXPECTED_EARN_TAB.actionName,
                                    ""
                                )
                            )
                        }
                    }
                }

                // Reselecting or leaving a tab sends nothing.
                override fun onTabReselected(tab: TabLayout.Tab) {}

                override fun onTabUnselected(tab: TabLayout.Tab) {}
            })
    }

    private fun updatePointHistoriesFragment(
        pointHistoriesPageIndex: PointHistoriesPageIndex,
        pontaPointHistoryInquiry: PontaPointHistoryInquiry
    ) {
        getPointHistoriesFragment(pointHistoriesPageIndex)?.updateViews(pontaPointHistoryInquiry)
    }

    private fun updatePointHistoriesError(pointHistoriesPageIndex: PointHistoriesPageIndex) {
        getPointHistoriesFragment(pointHistoriesPageIndex)?.updateErrorView()
    }

    private fun updatePointHistoriesCorporateUser(pointHistoriesPageIndex: PointHistoriesPageIndex) {
        getPointHistoriesFragment(pointHistoriesPageIndex)?.updateCorporateUserView()
    }

    /**
     * Asks the adapter for the page at the enum's index. The result is returned only when it is an
     * added PointHistoriesFragment; a null adapter or any other result yields null, and callers
     * then skip the update.
     */
    private fun getPointHistoriesFragment(pointHistoriesPageIndex: PointHistoriesPageIndex): PointHistoriesFragment? {
        return pointHistoriesViewPagerAdapter?.instantiateItem(
            requireView().findViewById<SwipeLockableViewPager>(R.id.pointHistoriesViewPager),
            pointHistoriesPageIndex.index
        ).let {
            if (it is PointHistoriesFragment && it.isAdded) it else null
        }
    }

    companion object {
        /**
         * Six entries: the current month and the five before it.
         */
        private const val FILTER_VIEW_PAST_MONTH = 6

        fun newInstance(): PointHistoryFragment {
            // Creates the fragment with no arguments bundle.
            return PointHistoryFragment()
        }
    }
}
