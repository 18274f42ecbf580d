/*
 * Drives the wallet home screen as the view half of a presenter contract: it builds a
 * HomePresenter on attach, asks it to start loading on resume and pause, and the presenter then
 * pushes results back through the update and show methods below. Results are routed into child
 * pages of two pagers, a service pager whose adapter is chosen per user type and a fixed four-page
 * campaign pager, plus tagged child fragments for points, banners, recommendations, text ads and
 * convenience items. Scrolling of the app bar triggers lazy campaign loading and one-time view
 * logs, each guarded by a small status enum field. Scheme URLs read through SchemeUtil decide
 * which service page is shown first and whether a campaign is scrolled to. Dialogs for new
 * notifications and popup messages are chained so the popup always follows the notification.
 */
package jp.bravovel.wallet.ui.home

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.isActive
import jp.bravovel.wallet.core.extension.isGone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.ACSTHelper
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.core.util.AppVersionHelper
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.core.util.NetworkHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl
import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.SideMenuAdgShowType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.CsType
import jp.bravovel.wallet.model.Notification
import jp.bravovel.wallet.model.PopupMessage
import jp.bravovel.wallet.model.UserStageType
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.presentation.home.HomeContract
import jp.bravovel.wallet.presentation.home.HomePresenter
import jp.bravovel.wallet.ui.home.banner.BannerFragment
import jp.bravovel.wallet.ui.home.campaign.AllCampaignFragment
import jp.bravovel.wallet.ui.home.campaign.CampaignFragment
import jp.bravovel.wallet.ui.home.campaign.CouponCampaignFragment
import jp.bravovel.wallet.ui.home.campaign.OtherCampaignFragment
import jp.bravovel.wallet.ui.home.campaign.PointCampaignFragment
import jp.bravovel.wallet.ui.home.convenient.ConvenientFragment
import jp.bravovel.wallet.ui.home.point.PointFragment
import jp.bravovel.wallet.ui.home.recommend.RecommendFragment
import jp.bravovel.wallet.ui.home.service.CreditCardFragment
import jp.bravovel.wallet.ui.home.service.EasyPayFragment
import jp.bravovel.wallet.ui.home.service.HomeBarcodeFragment
import jp.bravovel.wallet.ui.home.service.JbankFragment
import jp.bravovel.wallet.ui.home.service.PrepaidFragment
import jp.bravovel.wallet.ui.home.service.ServiceViewAuPagerAdapter
import jp.bravovel.wallet.ui.home.service.ServiceViewOpenNoHoldPagerAdapter
import jp.bravovel.wallet.ui.home.service.ServiceViewOpenPagerAdapter
import jp.bravovel.wallet.ui.home.service.ServiceViewPagerAdapter
import jp.bravovel.wallet.ui.home.textad.TextAdFragment
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.tutorial.TutorialWebViewActivity
import jp.bravovel.wallet.ui.view.carousel.CarouselView
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.LogoutStatusHelper
import jp.bravovel.wallet.util.PontaTutorialHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * Every update method first checks isAdded, and most also look up the child fragment and check its
 * own isAdded, because presenter callbacks can arrive after this fragment or its pages have been
 * detached.
 */
class HomeFragment : Fragment(), HomeContract.View {
    /**
     * Nothing in this class assigns this lateinit; it must be set by the time onResume, onPause or
     * a listener touches it, or Kotlin throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: HomeContract.Presenter
    /**
     * Null until the first successful updateServiceTab, so every method that reads it treats null
     * as "service pages not built yet" and does nothing.
     */
    private var serviceViewPagerAdapter: ServiceViewPagerAdapter? = null
    private var campaignViewPagerAdapter: CampaignViewPagerAdapter? = null
    /**
     * Starts at -1, which no pager position can equal, so the first onPageSelected always reaches
     * the presenter.
     */
    private var currentServiceTabIndex = -1
    /**
     * Set by startScheme for CREDIT, KANTAN and TOP2 and cleared for unknown schemes; the
     * PREPAID/TOP group leaves the previous value unchanged.
     */
    private var isLaunchScheme = false
    /**
     * Moves UNLOADED to LOADING in updateCampaignIfNeeded; any other change, including to LOADED,
     * comes only through updateCampaignLoadStatus.
     */
    private var campaignLoadStatus = CampaignLoadStatus.UNLOADED
    /**
     * Both dialogs are kept so isShownNewNotification and isShownPopupMessage can report whether
     * they are still on screen.
     */
    private var newNotificationDialog: Dialog? = null
    private var popupMessageDialog: Dialog? = null
    /**
     * Flipped once to the sent value so the recommendation beacon and the banner page view are
     * each logged at most once per instance.
     */
    private var recommendBeaconSendStatus = RecommendBeaconSendStatus.UNSENT
    private var bannerPageViewSendStatus = BannerPageViewSendStatus.UNSENT
    /**
     * Cleared on the first onResume that gets past every early return, so CoreDataManager's intent
     * flag is reset only once.
     */
    private var firstLoad = true

    /**
     * Position of each campaign tab in the campaign pager; getItem, getPageTitle and the tab
     * listener all switch on these values, so they must stay 0 to 3 in step with NUM_ITEMS.
     */
    enum class CampaignPageIndex(val index: Int) {
        ALL(0),
        POINT(1),
        COUPON(2),
        OTHER(3)
    }

    /**
     * LOADING sits between the two checks: while it holds, shouldRefreshCampaign and
     * shouldReloadCampaign both return false.
     */
    enum class CampaignLoadStatus {
        UNLOADED,
        LOADING,
        LOADED
    }

    enum class RecommendBeaconSendStatus {
        UNSENT,
        SEND,
    }

    enum class BannerPageViewSendStatus {
        UNSENT,
        SENT
    }

    /**
     * Uses FragmentStatePagerAdapter, so pages outside the offscreen limit may be destroyed with
     * their state saved; offscreenPageLimit 3 in onViewCreated keeps all four pages alive.
     */
    class CampaignViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        /**
         * Any position outside 0 to 3 throws; the pager never asks for one because getCount
         * returns NUM_ITEMS.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                CampaignPageIndex.ALL.index -> {
                    AllCampaignFragment.newInstance()
                }
                CampaignPageIndex.POINT.index -> {
                    PointCampaignFragment.newInstance()
                }
                CampaignPageIndex.COUPON.index -> {
                    CouponCampaignFragment.newInstance()
                }
                CampaignPageIndex.OTHER.index -> {
                    OtherCampaignFragment.newInstance()
                }
                else -> {
                    throw IllegalStateException()
                }
            }
        }

        override fun getCount(): Int = NUM_ITEMS

        /**
         * Returns null for unknown positions instead of throwing, which TabLayout accepts as an
         * empty title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                CampaignPageIndex.ALL.index -> {
                    "すべて"
                }
                CampaignPageIndex.POINT.index -> {
                    "ポイント"
                }
                CampaignPageIndex.COUPON.index -> {
                    "割引\nもらう"
                }
                CampaignPageIndex.OTHER.index -> {
                    "その他"
                }
                else -> null
            }
        }

        companion object {
            const val NUM_ITEMS = 4
        }
    }

    /**
     * Declared on the instance, not in a companion object, so a caller needs an existing
     * HomeFragment to reach it; it simply returns a new one.
     */
    fun newInstance(): HomeFragment {
        return HomeFragment()
    }

