package jp.bravovel.wallet.qr.ui.fragment

import android.app.Application
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModelImpl
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.presentation.QrAgreementProcessPresenter
import jp.bravovel.wallet.qr.presentation.QrGetViewInfoPresenter
import jp.bravovel.wallet.qr.presentation.QrPresenter
import jp.bravovel.wallet.qr.remote.QrCodeRemote
import jp.bravovel.wallet.qr.ui.QrViewPager
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.qr.ui.dialog.QrTutorialTwoDialog
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.LogoutStatusHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.ScreenShotControlHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * Hosts the QR code and QR read pages in one pager. Screen work runs only while this fragment is
 * resumed and its user-visible hint is set.
 */
class QrFragment : Fragment(), QrPresenter.QrCodeView {
    private var activityResultInfo: ActivityResultInfo? = null
    private lateinit var qrCodeFragment: QrCodeFragment
    internal lateinit var qrReadFragment: QrReadFragment
    private var qrViewPagerAdapter: QrViewPagerAdapter? = null
    private var qrTutorialTwoDialog: QrTutorialTwoDialog? = null
    private var couponSetPopUp: AlertDialog? = null
    private var campaignCouponDialog: AlertDialog? = null
    private val TABLET7_SMALLEST_WIDTH_DP = 600
    private lateinit var qrCodeRemote: QrCodeRemote
    private lateinit var privacyPolicyManagerModel: PrivacyPolicyManagerModel
    internal lateinit var qrPresenter: QrPresenter
    private lateinit var qrGetViewInfoPresenter: QrGetViewInfoPresenter
    private var isUpdating = false
    private var couponErrorDialog: AlertDialog? = null
    internal var progressHandler = Handler()
    private var doesCouponBannerExist = false
    private var isShowCouponSetDialog = false
    private var reloadable = true
    private var isDialogShow = true
    private var schemeUrl = ""
    private val autoScrollhandler = Handler()
    private var couponDetailUrl = ""

    internal lateinit var appContext: Context

    override fun onAttach(context: Context?) {
        LogUtil.d("onAttach()")
        super.onAttach(context)
        // With a null context none of the lateinit members are set, and any later use of them
        // throws UninitializedPropertyAccessException.
        if (context != null) {
            qrCodeRemote = QrCodeRemote(context)
            privacyPolicyManagerModel = PrivacyPolicyManagerModelImpl(context)
            qrPresenter = QrPresenter(this, privacyPolicyManagerModel)
            qrGetViewInfoPresenter = QrGetViewInfoPresenter(
                qrCodeRemote,
                qrPresenter,
                Injection.provideTopScreenInfoRepository(
                    WalletApplication().get(context) as Application
                ),
                Injection.provideWalletInfoRepository(
                    WalletApplication().get(context) as Application
                )
            )

            // Both child pages share this one view-info presenter.
            qrCodeFragment = QrCodeFragment.newInstance(qrGetViewInfoPresenter)
            qrReadFragment = QrReadFragment.newInstance(qrGetViewInfoPresenter)
            appContext = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtil.d("onCreateView()")
        val retView: View? = inflater.inflate(R.layout.fragment_qr, container, false)
        return retView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)

        // ツールバーの表示を実施
        showBalanceNoAmount()
        // ツールバーの挙動設定
        setCouponButtonListener()
        setMyCouponListener()
        initAutoChargeArea()

        // 使える店舗はこちらリンクのリスナー設定
        requireView().findViewById<ImageButton>(R.id.qrPayUseShopSearchButton).setOnClickListener {
            if (!CoreSupport.isFastDoubleClick()) {
                WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.QR_CLICK.categoryName,
                    GaFbConstants.Action.QR_SHOP_SEARCH.actionName
                )
                onClickUseShop()
            }
        }
        // 残高エリアリンクのリスナー設定
        requireView().findViewById<LinearLayout>(R.id.balanceArea).setOnClickListener {
            if (!CoreSupport.isFastDoubleClick()) {
                // The stored flag defaults to true when missing, so the first tap stores false.
                // Each tap flips it and updates the icon before saving it.
                val flg =
                    !PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "key_mask_balance", true)
                setMaskBalanceIconResource(flg)
                PrefUtil.putSpValBoolean(
                    WalletApplication.getInstance(),
                    "key_mask_balance",
                    flg
                )
            }
        }

        // Adapterの生成
        qrViewPagerAdapter =
            QrViewPagerAdapter(childFragmentManager, qrCodeFragment, qrReadFragment)
        view.findViewById<QrViewPager>(R.id.qrViewPager)?.let { viewPager ->
            viewPager.addOnPageChangeListener(createQrPageChangeListener())
            viewPager.adapter = qrViewPagerAdapter
            // With only two pages, a limit of 2 keeps both child fragments alive when switching
            // tabs.
            viewPager.offscreenPageLimit = 2
            viewPager.setPagingEnabled(false)

            requireView().findViewById<TabLayout>(R.id.qrTabLayout)?.setupWithViewPager(viewPager)
        }

        setTabView()

        requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.setColorSchemeColors(
            WalletUtil.getColor(context, R.color.au_brand)
        )

        requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.setOnRefreshListener {
            // Refreshの終了
            requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.isRefreshing = false
            // A reload starts only when the progress layout is gone and reloading is allowed, so a
            // pull during loading does nothing.
            if (!CoreSupport.isFastDoubleClick() &&
                (requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.visibility == View.GONE && reloadable)
            ) {
                LogUtil.d("refreshListener")
                reload()
            }
        }

        // カスタムスワイプ更新設定
        requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.setOnChildScrollUpCallback(
            object : SwipeRefreshLayout.OnChildScrollUpCallback {
                override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                    // Pull-to-refresh is allowed only when the QR setting status equals "1" and
                    // the child is scrolled to the top. In every other case this returns true,
                    // which blocks the refresh.
                    if (QrPreferences.getQrSettingStatus(appContext) == "1") {
                        if (child?.scrollY == 0) {
                            return false
                        }
                    }
                    return true
                }
            }
        )
    }

    override fun onClickUseShop() {
        (activity as? WalletMainActivity)?.moveToAvailableShops()
    }

    override fun onStart() {
        LogUtil.d("onStart()")
        super.onStart()
    }

    override fun onResume() {
        LogUtil.d("onResume() ${lifecycle.shouldUpdate()} $userVisibleHint")
        super.onResume()
        // Refreshの終了
        requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.isRefreshing = false

        // Runs only on the first resume or after unlock, and only while the tab is visible. Hidden
        // resumes skip start-up, screenshot blocking and screen logs.
        if (lifecycle.shouldUpdate() && userVisibleHint) {
            // 1回目か、ロックが解除された時のみ実行する
            isDialogShow = true
            reloadable = true
            //スクリーンショット無効
            ScreenShotControlHelper.disableScreenShot(this)

            // A result saved by onActivityResult is handled here, after the view exists. If it
            // returns false, the result is dropped and start-up and logging are skipped for this
            // resume.
            activityResultInfo?.let {
                if (!activityResult(it.requestCode, it.resultCode, it.intent)) {
                    LogUtil.d("activityResultInfo = null")
                    activityResultInfo = null
                    return
                }
            }
            activityResultInfo = null

            showPagerLastTab()

            start()

            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR.screenName)
            ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_QR)
        }
        // Reset on every resume, whether or not the screen was updated.
        isOpenedChargeFromQr = false
    }

    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()

        qrPresenter.onPause()

        //スクリーンショット有効に戻す
        ScreenShotControlHelper.enableScreenShot(this)

        // コード支払 約款判定処理停止
        QrAgreementProcessPresenter.cancelTask()

        // Blocks dialogs until the next updating resume sets this to true again.
        isDialogShow = false

        // Leaving during tutorial three restores the normal QR screen, so the tutorial is not
        // still showing on return.
        if (requireView().findViewById<LinearLayout>(R.id.tutorialThree)?.isVisible() == true) {
            requireView().findViewById<LinearLayout>(R.id.tutorialThree)?.gone()
            requireView().findViewById<LinearLayout>(R.id.qrScreen)?.visible()
        }

        dismissDialog()
        activityResultInfo = null
        // Saves the current page index, which showPagerLastTab uses on the next resume, and
        // forwards the pause to that page. Any page other than QR_CODE is cast as QrReadFragment.
        qrViewPagerAdapter?.let { adapter ->
            val qrViewPage = getCurrent()
            qrViewPage?.let { it1 ->
                QrPreferences.putQrLastViewIndex(appContext, it1.index)
                val pager = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
                pager?.let {
                    if (qrViewPage == QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                        val fragment =
                            adapter.findFragmentByPosition(it, QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index)
                        (fragment as QrCodeFragment).onPause()
                    } else {
                        val fragment =
                            adapter.findFragmentByPosition(it, QrViewPagerAdapter.QrViewPageIndex.QR_READ.index)
                        (fragment as QrReadFragment).onPause()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        super.onDestroy()
        qrPresenter.onDestroy()
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult() requestCode=$requestCode resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Only stores the result. It is handled in onResume and is discarded if a pause or a tab
        // switch happens first.
        activityResultInfo = ActivityResultInfo(requestCode, resultCode, data)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser) = (" + isResumed + " ," + isVisibleToUser + ")")

        if (isResumed) {
            if (isVisibleToUser) {
                initToolBar()

                // タブ画面表示の場合は表示動作を実施する。
                activityResultInfo = null
                // Clears any pending result first so a stale one is not replayed, then runs the
                // resume logic by hand when the tab becomes visible.
                onResume()
            } else {
                QrPreferences.visitedQrNoticeShownFlag(appContext)
                requireView().findViewById<LinearLayout>(R.id.qrNotice).visibility = View.GONE
                // Runs the pause logic by hand when the tab is hidden while the activity stays
                // resumed.
                onPause()

                // Resets the permission dialog state and clears cached scheme payment info, so
                // neither carries over to the next visit.
                qrReadFragment.initShowPermissionDialogState()
                SchemePaymentInfoCacheHelper.clear()
            }
        }
    }

    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() $activity")

        // The anonymous object's enclosing method gives this method's name, which is logged with
        // the class name.
        LogoutStatusHelper.putLogoutStatus(
            WalletApplication.getInstance(), this::class.java.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )

        return VTKTHelper.isVTKTEnabled(activity, resultCode)
    }

    companion object {
        @JvmField
        var isOpenedChargeFromQr: Boolean = false

        fun newInstance(): QrFragment {
            return QrFragment()
        }
    }
}