    /**
     * Builds the presenter from repositories taken from Injection, most of them using the
     * application instance, and hands this fragment in as homeView; the result is not stored in a
     * local here.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        HomePresenter(
            creditCardInfoRepository = (Injection.provideCreditCardInfoRepository(WalletApplication.getInstance())),
            easyPayInfoRepository = (Injection.provideEasyPayInfoRepository(WalletApplication.getInstance())),
            newNotificationInfoRepository = (Injection.provideNewNotificationInfoRepository(
                WalletApplication.getInstance()
            )),
            popupMessageInfoRepository = (Injection.providePopupMessageInfoRepository(
                WalletApplication.getInstance()
            )),
            topScreenInfoRepository = (Injection.provideTopScreenInfoRepository(WalletApplication.getInstance())),
            walletInfoRepository = (Injection.provideWalletInfoRepository(WalletApplication.getInstance())),
            wowPointInfoRepository = (Injection.provideWowPointInfoRepository(WalletApplication.getInstance())),
            smartLoanInfoRepository = (Injection.provideSmartLoanInfoRepository()),
            gimeInfoRepository = (Injection.provideGimeInfoRepository(WalletApplication.getInstance())),
            userStatusInfoRepository = Injection.provideUserStatusInfoRepository(),
            homeView = this

        )
    }

    /**
     * When the fragment becomes visible while resumed and ApiRequestIntervalManager says the top
     * screen data is stale, onResume is called directly to rerun its whole loading path; the hint
     * is then forwarded to the current service page whether or not that happened.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser) = (" + isResumed + " ," + isVisibleToUser + ")")

        if (isResumed && isVisibleToUser) {
            if (ApiRequestIntervalManager.shouldUpdateTopScreenInfo()) {
                onResume()
            }
        }
        setUserVisibleHintChild(isVisibleToUser)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Order matters: the campaign adapter must be attached before setupWithViewPager so the tabs
     * are built from getPageTitle, and the service page listener is added now even though that
     * pager gets its adapter only later in updateServiceTab.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ViewPager>(R.id.serviceViewPager)
            .addOnPageChangeListener(createServicePageChangeListener())

        campaignViewPagerAdapter = CampaignViewPagerAdapter(childFragmentManager)

        requireView().findViewById<SwipeLockableViewPager>(R.id.campaignViewPager)?.apply {
            adapter = campaignViewPagerAdapter
            // With four pages, a limit of 3 keeps every campaign page resident, so instantiateItem
            // in updateCampaignFragment usually returns a live page instead of creating one.
            offscreenPageLimit = 3
        }

        requireView().findViewById<TabLayout>(R.id.campaignTab)?.setupWithViewPager(requireView().findViewById<SwipeLockableViewPager>(R.id.campaignViewPager))

        initToolBar()

        // ポイントプログラムバナーはホワイトリストで有効な場合のみ表示する
        if (!isWhiteListed("point_program_banner_enabled")) {
            // Without the control URL whitelist entry the banner stays gone;
            // updatePointProgramArea repeats this check on every refresh.
            requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).gone()
        } else {
            showPointProgramDefault()
        }

        setTabClickListener()

        // スクロール時に、必要に応じてキャンペーンの読み込みや表示ログの送信を行う
        (requireView().findViewById<AppBarLayout>(R.id.appBarLayout)).addOnOffsetChangedListener(
            object : AppBarLayout.OnOffsetChangedListener {
                // Runs on every app bar offset change, including layout passes, so each of the
                // three helpers guards itself with its status field and returns quickly once done.
                override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {

                    updateCampaignIfNeeded()
                    sendRecommendBeaconIfNeeded()
                    sendBannerPageViewIfNeeded()
                }
            }
        )
    }

    /**
     * Each early return below leaves the presenter unstarted: when another footer tab is shown,
     * when a mini app scheme is pending but this launch is not its start scheme, when the URL is a
     * charge scheme, or when the prepaid page is missing or showing dialogs.
     */
    override fun onResume() {
        super.onResume()

        // 現在のフッタータブ以外では処理を実施しない
        if (!isCurrentFooterTabSelected()) {
            return
        }

        if (SchemeUtil.getSchemePref(WalletApplication.getInstance()) == SchemeType.MINI_APP) {
            // A mini app scheme that is not this activity's start intent stops the load and keeps
            // the scheme preference, so a later resume can still handle it.
            if (!SchemeUtil.isInAppStartScheme(activity?.intent)) {
                return
            }
            // 一度処理したStartSchemeが再度呼ばれないようにする。
            SchemeUtil.resetSchemePref(WalletApplication.getInstance())
        }

        // チャージのスキームURLで起動された場合は、処理を実施しない
        if (shouldSkipLoading()) {
            return
        }

        if (firstLoad) {
            CoreDataManager.setIntentFlg(false)
            firstLoad = false
        }

        // Runs only once the service pager exists; before the first updateServiceTab the adapter
        // is null and loading continues.
        serviceViewPagerAdapter?.let {
            // PrepaidFragment が無い場合やダイアログ表示中は処理を実行しない
            if ((
                it.findFragmentByPosition(
                    requireView().findViewById(R.id.serviceViewPager),
                    ServiceViewAuPagerAdapter.prepaidPageIndex
                ) as? PrepaidFragment
                )?.isShowingDialogs() != false
            ) {
                return
            }
        }

        // start begins the presenter's load and sendOPOStatus is handed the host activity; both
        // are paired with stop and cancelOPOStatus in onPause.
        if (shouldUpdate()) {
            presenter.apply {
                start()
                sendOPOStatus(requireActivity())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.apply {
            stop()
            context?.let {
                cancelOPOStatus(WalletApplication().get(it))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The anonymous object's enclosingMethod name resolves at runtime to this method's own name,
     * so the logout status is recorded under this class name and isVTKTEnabled before VTKTHelper
     * decides.
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogoutStatusHelper.putLogoutStatus(
            WalletApplication.getInstance(),
            javaClass.simpleName, object {
            }.javaClass.enclosingMethod?.name
        )
        return VTKTHelper.isVTKTEnabled(activity, resultCode)
    }

    /**
     * Returns false when the fragment is not hosted by WalletMainActivity, so the presenter then
     * treats no version dialog as shown.
     */
    override fun isShownVersionUpdateDialog(): Boolean {
        val activity = activity as? WalletMainActivity
        return if (activity != null) {
            activity.isShownVersionDialog()
        } else {
            false
        }
    }

    override fun updateSideMenu(walletInfo: WalletInfo?, adgShow: Int) {
        (activity as? WalletMainActivity)?.updateSideMenuInfo(walletInfo, adgShow)
    }

    /**
     * On an error result the error layout replaces the content only while the service tab is still
     * gone, which is the case when no earlier load succeeded; if pages were already shown they
     * stay on screen and the method returns.
     */
    override fun updateServiceTab(walletInfo: WalletInfo) {
        if (!isAdded) return

        // Read before the adapter is replaced so the same page can be selected again on the new
        // adapter.
        val currentServicePageIndex = getCurrentServicePageIndex()

        if (walletInfo.hasResultError()) {
            if (requireView().findViewById<TabLayout>(R.id.serviceTab).isGone) {
                requireView().findViewById<LinearLayout>(R.id.textAdLayout).gone()
                requireView().findViewById<LinearLayout>(R.id.serviceViewPagerLayout).gone()
                requireView().findViewById<TabLayout>(R.id.serviceTab).gone()
                requireView().findViewById<LinearLayout>(R.id.error).visible()
            }
            return
        }

        requireView().findViewById<LinearLayout>(R.id.error).gone()
        requireView().findViewById<TabLayout>(R.id.serviceTab).visible()
        requireView().findViewById<LinearLayout>(R.id.serviceViewPagerLayout).visible()
        requireView().findViewById<LinearLayout>(R.id.textAdLayout).visible()

        // Adapter choice: an open user holding no prepaid card gets the no-hold adapter; otherwise
        // OPEN_USER and UQ_USER get the open adapter, and every other user type gets the Au
        // adapter.
        serviceViewPagerAdapter = if (walletInfo.isOpenUserPrepaidNoHold()) {
            ServiceViewOpenNoHoldPagerAdapter(childFragmentManager)
        } else {
            when (walletInfo.userType) {
                UserType.OPEN_USER, UserType.UQ_USER -> {
                    ServiceViewOpenPagerAdapter(childFragmentManager)
                }
                else -> {
                    ServiceViewAuPagerAdapter(childFragmentManager)
                }
            }
        }

        requireView().findViewById<ViewPager>(R.id.serviceViewPager)?.apply {
            serviceViewPagerAdapter?.let {
                adapter = it
                // Keeps every service page alive; with 4 pages the limit is 3, so page lookups by
                // position find existing fragments.
                offscreenPageLimit = (it.count - 1)
                setCurrentItem(currentServicePageIndex, true)
            }
        }

        // Both custom traces are stopped here, after the service content is shown, so they measure
        // the time until the first good result reaches the home screen.
        FirebasePerformanceHelper.apply {
            stopTrace(FirebaseCustomTrace.APP_START_HOME)
            stopTrace(FirebaseCustomTrace.RETURN_BG_HOME)
        }

        // Called after the adapter is set so the service tab rebuilds its tabs from the new
        // adapter's titles.
        requireView().findViewById<TabLayout>(R.id.serviceTab)
            ?.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.serviceViewPager))
    }

    /**
     * The progress layout is made clickable while shown so touches do not pass through to the
     * content beneath; on hide it is simply gone.
     */
    override fun setProgressIndicator(active: Boolean) {
        if (!isAdded) return

        requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.let {
            if (active) {
                requireView().findViewById<RelativeLayout>(R.id.progress_layout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.progress_layout).isClickable = true
                requireView().findViewById<RelativeLayout>(R.id.progress_layout).isLongClickable = true
            } else {
                requireView().findViewById<RelativeLayout>(R.id.progress_layout).visibility = View.GONE
            }
        }
    }

    /**
     * Walks two levels down: the prepaid page from the service pager, then its child tagged
     * HomeBarcodeFragment; any missing level ends the call quietly.
     */
    override fun notifyLoadingHomeBarcodeFragment() {
        if (!isAdded) return

        // 現在のフッタータブ以外では処理を実施しない
        if (!isCurrentFooterTabSelected()) return

        val fragment = serviceViewPagerAdapter
            ?.findFragmentByPosition(
                requireView().findViewById(R.id.serviceViewPager),
                ServiceViewAuPagerAdapter.prepaidPageIndex
            )

        // PrepaidFragment が取得できない場合は処理を行わない
        if (fragment !is PrepaidFragment) return

        val homeBarcodeFragment = fragment
            .childFragmentManager
            .findFragmentByTag("HomeBarcodeFragment") as? HomeBarcodeFragment
            ?: return

        homeBarcodeFragment.showLoadingLayout()
    }

    /**
     * The loading view is shown only while the service tab is gone, that is before content first
     * appears; later reloads use the progress layout instead. The error view is made invisible,
     * keeping its space, rather than gone.
     */
    override fun setLoadingLayout(active: Boolean) {
        if (!isAdded) return

        if (active && requireView().findViewById<TabLayout>(R.id.serviceTab).isGone) {
            if (requireView().findViewById<LinearLayout>(R.id.error).isVisible) {
                requireView().findViewById<LinearLayout>(R.id.error).invisible()
            }
            requireView().findViewById<FrameLayout>(R.id.loading).visible()
        } else {
            requireView().findViewById<FrameLayout>(R.id.loading).gone()
        }
    }

    /**
     * initViews runs before updateViews on every call, and both receive the previous and new
     * wallet info so the point view can compare the two.
     */
    override fun updatePointFragment(preWalletInfo: WalletInfo, walletInfo: WalletInfo) {
        if (!isAdded) return

        (childFragmentManager.findFragmentByTag("PointFragment") as PointFragment?)?.let {

            // fragmentが生成されていない場合処理しない
            if (!it.isAdded) {
                return
            }

            it.initViews(preWalletInfo, walletInfo)
            it.updateViews(preWalletInfo, walletInfo)
        }
    }

    /**
     * The prepaid page is skipped only when it is showing dialogs and the app is returning to the
     * foreground at once; either condition alone still updates it.
     */
    override fun updatePrepaidFragment(preWalletInfo: WalletInfo, result: WalletInfo) {
        if (!isAdded) return
        serviceViewPagerAdapter?.let { it ->
            val fragment = it.findFragmentByPosition(
                requireView().findViewById(R.id.serviceViewPager),
                ServiceViewAuPagerAdapter.prepaidPageIndex
            ) as? PrepaidFragment
            if (fragment?.isAdded == true) {
                if (!(fragment.isShowingDialogs() && WalletApplication.isReturnToForground())) {
                    fragment.setInfo(preWalletInfo, result)
                }
            }
        }
    }

    /**
     * Same guard as updatePrepaidFragment, but it forwards the result to the prepaid page's
     * barcode child view.
     */
    override fun updateBarcodeFragment(result: WalletInfo?) {
        if (!isAdded) return
        serviceViewPagerAdapter?.let {
            val fragment = it.findFragmentByPosition(
                requireView().findViewById(R.id.serviceViewPager),
                ServiceViewAuPagerAdapter.prepaidPageIndex
            ) as? PrepaidFragment
            if (fragment?.isAdded == true) {
                if (!(fragment.isShowingDialogs() && WalletApplication.isReturnToForground())) {
                    fragment.updateHomeBarcodeFragment(result)
                }
            }
        }
    }

    /**
     * Each adapter type has its own credit page index, so the adapter's runtime type picks the
     * index; an unknown adapter type ends the call.
     */
    override fun updateCreditCardFragment(walletInfo: WalletInfo) {
        if (!isAdded) return
        serviceViewPagerAdapter?.let { pagerAdapter ->
            val fragment: Fragment? = when (pagerAdapter) {
                is ServiceViewAuPagerAdapter -> {
                    pagerAdapter.findFragmentByPosition(
                        requireView().findViewById(R.id.serviceViewPager),
                        ServiceViewAuPagerAdapter.creditPageIndex
                    )
                }
                is ServiceViewOpenPagerAdapter -> {
                    pagerAdapter.findFragmentByPosition(
                        requireView().findViewById(R.id.serviceViewPager),
                        ServiceViewOpenPagerAdapter.creditPageIndex
                    )
                }
                is ServiceViewOpenNoHoldPagerAdapter -> {
                    pagerAdapter.findFragmentByPosition(
                        requireView().findViewById(R.id.serviceViewPager),
                        ServiceViewOpenNoHoldPagerAdapter.creditPageIndex
                    )
                }
                else -> {
                    return
                }
            }
            (fragment as? CreditCardFragment)?.apply {
                if (!isAdded) {
                    return
                }
                setInfo(walletInfo)
            }
        }
    }

    /**
     * Adapters with fewer than 4 pages are skipped; otherwise the Au adapter's easy pay index is
     * used whatever adapter is installed, and the page is updated only if it is an added
     * EasyPayFragment.
     */
    override fun updateEasyPayFragment(easyPayInfo: EasyPayInfo, walletInfo: WalletInfo?) {
        if (!isAdded) return
        serviceViewPagerAdapter?.let { pagerAdapter ->
            if (pagerAdapter.count < 4) {
                return
            }
            val fragment: Fragment? =
                pagerAdapter.findFragmentByPosition(
                    requireView().findViewById(R.id.serviceViewPager),
                    ServiceViewAuPagerAdapter.easyPayPageIndex
                )
            (fragment as? EasyPayFragment)?.apply {
                if (!isAdded) {
                    return
                }
                updateView(easyPayInfo, walletInfo)
            }
        }
    }

    /**
     * Skips when the adapter has no page at jbankPageIndex; for example a count of 3 with an index
     * of 3 returns before any lookup.
     */
    override fun updateJBankFragment(walletInfo: WalletInfo) {
        if (!isAdded) return
        // プリペイド未保持の open ユーザーの場合は処理を行わない
        if (walletInfo.isOpenUserPrepaidNoHold()) {
            return
        }
        serviceViewPagerAdapter?.let { pagerAdapter ->
            if (pagerAdapter.count <= pagerAdapter.jbankPageIndex) {
                return
            }
            val fragment: Fragment? =
                pagerAdapter.findFragmentByPosition(
                    requireView().findViewById(R.id.serviceViewPager),
                    pagerAdapter.jbankPageIndex
                )
            (fragment as? JbankFragment)?.apply {
                if (!isAdded) {
                    return
                }
                setInfo(walletInfo)
            }
        }
    }

    /**
     * The ALL page is always refreshed; the other three pages only once campaign loading has
     * reached LOADED, because until then their data is not ready.
     */
    override fun updateCampaignFragment() {
        if (!isAdded) return

        updateCampaignFragment(CampaignPageIndex.ALL)
        if (shouldReloadCampaign()) {
            updateCampaignFragment(CampaignPageIndex.POINT)
            updateCampaignFragment(CampaignPageIndex.COUPON)
            updateCampaignFragment(CampaignPageIndex.OTHER)
        }
    }

    override fun updateConvenientFragment(walletInfo: WalletInfo) {
        if (!isAdded) return

        (childFragmentManager.findFragmentByTag("ConvenientFragment") as ConvenientFragment?)?.let {

            // fragmentが生成されていない場合処理しない
            if (!it.isAdded) {
                return
            }

            it.updateViews(walletInfo)
        }
    }

    /**
     * Builds a non-cancelable alert with a custom title view and a single close button, logs the
     * display to both analytics helpers, and shows it only while the activity is not finishing.
     */
    override fun showLessPrepaidBalanceDialog(balance: String, jbankStatus: JbankStatus) {
        if (!isAdded || activity == null) return

        val builder = AlertDialog.Builder(activity as Context)
        val titleInflater =
            activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent because the builder attaches it as the dialog title.
        val titleView: View = titleInflater.inflate(R.layout.dialog_alert, null)
        val textView = titleView.findViewById<TextView>(R.id.alert_dlg_title)
        builder.setCustomTitle(titleView)
        builder.setMessage(
            getString(R.string.decrease_point)
        )
        builder.setNegativeButton(
            R.string.notice_close,
            null
        )
        textView.text = getString(R.string.decrease_money_title)
        WalletLogger.sendGaCxaDispLog("Popup_Zandaka")
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.POPUP_ZANDAKA.screenName)
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.setCancelable(false)
        if (activity?.isFinishing == false) {
            alert.show()
        }
    }

    override fun updateBannerFragment() {
        if (!isAdded) return

        (childFragmentManager.findFragmentByTag("BannerFragment") as BannerFragment?)?.let {

            // fragmentが生成されていない場合処理しない
            if (!it.isAdded) {
                return
            }

            it.updateViews()
        }
    }

    /**
     * Decision order: hidden when wallet info says so or the whitelist entry is missing; error
     * view on a result error; hidden when csType is null; for PERSON the stage view, or the error
     * view when the stage is null; error view for ERROR; hidden for any other csType.
     */
    override fun updatePointProgramArea(walletInfo: WalletInfo) {
        if (!isAdded) return

        if (walletInfo.shouldHidePointProgram() || !isWhiteListed("point_program_banner_enabled")) {
            requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).gone()
            return
        }

        if (walletInfo.hasResultError()) {
            showPointProgramAreaError()
            return
        }

        if (walletInfo.csType == null) {
            requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).gone()
            return
        }

        when (walletInfo.csType) {
            CsType.PERSON -> {
                if (walletInfo.userStageType == null) {
                    showPointProgramAreaError()
                    return
                }

                showPointProgramArea(walletInfo)
            }
            CsType.ERROR -> {
                showPointProgramAreaError()
            }
            else -> {
                requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).gone()
            }
        }
    }

    /**
     * The area is made visible but the list invisible, which reserves its space; updateViews is
     * called only when ACSTHelper.decrypt returns a non-null value.
     */
    override fun updateRecommendFragment(walletInfo: WalletInfo) {
        if (!isAdded) return

        if (walletInfo.shouldHideRecommend() || !isWhiteListed("1to1_recommend_enabled")) {
            requireView().findViewById<LinearLayout>(R.id.recommendArea).gone()
            return
        }

        getRecommendFragment()?.let {
            requireView().findViewById<LinearLayout>(R.id.recommendArea).visible()
            requireView().findViewById<RecyclerView>(R.id.recommendView).invisible()
            // Requires userStageType to be set; the !! throws NullPointerException when it is
            // null.
            it.updateRecommendTitle(walletInfo.userStageType!!)

            ACSTHelper.decrypt(WalletApplication.getInstance())?.run {
                it.updateViews(this)
            }
        }
    }

    override fun updateRecommendBeaconSendStatus(status: RecommendBeaconSendStatus) {
        this.recommendBeaconSendStatus = status
    }

    override fun updateTextAdFragment() {
        if (!isAdded) return

        (childFragmentManager.findFragmentByTag("TextAdFragment") as TextAdFragment?)?.let {

            // fragmentが生成されていない場合処理しない
            if (!it.isAdded) {
                return
            }

            it.updateViews()
        }
    }

    /**
     * Reads the stored link-finished flag, logs a screen event only if it was true, then always
     * writes false, so each time the flag is set produces at most one event.
     */
    override fun showPontaInteraction() {
        val isFinish = PrefUtil.getSpValBoolean(
            WalletApplication.getInstance(),
            "key_ponta_link_finish_flag",
            false
        )
        LogUtil.d("KEY_PONTA_LINK_FINISH_FLAG should $isFinish")
        if (isFinish) {
            LogUtil.d("SCREEN_VIEW_PONTA_INTERACTION_HOME")
            ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_PONTA_INTERACTION_HOME)
        }
        PrefUtil.putSpValBoolean(
            WalletApplication.getInstance(),
            "key_ponta_link_finish_flag",
            false
        )
    }

    /**
     * Returns false when the tutorial version stored by showPontaTutorialDialog equals the current
     * version name, so the tutorial is offered at most once per app version; otherwise
     * PontaTutorialHelper decides.
     */
    override fun shouldShowPontaTutorial(): Boolean {
        return if (WalletApplication.getInstance() != null) {
            if (checkAppUpdateVersion()) {
                false
            } else {
                PontaTutorialHelper.shouldShowPontaTutorial(WalletApplication.getInstance())
            }
        } else {
            false
        }
    }

    /**
     * Stores the current version name that checkAppUpdateVersion compares against on later calls.
     */
    override fun showPontaTutorialDialog() {
        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_PONTA_TOP_TUTORIAL)
        PrefUtil.putSpValStr(WalletApplication.getInstance(), "tutorialAppVersion", AppVersionHelper.getVersionName())
    }

    /**
     * The dismiss listener chains the next step: a pending popup message from the presenter is
     * shown next, otherwise the presenter's in-app message step runs directly.
     */
    override fun showNewNotification(notification: Notification) {
        if (!isAdded || context == null) return

        // 必ずPopupMessageの前に表示する
        newNotificationDialog = WalletCommon.getNoticeInfoDialog(context, notification, 0).create()
        newNotificationDialog?.apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setOnDismissListener {
                // ポップアップメッセージがある場合は続けて表示する
                presenter.getPopupMessage()?.let { popupMessage ->
                    showPopupMessage(popupMessage)
                } ?: run {
                    presenter.sendReproAppMessage()
                }
            }
        }

        if (activity?.isFinishing == false) {
            newNotificationDialog?.show()
        }
    }

    /**
     * Dismissing the popup always ends in presenter.sendReproAppMessage, so both chains from
     * showNewNotification lead to the same step.
     */
    override fun showPopupMessage(popupMessage: PopupMessage) {
        if (!isAdded || context == null) return

        popupMessageDialog = WalletCommon.getLimitPointDialog(context, popupMessage).create()
        popupMessageDialog?.apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setOnDismissListener {
                presenter.sendReproAppMessage()
            }
        }

        if (activity?.isFinishing == false) {
            popupMessageDialog?.show()
        }
    }

    /**
     * Sends events only when the lifecycle is active, the home footer tab is selected, the host is
     * WalletMainActivity, no review dialog is shown and wallet info has loaded.
     */
    override fun showReproAppMessage() {
        if (!lifecycle.isActive() || !isCurrentFooterTabSelected()) return

        (activity as? WalletMainActivity)?.let {
            if (!it.isShownReviewDialog() && presenter.isLoadedWalletInfo()) {
                ReproUtil.sendEventTracking(ReproEventName.EVENT_SHOW_APP_MESSAGE_LOGIN)
                presenter.getReproAppMessageWowPointEventName()?.let { wowPointEventName ->
                    ReproUtil.sendEventTracking(wowPointEventName)
                }
                SignUpCampaignInfoHelper.getSignUpCampaignInfo()?.campaignStatus?.let { signUpCampaignStatus ->
                    ReproUtil.sendEventTracking(signUpCampaignStatus)
                }
            }
        }
    }

    override fun isShownNewNotification(): Boolean {
        return newNotificationDialog?.isShowing ?: false
    }

    override fun isShownPopupMessage(): Boolean {
        return popupMessageDialog?.isShowing ?: false
    }

    /**
     * For the page-switching schemes the preference is reset only inside the adapter check, so a
     * scheme that arrives before the service pager exists stays stored for a later call.
     */
    override fun startScheme(walletInfo: WalletInfo) {
        when (SchemeUtil.getSchemePref(context)) {
            SchemeType.PREPAID,
            SchemeType.PREPAID_ZANDAKA,
            SchemeType.TOP,
            SchemeType.AUWALLETTOP -> {
                serviceViewPagerAdapter?.let {
                    requireView().findViewById<ViewPager>(R.id.serviceViewPager)
                        .setCurrentItem(ServiceViewAuPagerAdapter.prepaidPageIndex, true)
                    SchemeUtil.resetSchemePref(context)
                }
            }
            SchemeType.CREDIT -> {
                // The credit page index depends on user kind: the Au index for au users, the
                // no-hold index for open users holding no prepaid card, and the open index for
                // everyone else.
                isLaunchScheme = true
                serviceViewPagerAdapter?.let {
                    requireView().findViewById<ViewPager>(R.id.serviceViewPager)
                        .setCurrentItem(
                            if (walletInfo.isAuUser()) {
                                ServiceViewAuPagerAdapter.creditPageIndex
                            } else if (walletInfo.isOpenUserPrepaidNoHold()) {
                                ServiceViewOpenNoHoldPagerAdapter.creditPageIndex
                            } else {
                                ServiceViewOpenPagerAdapter.creditPageIndex
                            },
                            true
                        )
                    SchemeUtil.resetSchemePref(context)
                }
            }
            // Only au users are moved to the easy pay page, but the scheme preference is reset for
            // every user once the adapter exists.
            SchemeType.KANTAN -> {
                isLaunchScheme = true
                serviceViewPagerAdapter?.let {
                    if (walletInfo.isAuUser()) {
                        requireView().findViewById<ViewPager>(R.id.serviceViewPager)
                            .setCurrentItem(
                                ServiceViewAuPagerAdapter.easyPayPageIndex,
                                true
                            )
                    }
                    SchemeUtil.resetSchemePref(context)
                }
            }
            // TOP2 changes no page; it only marks the launch as a scheme launch and clears the
            // preference.
            SchemeType.TOP2 -> {
                isLaunchScheme = true
                SchemeUtil.resetSchemePref(context)
            }
            else -> {
                isLaunchScheme = false
            }
        }
    }

    /**
     * Scrolling waits for the next global layout so the app bar and campaign pager have sizes; the
     * listener removes itself first so the scroll happens once.
     */
    override fun startCampaignScheme() {

        if (!SchemeUtil.isCampaignScheme(
                SchemeUtil.getUrl(
                    context
                )
            )
        ) {
            return
        }

        // レイアウト完了後にキャンペーンまでスクロールする
        (requireView().findViewById<AppBarLayout>(R.id.appBarLayout)).apply {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    scrollToCampaign(getCampaignId())
                }
            })
        }

        // The scheme preference is cleared only when campaigns are LOADED; otherwise it is kept so
        // the campaign scheme can still be handled later.
        if (shouldReloadCampaign()) {
            SchemeUtil.resetSchemePref(context)
        }
    }

    override fun startCampaignSchemeClick() {

        scrollToCampaign(getCampaignId())

        if (shouldReloadCampaign()) {
            SchemeUtil.resetSchemePref(context)
        }
    }

    /**
     * Side menu ads are hidden when the whitelist entry disables them or the device is offline;
     * otherwise they are shown only when the drawer is not yet open, that is when the tap is about
     * to open it.
     */
    override fun menuIconClick(walletInfo: WalletInfo?) {
        LogUtil.d("menuIconClick")
        // adgeneの回線状態で広告表示・非表示
        context?.let {
            if (isWhiteListed("sidemenu_adgene_disable") || !NetworkHelper.isConnected(it)) {
                updateSideMenu(walletInfo, SideMenuAdgShowType.HIDE.type)
            } else {
                activity?.let {
                    it.findViewById<DrawerLayout>(R.id.drawerLayout)?.let { drawerLayout ->
                        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                            LogUtil.d("DrawerOpen")
                            updateSideMenu(walletInfo, SideMenuAdgShowType.SHOW.type)
                        }
                    }
                }
            }
        }
    }

    override fun updateBannerPageViewSendStatus(status: BannerPageViewSendStatus) {
        this.bannerPageViewSendStatus = status
    }

    /**
     * Takes the second part of the stored scheme URL split on an underscore; for example parts
     * ["campaign", "123"] give "123", and a URL with no underscore gives an empty id.
     */
    fun getCampaignId(): String {
        val data = SchemeUtil.splitUrl(context, "_")
        return if (data.size > 1) {
            data[1]
        } else {
            ""
        }
    }

    /**
     * Does nothing while the progress layout is visible or on a fast repeated tap; otherwise
     * expands the app bar and scrolls the coordinator back to the origin.
     */
    fun scrollToTop() {
        if (requireView().findViewById<RelativeLayout>(R.id.progress_layout).isVisible) {
            return
        }
        if (CoreSupport.isFastDoubleClick()) {
            return // 連続タップは処理を行わない
        }
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(true)
        requireView().findViewById<CoordinatorLayout>(R.id.homeScroll)?.scrollTo(0, 0)
    }

    /**
     * Collapses the app bar, selects the ALL tab and gets its page from the adapter; this needs
     * the adapter created in onViewCreated, since the non-null cast throws if it is missing.
     */
    fun scrollToCampaign(campaignId: String) {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
        requireView().findViewById<SwipeLockableViewPager>(R.id.campaignViewPager)
            .setCurrentItem(CampaignPageIndex.ALL.index, true)
        val fragment =
            campaignViewPagerAdapter?.instantiateItem(
                requireView().findViewById<SwipeLockableViewPager>(R.id.campaignViewPager),
                CampaignPageIndex.ALL.index
            ) as AllCampaignFragment

        // データ未取得の場合は待ってからスクロールする
        val delayMillis: Long = if (fragment.hasDataSet()) {
            0
        } else {
            3000
        }

        if (delayMillis == 0L) {
            fragment.scrollToCampaignItem(campaignId)
        } else {
            Handler().postDelayed({ fragment.scrollToCampaignItem(campaignId) }, delayMillis)
        }
    }

    override fun updateCampaignLoadStatus(status: CampaignLoadStatus) {
        this.campaignLoadStatus = status
    }

    /**
     * True only in UNLOADED, so a campaign refresh is asked for before any load has started and
     * not while one is running.
     */
    override fun shouldRefreshCampaign(): Boolean {
        return campaignLoadStatus == CampaignLoadStatus.UNLOADED
    }

    override fun shouldReloadCampaign(): Boolean {
        return campaignLoadStatus == CampaignLoadStatus.LOADED
    }

    override fun sendReproUserProfile(name: ReproUserProfileName, value: String) {
        ReproUtil.sendUserProfile(name, value)
    }

    /**
     * Falls back to 0, the first page, when the service pager cannot be found.
     */
    override fun getCurrentServicePageIndex(): Int {
        return requireView().findViewById<ViewPager>(R.id.serviceViewPager)?.currentItem ?: 0
    }

    override fun isCurrentFooterTabSelected(): Boolean {
        return (activity as? WalletMainActivity)?.let { it.getCurrentFooterTabId() == R.id.navigation_home } ?: false
    }

    override fun isLaunchScheme(): Boolean {
        return isLaunchScheme
    }

    override fun getAuPayCampaignId(): String {
        return AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance())
    }

    /**
     * All three must hold: the tutorial-shown flag is unset, the payment agreement is cached, and
     * the prepaid card is IN_USE or USE_RESTRICTION.
     */
    override fun isShowTutorial(prepaidCardStatus: PrepaidCardStatus): Boolean {
        return !PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "top_tutorial_show") &&
            PaymentInfoCacheHelper.isAuPayAgreement() &&
            (prepaidCardStatus == PrepaidCardStatus.IN_USE || prepaidCardStatus == PrepaidCardStatus.USE_RESTRICTION)
    }

    override fun showTutorial(isAuUser: Boolean) {
        startActivity(TutorialWebViewActivity.createIntent(WalletApplication.getInstance(), isAuUser))
    }

    /**
     * Configures the toolbar only when both the toolbar and the drawer layout exist in the host
     * activity; otherwise nothing is set up.
     */
    fun initToolBar() {
        (activity?.findViewById<WalletToolBar>(R.id.toolbar))?.apply {
            activity?.findViewById<DrawerLayout>(R.id.drawerLayout)?.let { drawerLayout ->
                // 初期化
                setWithDrawerLayout(drawerLayout)
                setDisplayLeftItemEnabled(true)
                setDisplayCenterItemEnabled(true)
                setDisplayRightItemEnabled(true)

                // 右エリアの設定
                setRightItemType(WalletToolBar.RightItemType.RELOAD_ICON)
                setOnReloadIconClickListener(object : WalletToolBar.OnReloadIconClickListener {
                    override fun onClick() {
                        if (!CoreSupport.isFastDoubleClick()) { // 連続タップ防止
                            // A reload is ignored while the progress layout is visible, so a load
                            // already running is not started twice.
                            if (requireView().findViewById<RelativeLayout>(R.id.progress_layout).visibility == View.VISIBLE) {
                                return
                            }
                            presenter.reload()
                            // The drawer is closed after the reload request so a reload started
                            // from the side menu returns the user to the home screen.
                            drawerLayout.closeDrawer(Gravity.START)
                        }
                    }
                })

                // レフトエリアの設定
                initLeftItemToolBar()

                // センターエリアの設定
                setCenterItemType(WalletToolBar.CenterItemType.TITLE_LOGO_IMAGE)
            }
        }
    }

    fun initLeftItemToolBar() {
        (activity?.findViewById<WalletToolBar>(R.id.toolbar))?.apply {
            // レフトエリアの設定
            setLeftItemType(WalletToolBar.LeftItemType.GLOBAL_MENU_ICON)
            // Menu taps go only to the presenter; drawer closing stops the side menu ads through
            // WalletMainActivity when the host is that activity.
            setOnMenuIconClickListener(object : WalletToolBar.OnMenuIconClickListener {
                override fun onClick() {
                    presenter.onMenuIconClicked()
                }
            })
            setOnDrawerLayoutCloseListener(object : WalletToolBar.OnDrawerLayoutCloseListener {
                override fun onClose() {
                    (activity as? WalletMainActivity)?.sideMenuAdgStop()
                }
            })
        }
    }

    /**
     * Returns false when no control URL info is stored, so every feature gated here stays off
     * until that info exists.
     */
    override fun isWhiteListed(whiteListName: String): Boolean {
        LogUtil.d("hasWhiteList() whiteListName $whiteListName")
        val controlUrlInfo: ControlUrl? =
            ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
        return controlUrlInfo?.hasWhiteList(whiteListName) ?: false
    }

    /**
     * Returns the tagged child only once it is added, so callers can treat null as "not usable
     * yet".
     */
    private fun getRecommendFragment(): RecommendFragment? {
        return (childFragmentManager.findFragmentByTag("RecommendFragment") as RecommendFragment?)?.let {
            if (it.isAdded) {
                it
            } else {
                null
            }
        }
    }

    private fun getBannerFragment(): BannerFragment? {
        return (childFragmentManager.findFragmentByTag("BannerFragment") as BannerFragment?)?.let {
            if (it.isAdded) {
                it
            } else {
                null
            }
        }
    }

    /**
     * Passes the visibility hint only to the page at the current pager position; other pages keep
     * their previous hint.
     */
    private fun setUserVisibleHintChild(isVisibleToUser: Boolean) {
        serviceViewPagerAdapter?.let { pagerAdapter ->
            pagerAdapter.findFragmentByPosition(
                requireView().findViewById(R.id.serviceViewPager),
                getCurrentServicePageIndex()
            )?.userVisibleHint = isVisibleToUser
        }
    }

    private fun createServicePageChangeListener() = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // If the prepaid page cannot be found the method returns before the presenter is told, so
        // page changes are reported only once that page exists; it is marked current only at
        // position 0.
        override fun onPageSelected(position: Int) {
            serviceViewPagerAdapter?.let {
                (
                    it.findFragmentByPosition(
                        requireView().findViewById(
                            R.id.serviceViewPager
                        ),
                        ServiceViewAuPagerAdapter.prepaidPageIndex
                    ) as? PrepaidFragment
                    )?.setIsCurrentTab(position == 0) ?: return
            }

            // Repeated selection of the same position is ignored; the stored index is read back
            // from the pager after the presenter call.
            if (currentServiceTabIndex == position) {
                return
            }

            presenter.onServicePageSelected(position)

            currentServiceTabIndex = getCurrentServicePageIndex()
        }
    }

    private fun setTabClickListener() {
        requireView().findViewById<TabLayout>(R.id.serviceTab)
            ?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabSelected(tab: TabLayout.Tab) {}
            })
        requireView().findViewById<TabLayout>(R.id.campaignTab)?.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                // Selecting ALL always refreshes it; the other tabs refresh only once campaigns
                // are LOADED, and those three also send a click log either way.
                override fun onTabSelected(tab: TabLayout.Tab) {

                    when (tab.position) {
                        CampaignPageIndex.ALL.index -> {
                            updateCampaignFragment(CampaignPageIndex.ALL)
                        }
                        CampaignPageIndex.POINT.index -> {
                            if (shouldReloadCampaign()) {
                                updateCampaignFragment(CampaignPageIndex.POINT)
                            }
                            WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.HOME_CLICK.categoryName,
                                GaFbConstants.Action.CAMPAIGN_POINT.actionName
                            )
                        }
                        CampaignPageIndex.COUPON.index -> {
                            if (shouldReloadCampaign()) {
                                updateCampaignFragment(CampaignPageIndex.COUPON)
                            }
                            WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.HOME_CLICK.categoryName,
                                GaFbConstants.Action.CAMPAIGN_COUPON.actionName
                            )
                        }
                        CampaignPageIndex.OTHER.index -> {
                            if (shouldReloadCampaign()) {
                                updateCampaignFragment(CampaignPageIndex.OTHER)
                            }
                            WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.HOME_CLICK.categoryName,
                                GaFbConstants.Action.CAMPAIGN_OTHER.actionName
                            )
                        }
                    }
                }
            }
        )
    }

    /**
     * Loads when the lifecycle allows it, the fragment is visible to the user and the intent
     * transfer flag is clear, or at any time a scheme is pending, so a scheme launch always
     * triggers a load.
     */
    private fun shouldUpdate(): Boolean {
        return (lifecycle.shouldUpdate() && userVisibleHint && !CoreDataManager.getmIntentTransFlgOnly()) ||
            (SchemeUtil.getSchemePref(context) != SchemeType.NOT_SCHEME)
    }

    /**
     * instantiateItem returns the existing page when the pager holds one and creates it otherwise;
     * a page that is not a CampaignFragment is skipped.
     */
    private fun updateCampaignFragment(campaignPageIndex: CampaignPageIndex) {
        (
            campaignViewPagerAdapter?.instantiateItem(
                requireView().findViewById<SwipeLockableViewPager>(R.id.campaignViewPager),
                campaignPageIndex.index
            ) as? CampaignFragment
            )?.updateViews()
    }

    /**
     * Starts the campaign load once wallet info is loaded and the campaign tab's top has reached
     * the screen; for example a 1920 px display with the tab at y 1500 gives 420, which is above
     * 0, while y 2100 gives -180 and waits.
     */
    private fun updateCampaignIfNeeded() {
        if (presenter.isLoadedWalletInfo() && campaignLoadStatus == CampaignLoadStatus.UNLOADED) {
            val display: Display? = activity?.windowManager?.defaultDisplay
            val size = Point()
            display?.getSize(size)
            val campaignTabLocation = intArrayOf(0, 0)
            requireView().findViewById<TabLayout>(R.id.campaignTab)?.getLocationInWindow(campaignTabLocation)
            if ((size.y - campaignTabLocation[1]) > 0) {
                if (campaignLoadStatus == CampaignLoadStatus.UNLOADED) {
                    // Status moves to LOADING right after the request, so later offset events no
                    // longer pass the UNLOADED check.
                    updateCampaignFragment()
                    updateCampaignLoadStatus(CampaignLoadStatus.LOADING)
                }
            }
        }
    }

    /**
     * An empty badgeDate is the default used by the error banner; the date is stored only when the
     * badge was visible at tap time, and the tap then hides the badge.
     */
    private fun setPointProgramBannerClickListener(badgeDate: String = "") {
        requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).setOnClickListener(object : View.OnClickListener {
            // Both branches log the tap, with or without notice depending on the badge, and then
            // both open the stage page in the web view.
            override fun onClick(p0: View) {
                if (requireView().findViewById<ImageView>(R.id.pointProgramBadge).isVisible) {
                    requireView().findViewById<ImageView>(R.id.pointProgramBadge).invisible()
                    PrefUtil.putSpValStr(WalletApplication.getInstance(), "keyPointProgramBannerBadgeDate", badgeDate)
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.HOME_CLICK.categoryName,
                        GaFbConstants.Action.POINT_PROGRAM_BANNER_TAP_WITH_NOTICE.actionName
                    )
                } else {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.HOME_CLICK.categoryName,
                        GaFbConstants.Action.POINT_PROGRAM_BANNER_TAP_WITHOUT_NOTICE.actionName
                    )
                }

                WebViewBrowserTransHelper.moveWebView(this@HomeFragment.context, getString(R.string.point_program_stage_url))
            }
        })
    }

    /**
     * Shows the banner shell with icon, name and badge invisible, keeping their space until
     * updatePointProgramArea fills them in.
     */
    private fun showPointProgramDefault() {
        // ポイントプログラムバナーが表示されていない場合、表示
        if (requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).isGone) {
            requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).visible()
        }
        // ポイントプログラムバナーの初期表示
        requireView().findViewById<ImageView>(R.id.stageIcon).invisible()
        requireView().findViewById<TextView>(R.id.stageName).invisible()
        requireView().findViewById<ImageView>(R.id.pointProgramBadge).invisible()
    }

    /**
     * Rebinds the click listener with this result's badge date, so a later tap stores the date
     * that matches the badge being hidden.
     */
    private fun showPointProgramArea(walletInfo: WalletInfo) {
        // ポイントプログラムバナーが表示されていない場合、表示
        if (requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).isGone) {
            requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).visible()
        }
        requireView().findViewById<ImageView>(R.id.stageIcon).visible()
        requireView().findViewById<TextView>(R.id.stageName).visible()
        if (walletInfo.shouldShowNotifyBadge()) {
            requireView().findViewById<ImageView>(R.id.pointProgramBadge).visible()
        } else {
            requireView().findViewById<ImageView>(R.id.pointProgramBadge).invisible()
        }

        setPointProgramBannerClickListener(walletInfo.badgeDate)
        // Name, icon and display log are set only when a stage exists; with a null stage the
        // previous text and icon stay.
        walletInfo.userStageType?.let {
            requireView().findViewById<TextView>(R.id.stageName).text = getString(it.stageName)
            requireView().findViewById<ImageView>(R.id.stageIcon).setImageResource(it.stageIcon)
            WalletLogger.sendGaCxaDispLog(
                String.format(GaFbConstants.Screen.POINT_PROGRAM_BANNER.screenName, getString(it.stageName))
            )
        }
    }

    /**
     * Uses the ERROR stage's name and icon and always hides the badge, so the click listener gets
     * the empty default badge date.
     */
    private fun showPointProgramAreaError() {
        // ポイントプログラムバナーが表示されていない場合、表示
        if (requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).isGone) {
            requireView().findViewById<RelativeLayout>(R.id.pointProgramArea).visible()
        }
        requireView().findViewById<ImageView>(R.id.stageIcon).visible()
        requireView().findViewById<TextView>(R.id.stageName).visible()
        requireView().findViewById<TextView>(R.id.stageName).text = getString(UserStageType.ERROR.stageName)
        requireView().findViewById<ImageView>(R.id.stageIcon).setImageResource(UserStageType.ERROR.stageIcon)
        requireView().findViewById<ImageView>(R.id.pointProgramBadge).invisible()

        setPointProgramBannerClickListener()
        WalletLogger.sendGaCxaDispLog(
            String.format(GaFbConstants.Screen.POINT_PROGRAM_BANNER.screenName, "エラー")
        )
    }

    /**
     * Runs only while wallet info is loaded, nothing has been sent and the recommend area is not
     * gone; the list's top must be above the screen bottom, using the same y test as
     * updateCampaignIfNeeded.
     */
    private fun sendRecommendBeaconIfNeeded() {
        if (presenter.isLoadedWalletInfo() && recommendBeaconSendStatus == RecommendBeaconSendStatus.UNSENT && !requireView().findViewById<LinearLayout>(R.id.recommendArea).isGone) {
            val display: Display? = activity?.windowManager?.defaultDisplay
            val size = Point()
            display?.getSize(size)
            val locationRecommend = intArrayOf(0, 0)
            requireView().findViewById<RecyclerView>(R.id.recommendView)?.getLocationInWindow(locationRecommend)
            if ((size.y - locationRecommend[1]) > 0) {
                if (recommendBeaconSendStatus == RecommendBeaconSendStatus.UNSENT) {
                    if (!isAdded) return
                    requireView().findViewById<RecyclerView>(R.id.recommendView)?.let {
                        if (it.isVisible) {
                            getRecommendFragment()?.let { fragment ->
                                fragment.sendFirstViewBeacon()
                                // Status becomes sent only when the list is visible and the child
                                // fragment exists, so a miss is retried on the next offset change.
                                updateRecommendBeaconSendStatus(RecommendBeaconSendStatus.SEND)
                            }
                        }
                    }
                    // The error-view log does not change the status, so it can be sent again on
                    // each offset change while the beacon is still unsent.
                    requireView().findViewById<LinearLayout>(R.id.recommendErrorView)?.run {
                        if (this.isVisible) {
                            getRecommendFragment()?.sendFirstErrorViewGA()
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires the banner to overlap the screen vertically: its top must be above the screen
     * bottom and its bottom below the screen top; for example top -600 with height 500 gives -100,
     * scrolled off the top, so nothing is sent.
     */
    private fun sendBannerPageViewIfNeeded() {
        if (presenter.isLoadedWalletInfo() && bannerPageViewSendStatus == BannerPageViewSendStatus.UNSENT && !requireView().findViewById<CarouselView>(R.id.bannerView).isGone) {
            val display: Display? = activity?.windowManager?.defaultDisplay
            val size = Point()
            display?.getSize(size)
            val locationBannerView = intArrayOf(0, 0)
            requireView().findViewById<CarouselView>(R.id.bannerView)?.getLocationInWindow(locationBannerView)
            if ((size.y - locationBannerView[1]) > 0 &&
                (locationBannerView[1] + requireView().findViewById<CarouselView>(R.id.bannerView).height > 0)
            ) {
                if (bannerPageViewSendStatus == BannerPageViewSendStatus.UNSENT) {
                    if (!isAdded) return
                    requireView().findViewById<CarouselView>(R.id.bannerView)?.let {
                        if (it.isVisible) {
                            getBannerFragment()?.let { bannerFragment ->
                                bannerFragment.sendPageView()
                                updateBannerPageViewSendStatus(BannerPageViewSendStatus.SENT)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the stored tutorial version equals the current version name, meaning the tutorial
     * was already recorded for this version.
     */
    private fun checkAppUpdateVersion(): Boolean {
        return AppVersionHelper.getVersionName() == PrefUtil.getSpValStr(WalletApplication.getInstance(), "tutorialAppVersion")
    }

    /**
     * Prefix match on the stored scheme URL, so any URL starting with the charge scheme URL skips
     * loading in onResume.
     */
    private fun shouldSkipLoading(): Boolean {
        return SchemeUtil.getUrl(WalletApplication.getInstance()).startsWith(SchemeType.CHARGE.schemeUrl)
    }
}
