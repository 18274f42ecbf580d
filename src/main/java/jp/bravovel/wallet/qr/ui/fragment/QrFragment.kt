/*
 * Runs the payment tab: a two-page pager, one page showing a pay code and one reading codes, plus
 * the balance, coupon, banner, member status and error areas around it. QrPresenter is built in
 * onAttach with this fragment as its view and calls back through the QrCodeView methods. Both
 * child pages share one QrGetViewInfoPresenter, and childTabUpdate passes refresh requests down to
 * whichever page is current. Results from started activities are stored by onActivityResult and
 * replayed in onResume through activityResult, whose return value decides whether start() runs.
 * Scheme input waits in schemeUrl and couponDetailUrl until start() or an error branch uses it,
 * and isDialogShow, true from resume to pause, gates the dialogs.
 */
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
import jp.bravovel.wallet.constants.WebRequestConst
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
import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.qr.remote.model.BuContract
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.ui.view.carousel.CarouselAdapter
import jp.bravovel.wallet.ui.view.carousel.CarouselModel
import jp.bravovel.wallet.ui.view.carousel.CarouselView
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.MemberStatusDao
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity
import jp.bravovel.wallet.db.entity.UserEntity
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.activity.QrSettlementActivity
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import androidx.viewpager.widget.ViewPager
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.util.WafersWebSocketHelper
import jp.bravovel.wallet.db.dao.CouponGiveDao
import jp.bravovel.wallet.enums.CouponGiveResultCdType
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.ShortCutType
import jp.bravovel.wallet.qr.domain.QrShortCutHelper
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import android.content.DialogInterface
import android.os.Build
import jp.bravovel.wallet.qr.enums.QrBuContractBuFlg
import jp.bravovel.wallet.qr.enums.QrCouponStatus
import jp.bravovel.wallet.qr.enums.QrCouponTargetUser
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter.QrViewPageIndex
import android.app.Activity
import androidx.drawerlayout.widget.DrawerLayout
import jp.bravovel.wallet.core.util.AutoChargeInfoHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.core.util.SignUpOpenUserTransHelper
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.qr.ui.activity.QrAgreementActivity
import jp.bravovel.wallet.qr.ui.animation.DrummingBalanceView
import android.content.ActivityNotFoundException
import android.content.res.Resources
import android.net.Uri
import android.webkit.WebView
import android.widget.ScrollView
import jp.bravovel.wallet.db.entity.CouponGiveEntity
import jp.bravovel.wallet.ui.ponta.PontaVirtualCardDialog

/**
 * Hosts the QR code and QR read pages in one pager. Screen work runs only while this fragment is
 * resumed and its user-visible hint is set.
 *
 * Screen side of QrPresenter.QrCodeView. Most methods here call requireView(), which throws
 * IllegalStateException when no view exists, so the presenter must call them only between
 * onCreateView and onDestroyView.
 */
class QrFragment : Fragment(), QrPresenter.QrCodeView {
    /**
     * Holds the latest result from onActivityResult until onResume replays it through
     * activityResult. Only one is kept, so a second result arriving before onResume replaces the
     * first. onPause, the visible-hint path and onResume all clear it, so the same result is not
     * replayed on a later resume.
     */
    private var activityResultInfo: ActivityResultInfo? = null
    /** QRコードフラグメント. */
    private lateinit var qrCodeFragment: QrCodeFragment
    /**
     * Created in onAttach around the shared QrGetViewInfoPresenter. Some methods call this field
     * directly, while others fetch the read page again through the adapter's
     * findFragmentByPosition.
     */
    internal lateinit var qrReadFragment: QrReadFragment
    /**
     * Stays null until onViewCreated. Every method that reaches the child pages through the
     * adapter checks it first and does nothing while it is null.
     */
    private var qrViewPagerAdapter: QrViewPagerAdapter? = null
    // QRタブ チュートリアルダイアログ
    private var qrTutorialTwoDialog: QrTutorialTwoDialog? = null
    // QRタブ ご利用条件確認ダイアログ
    private var couponSetPopUp: AlertDialog? = null
    // QRタブ キャンペーンクーポンダイアログ
    private var campaignCouponDialog: AlertDialog? = null
    /**
     * Compared with the configuration's smallestScreenWidthDp in addEmptyAreaHeight. At 600 dp or
     * more, the spacer height is a quarter of the screen height instead of being taken from the
     * heights of other views.
     */
    private val TABLET7_SMALLEST_WIDTH_DP = 600
    /**
     * This and the other lateinit fields built in onAttach are assigned only when onAttach
     * receives a non-null context. Reading any of them otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var qrCodeRemote: QrCodeRemote
    private lateinit var privacyPolicyManagerModel: PrivacyPolicyManagerModel
    /** QRコードプレゼンタ. */
    internal lateinit var qrPresenter: QrPresenter
    /**
     * A single instance is handed to both child pages. It is built around qrPresenter, which calls
     * back into this fragment through the QrCodeView methods.
     */
    private lateinit var qrGetViewInfoPresenter: QrGetViewInfoPresenter
    private var isUpdating = false
    // QRタブ クーポンエラーダイアログ
    private var couponErrorDialog: AlertDialog? = null
    internal var progressHandler = Handler()
    /** クーポンバナーが存在するかどうかのフラグ */
    private var doesCouponBannerExist = false
    // QRタブ ご利用条件確認ダイアログ表示済みフラグ
    private var isShowCouponSetDialog = false
    /** アクティビティ遷移制御用. */
    private var reloadable = true
    /**
     * Set true in onResume and false in onPause. Each dialog builder here checks it before calling
     * show(); when it is false the dialog is built and then dropped, so work that finishes while
     * paused shows nothing.
     */
    private var isDialogShow = true // ダイアログが表示許可されているか
    // スキーム文字列
    private var schemeUrl = ""
    /**
     * Handler() binds to the looper of the thread that constructs the fragment. The scroll
     * runnables from qrScrollTo are queued on it.
     */
    private val autoScrollhandler = Handler()
    /**
     * Filled by start() from the "?url=" part of a PAY_COUPON2 scheme. showSchemCoupon opens it
     * and resetScheme empties it.
     */
    private var couponDetailUrl = ""

    /**
     * Holds the context passed to onAttach. Preferences, database access, intents and dialog
     * builders use it, including from callbacks that run after the view is gone.
     */
    internal lateinit var appContext: Context

    /**
     * Builds the object graph in dependency order: the remote and privacy model first, then
     * QrPresenter with this fragment as its view, then QrGetViewInfoPresenter wrapping both plus
     * two repositories, and last the two child pages around that presenter. Each attach with a
     * non-null context builds a fresh graph and new child page instances.
     */
    override fun onAttach(context: Context?) {
        LogUtil.d("onAttach()")
        super.onAttach(context)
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

            qrCodeFragment = QrCodeFragment.newInstance(qrGetViewInfoPresenter)
            qrReadFragment = QrReadFragment.newInstance(qrGetViewInfoPresenter)
            appContext = context
        }
    }

    /**
     * Only inflates the layout. All wiring happens in onViewCreated, so the requireView() calls
     * there always find a view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtil.d("onCreateView()")
        return inflater.inflate(R.layout.fragment_qr, container, false)
    }

    /**
     * Wires the listeners and the pager once per view. The balance starts as "---" and stays that
     * way until updatePrepaidArea supplies a value.
     */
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
            // isFastDoubleClick drops a second tap that comes in quick succession. Most click
            // handlers here use the same guard before they log or navigate.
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
                // The stored key_mask_balance value, which defaults to true, means the digits are
                // visible. A tap inverts it: a stored true gives flg false, so
                // setMaskBalanceIconResource(false) masks the balance and false is saved. The next
                // tap reverses both.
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
        // If the layout lacks the pager, the adapter is still created but is never attached, and
        // getCurrent then returns null everywhere.
        view.findViewById<QrViewPager>(R.id.qrViewPager)?.let { viewPager ->
            viewPager.addOnPageChangeListener(createQrPageChangeListener())
            viewPager.adapter = qrViewPagerAdapter
            viewPager.offscreenPageLimit = 2
            viewPager.setPagingEnabled(false)

            // setupWithViewPager creates the tabs from the adapter's pages. setTabView replaces
            // those tabs' views, so it has to run after this line.
            requireView().findViewById<TabLayout>(R.id.qrTabLayout)?.setupWithViewPager(viewPager)
        }

        setTabView()

        requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.setColorSchemeColors(
            WalletUtil.getColor(context, R.color.au_brand)
        )

        // The spinner is stopped at once on every pull. reload runs only when the progress overlay
        // is GONE and reloadable is true; startQrSettlementActivity turns reloadable off until the
        // next onResume.
        requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.setOnRefreshListener {
            // Refreshの終了
            requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.isRefreshing = false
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
                // Returning true tells the layout that the child can still scroll, which blocks
                // the pull gesture. Refresh can start only when the setting status is "1" and the
                // child sits at scrollY 0. While the status is anything else, as during tutorial
                // three, the gesture never starts.
                override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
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

    /**
     * Does nothing when the host activity is not WalletMainActivity.
     */
    override fun onClickUseShop() {
        (activity as? WalletMainActivity)?.moveToAvailableShops()
    }

    override fun onStart() {
        LogUtil.d("onStart()")
        super.onStart()
    }

    override fun onResume() {
        // The screen work below runs only when lifecycle.shouldUpdate() and userVisibleHint are
        // both true. A resume while another tab is current therefore only stops the spinner and
        // clears isOpenedChargeFromQr.
        LogUtil.d("onResume() ${lifecycle.shouldUpdate()} $userVisibleHint")
        super.onResume()
        // Refreshの終了
        requireView().findViewById<SwipeRefreshLayout>(R.id.qrRefresh)?.isRefreshing = false

        if (lifecycle.shouldUpdate() && userVisibleHint) {
            // 1回目か、ロックが解除された時のみ実行する
            isDialogShow = true
            reloadable = true
            //スクリーンショット無効
            ScreenShotControlHelper.disableScreenShot(this)

            activityResultInfo?.let {
                // activityResult returns false when it has already drawn the screen itself, for
                // example an error state, the cached code or a navigation. Returning here keeps
                // start() from redrawing over that. It also skips the screen analytics and leaves
                // isOpenedChargeFromQr unchanged.
                if (!activityResult(it.requestCode, it.resultCode, it.intent)) {
                    LogUtil.d("activityResultInfo = null")
                    activityResultInfo = null
                    return
                }
            }
            // Also cleared on the true path, so the same result is not replayed on the next
            // resume.
            activityResultInfo = null

            // Restores the tab saved in onPause before start(), because start() and childTabUpdate
            // branch on getCurrent().
            showPagerLastTab()

            start()

            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR.screenName)
            ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_QR)
        }
        // Reached on every resume that does not return early, whether or not the screen work above
        // ran.
        isOpenedChargeFromQr = false
    }

    /**
     * Runs on every pause, and setUserVisibleHint also calls it directly when the tab is hidden.
     * isDialogShow goes false before dismissDialog, so callbacks that arrive after this point
     * build dialogs without showing them.
     */
    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()

        qrPresenter.onPause()

        //スクリーンショット有効に戻す
        ScreenShotControlHelper.enableScreenShot(this)

        // コード支払 約款判定処理停止
        QrAgreementProcessPresenter.cancelTask()

        isDialogShow = false

        // While tutorial three is on screen, a pause swaps it back to qrScreen.
        // checkAgreementStatus shows the tutorial again later if the setting status is still not
        // "1".
        if (requireView().findViewById<LinearLayout>(R.id.tutorialThree)?.isVisible() == true) {
            requireView().findViewById<LinearLayout>(R.id.tutorialThree)?.gone()
            requireView().findViewById<LinearLayout>(R.id.qrScreen)?.visible()
        }

        dismissDialog()
        activityResultInfo = null
        // Saves the current page index for showPagerLastTab and pauses that page directly. Both
        // casts are unchecked, so the adapter has to return the expected page type here.
        qrViewPagerAdapter?.let { adapter ->
            val qrViewPage = getCurrent()
            qrViewPage?.let { currentPage ->
                QrPreferences.putQrLastViewIndex(appContext, currentPage.index)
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

    /**
     * The view is already destroyed by the time onDestroy runs. Any QrCodeView call the presenter
     * makes after this point would throw in requireView().
     */
    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        super.onDestroy()
        qrPresenter.onDestroy()
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult() requestCode=$requestCode resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Only records the result. The platform calls onActivityResult before onResume, and
        // onResume acts on it once the view and the resume-only flags are ready.
        activityResultInfo = ActivityResultInfo(requestCode, resultCode, data)
    }

    /**
     * When a host drives the hint, a change while resumed is treated as entering or leaving the
     * screen by calling onResume or onPause directly. Before the fragment is resumed only the hint
     * is stored, and onResume checks it later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser) = (" + isResumed + " ," + isVisibleToUser + ")")

        if (isResumed) {
            if (isVisibleToUser) {
                initToolBar()

                // タブ画面表示の場合は表示動作を実施する。
                activityResultInfo = null
                onResume()
            } else {
                // Leaving the tab records the notice through QrPreferences and hides it at once.
                QrPreferences.visitedQrNoticeShownFlag(appContext)
                requireView().findViewById<LinearLayout>(R.id.qrNotice).visibility = View.GONE
                onPause()

                // The read page's permission dialog state and the cached scheme payment info are
                // reset only when the tab is left, not on an ordinary pause.
                qrReadFragment.initShowPermissionDialogState()
                SchemePaymentInfoCacheHelper.clear()
            }
        }
    }

    override fun isVTKTEnabled(resultCode: Int): Boolean {
        LogUtil.d("isVTKTEnabled() $activity")

        // The anonymous object's enclosingMethod resolves to isVTKTEnabled itself, so the method
        // name is recorded without writing it out as text. The class's simple name is recorded
        // alongside it.
        LogoutStatusHelper.putLogoutStatus(
            WalletApplication.getInstance(), this::class.java.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )

        // Delegates with the host activity, which can be null if the fragment is detached when
        // this is called.
        return VTKTHelper.isVTKTEnabled(activity, resultCode)
    }

    /**
     * Turns the progress overlay on before anything else. The tutorial gate turns it off again and
     * skips the agreement check entirely. Otherwise the overlay stays on while
     * QrAgreementProcessPresenter works.
     */
    override fun checkAgreementStatus() {
        LogUtil.d("checkAgreementStatus()")
        updateProgressVisibility(true)
        // 事前チュートリアルが未済の場合は同意文言チェックを行わない
        if (showTutorialThree()) {
            updateProgressVisibility(false)
            return
        }
        // Computed only for users for whom isOpenUser() or isUqUser() is true. It is true only
        // when a stored prepaid record exists and its card status equals NO_HOLD. An open user
        // with no stored record gives false, and any other user always passes false.
        val isPrepaidNoHold =
            if (!qrPresenter.isOpenUser() && !qrPresenter.isUqUser()) {
                false
            } else {
                val prepaidInfo = this.prepaidInfo
                prepaidInfo != null && prepaidInfo.prepaidCardStatus == PrepaidCardStatus.NO_HOLD.status
            }
        // The callback is registered before the check starts, so the check's outcome reaches this
        // fragment through QrAgreementCallback.
        QrAgreementProcessPresenter.setQrAgreementStatementCallbackFromQr(
            qrAgreementProcessCallback()
        )
        QrAgreementProcessPresenter.checkAgreementStatus(
            appContext,
            isPrepaidNoHold,
            qrPresenter.isOpenUser() || qrPresenter.isUqUser()
        )
    }


    override fun updateQrCodeView(qr: Bitmap, barCode: Bitmap, code: String, paySerNo: String?) {
        LogUtil.d("updateQrCodeView()")
        // Hides the error overlay first, so the new code appears in a visible code area. The code
        // page is fetched from the adapter on each call rather than taken from the qrCodeFragment
        // field.
        hideError()
        qrViewPagerAdapter?.let { adapter ->
            val viewPager = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
            viewPager?.let {
                val currentFragment = adapter.findFragmentByPosition(it, QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index) as QrCodeFragment
                currentFragment.updateQrCode(qr, barCode, code, paySerNo)
            }
        }
    }

    /**
     * The result comes from updateSetCouponsInfo, which always returns true, or from
     * updateNotCouponsInfo. The latter returns false when it built an error dialog or the fragment
     * is detached, and true when there was nothing to report.
     */
    override fun updateCouponsInfo(coupons: Coupons?, buContract: BuContract?): Boolean {
        LogUtil.d("updateCouponsInfo() $coupons $buContract")

        setCouponButtonListener(coupons, buContract)

        // The badge follows the flag that startShowCampaignCouponDialog sets when a coupon is
        // granted.
        if (PrefUtil.getSpValBoolean(
                WalletApplication.getInstance(),
                "qrCouponListButtonBadgeFlag", false
            )
        ) {
            requireView().findViewById<LinearLayout>(R.id.couponListBadge).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.couponListBadge).gone()
        }

        val couponErrorDialogMessage = getCouponErrorDialogMessage(coupons, buContract)
        // The set-coupon path needs both objects and an empty message. The message is empty when
        // no coupon id is cached, or for an ENABLE coupon whose target user matches the contract.
        // For example, no cached cid with both objects present still takes the set path.
        return if (coupons != null && buContract != null && couponErrorDialogMessage.isEmpty()) {
            this.updateSetCouponsInfo(coupons)
        } else {
            this.updateNotCouponsInfo(couponErrorDialogMessage)
        }
    }

    override fun updateCampaign(campaignBannerList: List<QrScreenInquiryInfo.Campaignbanner>?) {
        LogUtil.d("updateCampaign")
        // Returns silently when detached, because the carousel click handler and requireView()
        // need an attached fragment.
        if (!isAdded) {
            return
        }
        val carouselModelList = createCampaignBannerData(campaignBannerList)
        // A list that becomes empty after canDisplay filtering hides the carousel and leaves no
        // click listener set on it.
        if (carouselModelList.size == 0) {
            requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView)?.gone()
            return
        }
        requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView).setItemClickListener(object: CarouselAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, item: CarouselModel) {
                LogUtil.d("onItemClick")
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }

                // Items with a null or empty URL are ignored. Default items open the shop list,
                // and all other items log their id in the action name and open their URL in a web
                // view for a result.
                val url = item.url
                if (url.isNullOrEmpty()) {
                    return
                } else if (item.isDefault) {
                    // おすすめのお店ページに遷移
                    (activity as? WalletMainActivity?)?.moveToAvailableShops() ?: return
                    return
                } else {
                    // キャンペーンページに遷移
                    val categoryName =
                        jp.bravovel.wallet.constants.GaFbConstants.Category.QR_CLICK.categoryName
                    val actionName = java.lang.String.format(
                        jp.bravovel.wallet.constants.GaFbConstants.Action.QR_CAMPAIGN_BANNER_CLICK.actionName,
                        item.id
                    )
                    WalletLogger.sendGaCxaCategoryActionLog(categoryName, actionName)
                    // 1004 equals REQUEST_CODE_CREDIT_LOCK_INFO. activityResult therefore only
                    // logs this result and returns true, and onResume goes on to run start().
                    forwardWebViewForResult(url, 1004)
                }
            }
        })

        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_CAMPAIGN.screenName)
        val campaignBannerFragment = requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView)
        campaignBannerFragment?.updateViews(carouselModelList)
        requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView).visible()
    }

    override fun updateCouponBanner(couponBannerList: List<QrScreenInquiryInfo.Couponbanner>?) {
        if (!isAdded) {
            return
        }
        // Any non-null list counts as existing, including an empty one. toggleCouponBannerArea
        // uses this flag in the error branches of showError.
        doesCouponBannerExist = couponBannerList != null
        requireView().findViewById<LinearLayout>(R.id.couponBannerArea).visible()

        // With the badge flag set, the icon is shown and the text's right margin and the arrow's
        // left margin are both 6 dp. Without it they are 4 dp and 4.5 dp.
        if (PrefUtil.getSpValBoolean(
                WalletApplication.getInstance(),
                "qrCouponListButtonBadgeFlag", false
            )
        ) {
            requireView().findViewById<ImageView>(R.id.couponBadeIcon).visible()
            with(requireView().findViewById<TextView>(R.id.myCoupon)) {
                val viewLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                viewLayoutParams.setMargins(
                    viewLayoutParams.leftMargin,
                    viewLayoutParams.topMargin,
                    WalletUtil.dpToPx(requireContext(), 6f),
                    viewLayoutParams.bottomMargin
                )
            }
            with(requireView().findViewById<ImageView>(R.id.myCouponArrow)) {
                val viewLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                viewLayoutParams.setMargins(
                    WalletUtil.dpToPx(requireContext(), 6f),
                    viewLayoutParams.topMargin,
                    viewLayoutParams.rightMargin,
                    viewLayoutParams.bottomMargin
                )
            }
        } else {
            requireView().findViewById<ImageView>(R.id.couponBadeIcon).gone()
            with(requireView().findViewById<TextView>(R.id.myCoupon)) {
                val viewLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                viewLayoutParams.setMargins(
                    viewLayoutParams.leftMargin,
                    viewLayoutParams.topMargin,
                    WalletUtil.dpToPx(requireContext(), 4f),
                    viewLayoutParams.bottomMargin
                )
            }
            with(requireView().findViewById<ImageView>(R.id.myCouponArrow)) {
                val viewLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                viewLayoutParams.setMargins(
                    WalletUtil.dpToPx(requireContext(), 4.5f),
                    viewLayoutParams.topMargin,
                    viewLayoutParams.rightMargin,
                    viewLayoutParams.bottomMargin
                )
            }
        }
        // The child banner fragment is looked up by tag. When it is missing or not added, only the
        // container and the margins change.
        val couponBannerFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_COUPON_BANNER)
        if (couponBannerFragment != null) {
            with(couponBannerFragment as CouponBannerFragment) {
                if (!this.isAdded) {
                    return
                }
                this.updateViews(couponBannerList)
            }
        }
    }

    override fun updatePrepaidArea(chargeBtnFlag: Boolean, balance: Int, preBalance: Int) {
        val qrChargeAreaView = requireView().findViewById<FrameLayout>(R.id.qrChargeArea)
        // INVISIBLE keeps the charge area's space in the layout, unlike the GONE used by most
        // other areas.
        if (chargeBtnFlag) {
            qrChargeAreaView?.visibility = View.VISIBLE
        } else {
            qrChargeAreaView?.visibility = View.INVISIBLE
        }
        // 自動チャージエリア初期化
        initAutoChargeArea()
        //  チャージボタン初期化
        val qrChargeButton = requireView().findViewById<ImageButton>(R.id.qrChargeButton)
        // A new listener replaces the old one on every call. The click goes to qrPresenter, which
        // then decides on forwardCharge.
        qrChargeButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }
                val categoryName =
                    jp.bravovel.wallet.constants.GaFbConstants.Category.QR_CLICK.categoryName
                val actionName = jp.bravovel.wallet.constants.GaFbConstants.Action.QR_CHARGE.actionName
                WalletLogger.sendGaCxaCategoryActionLog(categoryName, actionName)
                qrPresenter.onChargeButtonClick()
            }

        })
        // 電子マネー残高
        if (balance >= 0 && balance.toString().length < 8) {
            // A stored false means masked: the digits are drawn and then hidden by
            // setMaskBalanceIconResource(false), which also sends the mask analytics event. A
            // stored true leaves the digits visible and the icon unchanged.
            if (!PrefUtil.getSpValBoolean(
                    WalletApplication.getInstance(),
                    "key_mask_balance",
                    true
                )
            ) {
                showBalance(preBalance, balance)
                setMaskBalanceIconResource(false)
            } else {
                showBalance(preBalance, balance)
            }
        } else {
            showBalanceNoAmount()
            clearBalance()
        }
    }

    override fun updateQrCampaign(isVisible: Boolean) {
        val qrCampaign = requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView)
        qrCampaign?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * プリペイド情報取得。
     *
     * @return 取得結果
     */
    override val prepaidInfo: PrepaidInfoEntity? get() {
        // Each read opens a new DbManager and queries on the calling thread. checkAgreementStatus
        // reads it once per call.
        val dbMgr = DbManager(appContext)
        val prepaidInfoDao = PrepaidInfoDao(dbMgr)
        return prepaidInfoDao.getPrepaidInfo(DataType.NEW) ?: return null
    }

    /**
     * ユーザ情報取得。
     *
     * @return 取得結果
     */
    override val userInfo: UserEntity? get() {
        // Like prepaidInfo, each read creates its own DbManager and queries on the calling thread.
        val dbMgr = DbManager(appContext)
        val userDao = UserDao(dbMgr)
        return userDao.getUser()
    }

    /**
     * チャージ遷移。
     */
    override fun forwardCharge(jbankStatus: JbankStatus) {
        LogUtil.d("forwardCharge() $jbankStatus")
        // Sets the companion flag before leaving the screen. The next onResume that does not
        // return early clears it.
        isOpenedChargeFromQr = true
        ChargeTransHelper.moveCharge(appContext, jbankStatus, false)
    }

    /**
     * 処理中表示. 処理中終了.
     *
     * @param isVisible 処理中表示フラグ
     */
    override fun updateProgressVisibility(isVisible: Boolean) {
        // The pull-to-refresh and toolbar reload handlers check this overlay and act only while it
        // is GONE.
        val layout = requireView().findViewById<RelativeLayout>(R.id.progress_layout)
        layout?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * 会員ステータス表示を更新.
     *
     * @param memberStatusDisplay 会員ステータス表示
     * @param buFlag BUフラグ
     */
    override fun updateMemberStatus(memberStatusDisplay: QrScreenInquiryInfo.MemberStatusDisplay?, buFlag: String?) {
        LogUtil.d("updateMemberStatus")
        // The area is hidden when the image name is null or empty, or when the ImageView is
        // missing from the layout.
        if (memberStatusDisplay?.memberStatusDisplayImg == null || memberStatusDisplay.memberStatusDisplayImg?.isEmpty() == true || requireView().findViewById<ImageView>(R.id.memberStatusView) == null) {
            val layout = requireView().findViewById<LinearLayout>(R.id.memberStatusArea)
            layout?.visibility = View.GONE
        } else {
            LogUtil.d("memberStatusDisplayId " + memberStatusDisplay.memberStatusDisplayId)
            LogUtil.d("openDate " + memberStatusDisplay.openDate)
            LogUtil.d("closeDate " + memberStatusDisplay.closeDate)
            LogUtil.d("memberStatusDisplayOutUrl " + memberStatusDisplay.memberStatusDisplayOutUrl)
            LogUtil.d("memberStatusDisplayImg " + memberStatusDisplay.memberStatusDisplayImg)
            // 会員ステータス画像表示
            val imageUrl = GlobalConfig.getWebServiceUrl("memberStatus") + memberStatusDisplay.memberStatusDisplayImg
            LogUtil.d("imageUrl : $imageUrl")
            // Picasso loads asynchronously. The callback can run after the view is destroyed,
            // which is why onSuccess first checks view for null.
            Picasso.with(appContext)
                    .load(imageUrl)
                    .into(requireView().findViewById<ImageView>(R.id.memberStatusView), object : Callback {
                        override fun onSuccess() {
                            if (view == null) {
                                return
                            }
                            // Only an empty id stops here. A null id makes the check false, so
                            // analytics and the read update still run.
                            if (memberStatusDisplay.memberStatusDisplayId?.isEmpty() == true) {
                                // 会員ステータス表示IDがない場合GAは送信しない
                                return
                            }
                            // 画像取得成功時、GA送信
                            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName,
                                    GaFbConstants.Action.DETAIL_MEMBER_STATUS.actionName, memberStatusDisplay.memberStatusDisplayId)
                            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.HOME.screenName)
                            sendReproUserProfileSmaPreMemberStatus(buFlag ?: "")
                            // 未読OFF
                            val dbMgr = DbManager(appContext)
                            val memberStatusDao = MemberStatusDao(dbMgr)
                            memberStatusDao.updateTableIsReaded()
                        }

                        // A failed load leaves the area's visibility and any earlier image as they
                        // were.
                        override fun onError() {
                        }
                    })
        }
    }

    /**
     * Reproへのユーザープロファイル送信.
     *
     * @param buFlg  BUフラグ
     */
    override fun sendReproUserProfileSmaPreMemberStatus(buFlg: String) {
        ReproUtil.sendUserProfile(ReproUserProfileName.SMA_PRE_MEMBER_STATUS, buFlg)
    }

    /**
     * コード決済画面を開く.
     *
     * @param info 決済情報
     * @param debugSantarouFlg デバッグ用フラグ
     * @param paymentType 決済業態
     */
    override fun startQrSettlementActivity(info: QrSettlementInfo?, debugSantarouFlg: Boolean, paymentType: QrCodeDefinitionConstants.PaymentType) {
        LogUtil.d("startQrSettlementActivity()")

        // Null info does nothing. debugQrSettlementInfo replaces the info only when
        // WalletCommon.isK1() and the debug flag are both true.
        if (null != info) {
            val debugInfo = if (WalletCommon.isK1() && debugSantarouFlg) debugQrSettlementInfo(info) else info
            if (isAdded) {
                // Turning reloadable off blocks pull-to-refresh and the toolbar reload until
                // onResume sets it back to true.
                reloadable = false
                val intent = Intent(appContext, QrSettlementActivity::class.java)
                intent.putExtra("QrSettlementInfo", debugInfo)
                intent.putExtra("PaymentType", paymentType)
                // 1005 equals REQUEST_CODE_CREDIT_LOCK. The settlement result is handled by that
                // branch of activityResult, which clears the payment cache and then opens a
                // browser callback or the home tab.
                startActivityForResult(intent, 1005)
            }
        }
    }

    /**
     * 表示中のQRタブを取得する.
     * 
     * @return QRタブ
     */
    override fun getCurrent(): QrViewPagerAdapter.QrViewPageIndex? {
        // Returns null when the pager is missing or its current item matches neither page index.
        val viewPager = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
        viewPager?.let {
            return when(viewPager.currentItem) {
                QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index -> QrViewPagerAdapter.QrViewPageIndex.QR_CODE
                QrViewPagerAdapter.QrViewPageIndex.QR_READ.index -> QrViewPagerAdapter.QrViewPageIndex.QR_READ
                else -> null
            }
        }
        return null
    }

    /**
     * 各種状態におけるエラー画面の表示処理.
     *
     * @param errorState エラー状態
     */
    override fun showError(errorState: Int) {
        LogUtil.d("showError() errorState=$errorState")
        // 明るさ制御
        brightState(false)

        // Any nonzero state shows the overlay in place of the code area. State 0 reverses this.
        if (errorState != 0) {
            val qrError = requireView().findViewById<ConstraintLayout>(R.id.qrError)
            qrError?.visibility = View.VISIBLE
            val codeArea = requireView().findViewById<LinearLayout>(R.id.codeArea)
            codeArea?.visibility = View.GONE
        } else {
            val qrError = requireView().findViewById<ConstraintLayout>(R.id.qrError)
            qrError?.visibility = View.GONE
            val codeArea = requireView().findViewById<LinearLayout>(R.id.codeArea)
            codeArea?.visibility = View.VISIBLE
        }

        // エラー状態が0と6以外の場合は会員ステータス表示をクリアする
        if (errorState != QrCodeDefinitionConstants.ERROR_BARCODE_EXPIRED && errorState != 0) {
            updateMemberStatus(null, null)
        }
        // クーポン枠の非表示化
        hideCouponArea()

        // エラーボタンの色設定
        val errorBtn = requireView().findViewById<Button>(R.id.errorBtn)
        errorBtn?.setTextColor(WalletUtil.getColor(appContext, R.color.white))
        errorBtn?.setBackgroundResource(R.drawable.qr_error_orange_button_click)

        // オートチャージ枠の初期化
        initAutoChargeArea()
        // State 0 only shows the tabs again. A nonzero code not listed below keeps the overlay
        // with whatever text and button it already had.
        when (errorState) {
            0 -> {
                // タブレイアウト表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.visibility = View.VISIBLE
            }
            QrCodeDefinitionConstants.ERROR_QR_PUBLIC -> {
                // エラーメッセージの表示
                val error = requireView().findViewById<TextView>(R.id.errorTxt)
                if (error != null) {
                    error.text = getText(R.string.qr_error_public)
                }
                // エラーボタンの非表示化
                errorBtn?.visibility = View.GONE

                // Each error branch except ERROR_BARCODE_EXPIRED drops the connection for the QR
                // screen through disconnectWafers, and most of them also discard pending scheme
                // input.
                resetScheme()
                disconnectWafers()

                // GA dispatch COMMON_ERROR
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMMON_ERROR.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                // The public error always hides the banner area. The other error branches restore
                // it from doesCouponBannerExist.
                hideCouponBannerArea()
            }
            QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_NO_HOLD -> {
                // オープンユーザー・UQユーザーの場合は規約未同意エラーを表示する
                if (qrPresenter.isOpenUser() || qrPresenter.isUqUser()) {
                    // This calls back into showError, which repeats the shared steps at the top
                    // and then shows the not-agreed state.
                    showError(QrCodeDefinitionConstants.ERROR_QR_NOT_AGREEMENT)
                } else {
                    // プリペイドカード無しエラー
                    // 保有状態のお知らせ文言
                    val error = requireView().findViewById<TextView>(R.id.errorTxt)
                    if (error != null) {
                        error.text = getText(R.string.qr_error_no_hold)
                    }
                    // エラーボタン文言
                    if (errorBtn != null) {
                        errorBtn.text = getText(R.string.qr_error_no_hold_btn_title)
                    }
                    // エラーボタンの表示化
                    if (errorBtn != null) {
                        errorBtn.visibility = View.VISIBLE
                    }
                    // エラーボタン押下処理
                    if (errorBtn != null) {
                        errorBtn.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                if (CoreSupport.isFastDoubleClick()) {
                                    return
                                }
                                // GA sendEvent QR_NO_HOLD_PREPAID
                                WalletLogger.sendGaCxaCategoryActionLog(
                                        GaFbConstants.Category.QR_CLICK.categoryName,
                                        GaFbConstants.Action.QR_NO_HOLD_PREPAID.actionName)

                                forwardWebView(getString(R.string.au_pay_prepaid_no_hold_url))
                            }
                        })
                    }

                    // 支払い情報キャッシュのクリア
                    PaymentInfoCacheHelper.clear()

                    resetScheme()
                    disconnectWafers()
                    // GA dispatch QR_PREPAID_STATUS_NOT_HAVE
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_NOT_HAVE.screenName)

                    // タブレイアウト非表示
                    val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                    qrTabLayout?.gone()

                    toggleCouponBannerArea(doesCouponBannerExist)
                }
            }
            QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_APPLY_OR_FIRST_LOCK -> {
                // 申込み中
                // エラーアナウンス変更
                val error = requireView().findViewById<TextView>(R.id.errorTxt)
                if (error != null) {
                    error.text = getText(R.string.qr_error_apply_or_first_lock)
                }

                // エラーボタンアナウンス変更
                if (errorBtn != null) {
                    errorBtn.text = getText(R.string.qr_error_apply_or_first_lock_btn_title)
                }

                // エラーボタンの表示化
                errorBtn?.visibility = View.VISIBLE

                // エラーボタン押下時の挙動
                if (errorBtn != null) {
                    errorBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (CoreSupport.isFastDoubleClick()) {
                                return
                            }
                            WalletLogger.sendGaCxaCategoryActionLog(
                                    GaFbConstants.Category.QR_CLICK.categoryName,
                                    GaFbConstants.Action.QR_APPLY_OR_FIRST_LOCK_PREPAID.actionName)
                            forwardWebView(getString(R.string.au_pay_prepaid_apply_or_first_lock_url))
                        }
                    })
                }

                // 支払い情報キャッシュのクリア
                PaymentInfoCacheHelper.clear()

                resetScheme()
                disconnectWafers()
                // GA dispatch QR_PREPAID_STATUS_APPLYING
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_APPLYING.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
            QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_LOCK -> {
                // ロック状態
                // エラーアナウンス変更
                val error = requireView().findViewById<TextView>(R.id.errorTxt)
                if (error != null) {
                    error.text = getText(R.string.qr_error_lock)
                }
                // エラーボタンアナウンス変更
                if (errorBtn != null) {
                    errorBtn.text = getText(R.string.qr_error_lock_btn_title)
                }
                // エラーボタンの表示化
                errorBtn?.visibility = View.VISIBLE

                // エラーボタン押下時の挙動
                if (errorBtn != null) {
                    errorBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (CoreSupport.isFastDoubleClick()) {
                                return
                            }
                            // GA sendEvent LOCK_PREPAID
                            WalletLogger.sendGaCxaCategoryActionLog(
                                    GaFbConstants.Category.QR_CLICK.categoryName,
                                    GaFbConstants.Action.QR_LOCK_PREPAID.actionName)
                            forwardWebView(getString(R.string.au_pay_prepaid_lock_url))
                        }
                    })
                }

                // 支払い情報キャッシュのクリア
                PaymentInfoCacheHelper.clear()

                resetScheme()
                disconnectWafers()

                // GA dispatch QR_PREPAID_STATUS_PAUSE
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_PAUSE.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
            QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_CORPORATE_USER -> {
                // 法人ユーザー
                // 非対応お知らせ文言
                val errorTxt = requireView().findViewById<TextView>(R.id.errorTxt)
                if (errorTxt != null) {
                    errorTxt.text = getText(R.string.qr_error_corporate_user)
                }
                // エラーボタン非表示化
                errorBtn?.visibility = View.GONE

                // 支払い情報キャッシュのクリア
                PaymentInfoCacheHelper.clear()

                resetScheme()
                disconnectWafers()

                // GA dispatch QR_PREPAID_STATUS_CORPORATION
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_CORPORATION.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
            QrCodeDefinitionConstants.ERROR_BARCODE_EXPIRED -> {
                // 利用不可のお知らせ枠の非表示化
                hideError()

                // クーポン枠の非表示化
                hideCouponArea()

                disconnectWafers()
                // エラー表示
                qrCodeFragment.showQrCodeError(QrCodeDefinitionConstants.ERROR_BARCODE_EXPIRED)
            }
            QrCodeDefinitionConstants.ERROR_QR_NOT_AGREEMENT -> {
                // 規約未同意エラー
                val campaignId = AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance())
                LogUtil.d("campaignId: $campaignId")
                // With a campaign id stored, the member status area is refreshed even though the
                // error overlay is shown.
                if (campaignId.isNotEmpty()) {
                    // キャンペーンIDが設定されている場合、会員ステータス表示を更新
                    qrPresenter.callShowMemberStatusArea()
                }

                // 未同意お知らせ文言
                val errorTxt = requireView().findViewById<TextView>(R.id.errorTxt)
                errorTxt.text = getText(R.string.qr_error_not_agreement_message)

                // 未同意エラーボタン文言
                errorBtn?.text = getText(R.string.qr_error_not_agreement_btn_title)

                // エラーボタン表示
                errorBtn?.visibility = View.VISIBLE

                // エラーボタン押下処理
                errorBtn?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // GA sendEvent NOT_AGREEMENT
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.QR_CLICK.categoryName,
                                GaFbConstants.Action.QR_NOT_AGREEMENT.actionName
                        )
                        // 再申込み処理開始
                        updateProgressVisibility(true)
                        // The press shows the progress overlay and asks
                        // QrAgreementProcessPresenter to retry. The outcome arrives through the
                        // callback registered in checkAgreementStatus.
                        QrAgreementProcessPresenter.retryRequestPpmAgreementState(appContext, qrPresenter.isOpenUser() || qrPresenter.isUqUser())
                    }
                })

                resetScheme()
                disconnectWafers()

                // GA dispatch QR_NOT_AGREEMENT_ERROR
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_NOT_AGREEMENT_ERROR.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
            QrCodeDefinitionConstants.ERROR_QR_AGREEMENT -> {
                // 規約未同意エラー(再規約同意用)
                // 未同意お知らせ文言
                val errorTxt = requireView().findViewById<TextView>(R.id.errorTxt)
                // Unlike ERROR_QR_NOT_AGREEMENT, this branch keeps schemeUrl and couponDetailUrl
                // and does not refresh the member status.
                errorTxt.text = getText(R.string.qr_error_agreement_message)

                // 未同意エラーボタン文言
                errorBtn?.text = getText(R.string.qr_error_not_agreement_btn_title)

                // エラーボタン表示
                errorBtn?.visibility = View.VISIBLE

                // エラーボタン押下処理
                errorBtn?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // GA sendEvent ERROR_AGREEMENT
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.QR_CLICK.categoryName,
                                GaFbConstants.Action.QR_ERROR_AGREEMENT.actionName
                        )
                        // 再申込み処理開始
                        updateProgressVisibility(true)
                        QrAgreementProcessPresenter.retryRequestPpmAgreementState(appContext, qrPresenter.isOpenUser() || qrPresenter.isUqUser())
                    }
                })

                disconnectWafers()

                // GA dispatch QR_AGREEMENT_ERROR
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_AGREEMENT_ERROR.screenName)

                // タブレイアウト非表示
                val qrTabLayout = requireView().findViewById<TabLayout>(R.id.qrTabLayout)
                qrTabLayout?.gone()

                toggleCouponBannerArea(doesCouponBannerExist)
            }
        }
    }

    override fun startQrReadCamera(): Boolean {
        LogUtil.d("startQrReadCamera()")
        // Hides the error overlay first. The boolean result comes straight from the read page.
        hideError()
        return qrReadFragment.startQrReadCamera()
    }

    override fun addScrollArea() {
        addEmptyAreaHeight()
    }

    override fun showValidityPeriodBarcode(validityPeriod: String) {
        qrCodeFragment.updateTimerText(validityPeriod)
    }

    /**
     * クーポンエリアを非表示にする
     */
    override fun hideCouponArea() {
        LogUtil.d("hideCouponArea()")
        // The lookup is nullable, so layouts without couponArea are skipped.
        requireView().findViewById<LinearLayout?>(R.id.couponArea)?.visibility = View.GONE
    }

    /**
     * クーポンバナーエリア(クーポン詳細URLがある場合)を非表示にする
     */
    override fun hideCouponBannerArea() {
        LogUtil.d("hideCouponBannerArea()")
        requireView().findViewById<LinearLayout?>(R.id.couponBannerArea)?.visibility = View.GONE
    }

    /** クーポンバナー(クーポン詳細URLがある場合)の表示を切り替える
     * @param doesCouponBannerExist クーポンバナーが存在するか否か
     */
    override fun toggleCouponBannerArea(doesCouponBannerExist: Boolean) {
        LogUtil.d("toggleCouponBannerArea()")
        // クーポンエリア検索がenableの場合、couponBannerAreaを表示しない
        if (ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList("coupon_area_search_enbled") == true) {
            return
        }

        if (doesCouponBannerExist) {
            requireView().findViewById<LinearLayout?>(R.id.couponBannerArea)?.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout?>(R.id.couponBannerArea)?.visibility = View.GONE
        }
    }

    override fun doesCouponBannerExist(): Boolean {
        return doesCouponBannerExist
    }

    override fun showQrShortcut() {
        LogUtil.d("showQrShortcut()")
        // On a listed device model the shortcut button is hidden and no listener is set.
        if (isQrShortcutWhiteList()) {
            requireView().findViewById<LinearLayout?>(R.id.qrShortCutButton)?.gone()
        } else {
            requireView().findViewById<LinearLayout?>(R.id.qrShortCutButton)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!CoreSupport.isFastDoubleClick()) {
                            // The attachment is checked at click time, because the listener can
                            // outlive the fragment's attachment.
                            if (isAdded) {
                                QrShortCutHelper.createShortCut(
                                    appContext, ShortCutType.QR_PAY
                                )
                            }
                        }
                    }
                })
            requireView().findViewById<LinearLayout?>(R.id.qrShortCutButton)?.visible()
        }
    }

    /**
     * クーポンエリア検索の表示切り替え
     * */
    override fun showCouponAreaSearch() {
        LogUtil.d("changeCouponAreaSearch()")
        // whiteリストにある場合、クーポンエリア検索を表示する
        if (ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList("coupon_area_search_enbled") == true) {
            // couponAreaSearchを表示
            requireView().findViewById<LinearLayout>(R.id.couponAreaSearch).visible()
            // couponBannerAreaを非表示
            hideCouponBannerArea()
        } else {
            // couponAreaSearchを非表示
            requireView().findViewById<LinearLayout>(R.id.couponAreaSearch).gone()
            // couponBannerAreaを表示
            requireView().findViewById<LinearLayout>(R.id.couponBannerArea).visible()
        }
    }

    private fun createQrPageChangeListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                LogUtil.d("createQrPageChangeListener() onPageSelected : $position")
                // Scrolls to the top first. qrScrollTo does so only when the code page is current.
                qrScrollTo()
                when (getCurrent()) {
                    QrViewPagerAdapter.QrViewPageIndex.QR_CODE -> {
                        // A cached pay code that barCodeTimerCheck reports as reusable is shown
                        // again without a new request. While a scheme is pending, nothing is drawn
                        // here and start() handles it.
                        if (PaymentInfoCacheHelper.getPayCodeInfo() != null
                            && !barCodeTimerCheck()
                        ) {
                            if (schemeUrl.isEmpty()) {
                                qrPresenter.showQr(true)
                            }
                            return
                        } else {
                            // Otherwise the code page gets a single update that refreshes member
                            // status ("1") but not the campaign banner ("0").
                            childTabUpdate(
                                ChildUpdateState.SINGLE_UPDATE,
                                "1",
                                "0"
                            )
                            WalletLogger.sendGaCxaDispLog(Screen.QR_CODE_PAY_TAB.screenName)
                            WalletLogger.sendGaCxaCategoryActionLog(
                                Category.QR_CLICK.categoryName,
                                Action.QR_CODE_PAY_TAB.actionName
                            )
                        }
                    }

                    // No page matched, so nothing happens.
                    null -> {
                    }

                    else -> {
                        // The read page stops the barcode period timer before starting the camera,
                        // so the code page's timer does not keep running in the background.
                        qrPresenter.stopBarcodePeriodTimer()
                        qrReadFragment.startQrReadCamera()
                        WalletLogger.sendGaCxaDispLog(Screen.QR_READ_TAB.screenName)
                        FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_TAB.screenName)
                        WalletLogger.sendGaCxaCategoryActionLog(
                            Category.QR_CLICK.categoryName, Action.QR_READ_TAB.actionName
                        )
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
    }

    override fun autoScroll() {
        qrScrollTo()
    }

    private fun maskBalance() {
        // Hides the drawn digits without removing them, so notMaskBalance can show them again.
        requireView().findViewById<LinearLayout?>(R.id.prepaidBalance)?.visibility = View.GONE
        requireView().findViewById<TextView?>(R.id.prepaidBalanceNoAmount)
            ?.let { prepaidBalanceNoAmount ->
                prepaidBalanceNoAmount.visibility = View.VISIBLE
                prepaidBalanceNoAmount.text = "---"
                prepaidBalanceNoAmount.typeface(FontType.AVENIR_LIGHT)
            }
    }

    private fun notMaskBalance() {
        // When no digits were ever drawn there is nothing to reveal, and "---" stays.
        if (!isRepresentingDigits()) {
            return
        }
        requireView().findViewById<LinearLayout?>(R.id.prepaidBalance)?.visibility = View.VISIBLE
        requireView().findViewById<TextView?>(R.id.prepaidBalanceNoAmount)?.visibility = View.GONE
    }

    fun setSchemeUrl(scheme: String?) {
        LogUtil.d("setSchemeUrl scheme_$scheme")
        // A null scheme is ignored and the previous value is kept. When the scheme has a coupon
        // id, the cached pay code is dropped so that start() fetches a new code with the coupon
        // applied.
        if (scheme != null) {
            schemeUrl = scheme
            val couponID = getCouponID(schemeUrl)
            if (!couponID.isNullOrEmpty()) {
                LogUtil.d("setSchemeUrl is coupon scheme")
                PaymentInfoCacheHelper.clearPayCode()
            }
        }
    }

    fun disconnectWafers() {
        // Does nothing when the host activity is not WalletMainActivity.
        LogUtil.d("disconnectWafers()")
        (activity as? WalletMainActivity)?.wafersDisconnect(WafersWebSocketHelper.RequestedScreen.QR)
    }

    fun qrReadRetryClear() {
        LogUtil.d("qrReadRetryClear()")
        // Delegates to the read page field, which onAttach must already have set.
        qrReadFragment.retryInfoClear()
    }

    private fun start() {
        LogUtil.d("start()")
        // A read-page retry or a pending error dialog takes priority. In that case schemeUrl is
        // left for a later start().
        if (comeBackReadFragment()) {
            return
        }
        LogUtil.d("schemeUrl $schemeUrl")
        // For input "prefix?url=X", couponDetailUrl becomes "X". Without "?url=", any earlier
        // couponDetailUrl stays. In both cases schemeUrl is emptied, so no coupon id is taken from
        // it below.
        if (schemeUrl.startsWith(SchemeType.PAY_COUPON2.schemeUrl)) {
            val urlKey = "?url="
            val urlKeyIndex = schemeUrl.indexOf(urlKey)
            if (urlKeyIndex != -1) {
                couponDetailUrl = schemeUrl.substring(urlKeyIndex + urlKey.length)
            }
            schemeUrl = ""
        }
        LogUtil.d("couponDetailUrl $couponDetailUrl")
        // The scheme is cached for the payment flow, and a payment cache holding a coupon is
        // cleared first.
        if (schemeUrl.startsWith(SchemeType.PAYMENT_SERVICE_MINI.schemeUrl)) {
            SchemePaymentInfoCacheHelper.set(schemeUrl, SchemePaymentInfoCacheHelper.ReadPaymentRoot.SCHEME)
            if(!PaymentInfoCacheHelper.getCoupon()?.cid.isNullOrEmpty()){//クーポンのcidがある場合、決済情報のキャッシュをクリアする
                PaymentInfoCacheHelper.clear()
            }
            schemeUrl = ""
        }
        when (getCurrent()) {
            QrViewPagerAdapter.QrViewPageIndex.QR_CODE -> {
                // A cached code that can be reused goes straight to updateQr. qrPresenter.onResume
                // and the ALL_UPDATE below are skipped.
                if (!barCodeTimerCheck()) {
                    updateQr()
                    return
                }
            }

            else -> {}
        }
        qrPresenter.onResume()
        // Only a scheme that neither branch above consumed can still supply an id. A new id is
        // stored and isShowCouponSetDialog is reset, so its conditions pop-up can appear.
        val couponID = getCouponID(schemeUrl)
        if (!couponID.isNullOrEmpty()) {
            isShowCouponSetDialog = false
            PaymentInfoCacheHelper.setCouponId(couponID)
        }
        LogUtil.d("couponID : $couponID")

        schemeUrl = ""

        // Everything on the current page is refreshed. getCouponNumFlg decides whether the coupon
        // count is fetched again.
        childTabUpdate(ChildUpdateState.ALL_UPDATE)
    }

    override fun resetScheme() {
        LogUtil.d("resetScheme()")
        // Clears both pending scheme values together. The error branches call this so that no
        // stale scheme is acted on after an error.
        couponDetailUrl = ""
        schemeUrl = ""
    }

    override fun showSchemCoupon() {
        LogUtil.d("showSchemCoupon()")
        // An empty couponDetailUrl opens nothing. The reset runs either way.
        forwardWebViewForResult(couponDetailUrl, REQ_CODE_COUPON_WEBVIEW)
        resetScheme()
    }

    override fun showPontaCardButton(isPontaLinked: Boolean) {
        LogUtil.d("showPontaCardButton($isPontaLinked)")
        // The button area is shown in both cases. Only the click target differs: a virtual card
        // dialog when linked, a web page otherwise.
        requireView().findViewById<FrameLayout>(R.id.pontaCardButtonArea).visible()
        if (isPontaLinked) {
            requireView().findViewById<ImageButton>(R.id.pontaCardButton)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!CoreSupport.isFastDoubleClick()) {
                            WalletLogger.sendGaCxaCategoryActionLog(
                                Category.QR_CLICK.categoryName,
                                Action.QR_PONTA_LINKED_PONTA_CARD.actionName
                            )
                            // The dialog is added through the activity's fragment manager with
                            // commitAllowingStateLoss, so adding it after the state has been saved
                            // does not throw. A null activity means no dialog is added.
                            createPontaVirtualCardDialog().apply {
                                this@QrFragment.activity?.supportFragmentManager?.beginTransaction()?.add(
                                    this, "PontaVirtualCardDialog"
                                )?.commitAllowingStateLoss()
                            }
                        }
                    }
                })
        } else {
            requireView().findViewById<ImageButton>(R.id.pontaCardButton)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!CoreSupport.isFastDoubleClick()) {
                            WalletLogger.sendGaCxaCategoryActionLog(
                                Category.QR_CLICK.categoryName,
                                Action.QR_PONTA_NOT_LINKED_PONTA_CARD.actionName
                            )
                            WebViewBrowserTransHelper.moveWebView(
                                context, R.string.ponta_id_not_linked_url_for_qr_screen
                            )
                            WalletLogger.sendGaCxaDispLog(Screen.QR_PONTA_ID_LINKED.screenName)
                        }
                    }
                })
        }
    }

    override fun hidePontaCardButton() {
        requireView().findViewById<FrameLayout>(R.id.pontaCardButtonArea).gone()
    }

    override fun sendPontaVirtualCardGA(isPontaLinked: Boolean?) {
        // Nothing is logged for a null value or while the button area is not visible.
        if (isPontaLinked == null) {
            return
        }

        val pontaCardButtonArea = requireView().findViewById<FrameLayout>(R.id.pontaCardButtonArea)
        if (pontaCardButtonArea.visibility == View.VISIBLE) {
            if (isPontaLinked) {
                WalletLogger.sendGaCxaDispLog(Screen.QR_LINKED_PONTA_CARD.screenName)
            } else {
                WalletLogger.sendGaCxaDispLog(Screen.QR_NOT_LINKED_PONTA_CARD.screenName)
            }
        }
    }

    override fun showPontaInteraction() {
        // The flag is read and then reset to false on every call, so the event is sent at most
        // once for each time the flag is set.
        val finishFlag =
            PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "key_ponta_link_finish_flag", false)
        LogUtil.d("KEY_PONTA_LINK_FINISH_FLAG should $finishFlag")
        if (finishFlag) {
            LogUtil.d("SCREEN_VIEW_PONTA_INTERACTION_QR")
            ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_PONTA_INTERACTION_QR)
        }
        PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "key_ponta_link_finish_flag", false)
    }

    /**
     * キャンペーンクーポンダイアログの表示開始
     */
    override fun startShowCampaignCouponDialog() {
        LogUtil.d("startShowCampaignCouponDialog")
        if (!isAdded) {
            return
        }
        // Nothing happens without a stored campaign id.
        val campaignId = AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance())
        LogUtil.d("campaignId: $campaignId")
        if (campaignId.isEmpty()) {
            return
        }
        // クーポン付与情報を取得する
        val couponGive =
            CouponGiveDao(DbManager(WalletApplication.getInstance())).getCouponGive()
        LogUtil.d("couponGiveEntity: $couponGive")
        // No record or no result code means nothing is shown, and the campaign id is kept.
        if (couponGive?.resultCd == null) {
            return
        }
        // キャンペーンクーポンダイアログの表示
        showCampaignCouponDialog(couponGive, campaignId)

        // couponListButtonBadgeFlagの設定
        when (couponGive.resultCd) {
            // A granted coupon turns the list badge on and saves the flag that updateCouponsInfo
            // and updateCouponBanner read.
            CouponGiveResultCdType.SUCCES.type -> {
                requireView().findViewById<LinearLayout>(R.id.couponListBadge)?.visible()
                PrefUtil.putSpValBoolean(
                    WalletApplication.getInstance(), "qrCouponListButtonBadgeFlag", true
                )
            }
            // ERROR does not clear the id here. The id is still cleared if
            // showCampaignCouponDialog actually displayed the dialog.
            CouponGiveResultCdType.ERROR.type -> {
            }
            else -> { // 有効キャンペーンIDをクリアする
                // Any other result code clears the campaign id, so the dialog flow does not run
                // again.
                AuPayCampaignHelper.updateCampaignId(
                    WalletApplication.getInstance(), ""
                )
            }
        }

    }

    /**
     * クーポンバナーを更新
     * @param imageName イメージの名称
     * @param url クーポン詳細URL
     */
    override fun updateCouponGiveBanner(imageName: String?, url: String?) {
        LogUtil.d("updateCouponGiveBanner")
        val iconBaseUrl = GlobalConfig.getWebServiceUrl(
            "memberStatus"
        )
        // The image goes into memberStatusView, the same view that updateMemberStatus fills. A
        // null imageName is appended as the text null.
        val imageUrl = iconBaseUrl + imageName
        LogUtil.d("imageUrl : $imageUrl")
        Picasso.with(appContext).load(imageUrl)
            .into(
                requireView().findViewById<ImageView>(R.id.memberStatusView),
                object : Callback {
                    override fun onSuccess() {
                        // doesCouponBannerExist follows the load result: true with a click
                        // listener that opens the URL for a result, false on failure.
                        doesCouponBannerExist = true
                        // バナータップでクーポン詳細を表示する
                        view?.findViewById<ImageView?>(R.id.memberStatusView)?.setOnClickListener {
                            if (!CoreSupport.isFastDoubleClick()) {
                                forwardWebViewForResult(url, REQ_CODE_COUPON_WEBVIEW)
                            }
                        }
                    }

                    override fun onError() {
                        doesCouponBannerExist = false
                    }
                }
            )
    }

    // クーポン設定後下部クーポン情報表示部分押下ボタン
    private fun setCouponButtonListener(coupons: Coupons? = null, buContract: BuContract? = null) {
        // onViewCreated calls this with the null defaults and updateCouponsInfo calls it with real
        // values. The only effect of the values is which analytics action is sent.
        val couponButton: ImageButton? = requireView().findViewById<ImageButton>(R.id.couponAreaSearchButton)
        couponButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }

                if (coupons != null && buContract != null) {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_COUPON_OTHER_SELECT.actionName)
                } else {
                    WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_COUPON_SEARCH.actionName)
                }

                val url = getString(R.string.au_pay_coupon_list_url)

                // クーポンリスト画面へ
                forwardWebViewForResult(url, REQ_CODE_COUPON_WEBVIEW)
                // Both screen logs are sent after the web view has been started.
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.COUPON_LIST.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.COUPON_LIST.screenName)
            }
        })
    }

    private fun setMyCouponListener() {
        // 持っているクーポン押下時の処理
        requireView().findViewById<LinearLayout>(R.id.myCouponArea).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }

                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_SEND_MY_COUPON_BANNER.actionName)
                // マイクーポン一覧をWebViewで表示
                forwardWebView(getString(R.string.au_pay_coupon_banner_my_coupons_url))
            }
        })
    }

    private fun updateNotCouponsInfo(msg: String): Boolean {
        LogUtil.d("updateNotCouponsInfo()")
        // Returns false when detached, and the caller passes that on as its own result.
        if (!isAdded) {
            return false
        }

        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_CHOICE_YET.screenName)

        // Resetting this flag lets the conditions pop-up appear again for the next coupon that is
        // set.
        isShowCouponSetDialog = false

        // タッチ処理無効化
        requireView().findViewById<LinearLayout>(R.id.couponTextArea).setOnClickListener(null)

        if (msg.isEmpty()) { // msg空のときダイアログを出さない
            // 利用クーポンを表示しない
            requireView().findViewById<LinearLayout>(R.id.couponArea).gone()
            return true
        }

        // エラーアラートダイアログを表示
        // タップイベント
        val onClickListener = object: DialogInterface.OnClickListener {
            // OK clears the whole payment cache, coupon included, and asks for a single update
            // without member status or campaign banner.
            override fun onClick(dialog: DialogInterface, which: Int) {
                LogUtil.d("OK")

                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_DIALOG_COUPON_CONDITION_CHECK_OK.actionName)
                couponErrorDialog = null
                PaymentInfoCacheHelper.clear()
                childTabUpdate(ChildUpdateState.SINGLE_UPDATE, "0", "0")
            }
        }

        val builder = AlertDialog.Builder(appContext)
        builder.setMessage(msg)
        builder.setPositiveButton(getString(R.string.qr_coupon_set_after_pop_up_dialog_ok), onClickListener)
        builder.setCancelable(false)
        couponErrorDialog = builder.create()
        // While dialogs are not allowed, the dialog is dropped, but false is still returned.
        if (isDialogShow) {
            couponErrorDialog?.show()
        } else {
            couponErrorDialog = null
        }
        return false
    }

    private fun updateSetCouponsInfo(coupons: Coupons): Boolean {
        // 設定済みクーポンを表示
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_CHOICE_COMPLETE.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_CHOICE_COMPLETE.screenName)
        // The coupon area is shown with the check icon, the underlined name and the cancel button.
        requireView().findViewById<LinearLayout>(R.id.couponArea).visible()
        // クーポン設定済みアイコンをON
        requireView().findViewById<ImageView>(R.id.couponSetIcon)
            .setImageResource(R.drawable.qr_coupon_check)

        requireView().findViewById<TextView>(R.id.couponText).text = coupons.cname

        requireView().findViewById<TextView>(R.id.couponText).paint.isUnderlineText = true // 下線表示

        // 常時表示
        requireView().findViewById<ImageView>(R.id.couponCancel).visible()
        requireView().findViewById<LinearLayout>(R.id.couponTextArea).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                LogUtil.d("couponTextArea.setOnClick()")
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }
                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_COUPON_SELECT.actionName)
                val coupon = PaymentInfoCacheHelper.getCoupon()
                // WebViewでクーポン詳細を表示
                val cid: String = coupon?.cid ?: ""
                val url = getString(R.string.au_pay_coupon_detail_url) + cid

                // 画面遷移
                forwardWebViewForResult(url, REQ_CODE_COUPON_WEBVIEW)
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.COUPON_MORE_DETAIL.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.COUPON_MORE_DETAIL.screenName)
            }
        })

        // クーポン設定解除ボタン
        requireView().findViewById<ImageView>(R.id.couponCancel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                LogUtil.d("couponCancel.setOnClick()")

                if (CoreSupport.isFastDoubleClick()) {
                    return
                }

                WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_COUPON_CLOSE.actionName)
                // Clears the coupon and then hides the area. clearCoupon's single update then
                // redraws the page without a coupon.
                clearCoupon()
                hideCouponArea()
            }
        })

        // Called last. The pop-up appears once per selection because isShowCouponSetDialog stays
        // true after OK.
        showCouponSetPopUp(coupons)
        return true
    }

    private fun getCouponErrorDialogMessage(coupons: Coupons?, buContract: BuContract?): String {
        LogUtil.d("getCouponErrorDialogMessage()")
        // The empty string means that no error dialog is needed, and updateCouponsInfo relies on
        // this.
        var couponErrorMessage = ""

        // クーポン未選択時は空文字を返す
        if (PaymentInfoCacheHelper.getCoupon()?.cid.isNullOrEmpty() ) {
            return ""
        }

        if (coupons != null && buContract != null) {
            when (coupons.status) {
                QrCouponStatus.USAGE_EXPIRED.state -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_EXPIRED.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_EXPIRED.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_expired)
                } // 利用期限切れ
                QrCouponStatus.USED.state -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_ALREADY_USED.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_ALREADY_USED.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_used)
                } // 利用済み
                QrCouponStatus.LIMIT_EXCEEDED.state -> {
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_UPPER_LIMIT_OVER.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_UPPER_LIMIT_OVER.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_full)
                } // 上限超過
                QrCouponStatus.ENABLE.state -> {
                    // Only the listed mismatches produce a message. For example, a SMAPSU target
                    // with buFlg SMAPSU, or a target value not listed here, leaves the message
                    // empty, so the coupon is shown as set.
                    if (coupons.targetUser == QrCouponTargetUser.SMAPSU.state && !(buContract.buFlg == QrBuContractBuFlg.SMAPSU.state)) {
                        // au PAY ログインエラーダイアログ表示（SMAPSU）SMAPASS会員ではない場合
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_SMAPASS_ERROR.screenName)
                        couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_smapass)
                    } else if (coupons.targetUser == QrCouponTargetUser.SMAPRE.state && !(buContract.buFlg == QrBuContractBuFlg.SMAPRE.state)) {
                        // au PAY ログインエラーダイアログ表示（SMAPRE）SMAPRE会員ではない場合
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_SMAPRE_ERROR.screenName)
                        couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_smapre)
                    } else if (coupons.targetUser == QrCouponTargetUser.SMAPSU_OR_SMAPRE.state &&
                                (buContract.buFlg == QrBuContractBuFlg.NO_MEMBER.state ||
                                    buContract.buFlg == QrBuContractBuFlg.WITH_DRAWAL.state)) {
                        // au PAY ログインエラーダイアログ表示（SMAPSUorSMAPRE）未加入orPASS解約済
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_SMAPASS_SMAPRE_ERROR.screenName)
                        couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_pre_pass)

                    }

                }
                // Any other status, and missing coupons or contract data, fall back to the same
                // common message.
                QrCouponStatus.NOT_YET_AVAILABLE.state -> {
                    // au PAY ログインエラーダイアログ表示（共通）
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
                } // 利用期限前
                else -> {
                    // クーポン設定ができなかった場合の共通文言を出す
                    // au PAY ログインエラーダイアログ表示（共通）
                    WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
                    couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
                }
            }
        } else {
            // クーポン設定ができなかった場合の共通文言を出す
            // au PAY ログインエラーダイアログ表示（共通）
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_COUPON_SMAPRE_ACQUISITION_ERROR.screenName)
            couponErrorMessage = getString(R.string.coupon_set_error_dialog_message_coupon_set)
        }

        return couponErrorMessage
    }

    private fun comeBackReadFragment(): Boolean {
        LogUtil.d("comeBackReadFragment()")
        // ２回目以降のQR読み取り画面の場合の再読み取り処理
        val qrViewPagerAdapter = qrViewPagerAdapter
        // Only applies when the read page is current. On the code page this always returns false.
        if (qrViewPagerAdapter != null && getCurrent() == QrViewPageIndex.QR_READ) {
            val viewPager = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
            if (viewPager != null) {
                val fragment = qrViewPagerAdapter.findFragmentByPosition(
                    viewPager,
                    QrViewPageIndex.QR_READ.index
                ) as QrReadFragment
                // A retry is checked before the error dialog. Either one makes start() return
                // early.
                if (fragment.isRetry()) {
                    childTabUpdate(ChildUpdateState.RETRY)
                    return true
                }
                if (fragment.isShowDialog()) { // エラーダイアログ表示
                    fragment.showQrReadDialog()
                    return true
                }
            }
        }
        return false
    }

    private fun brightState(brightflg: Boolean) {
        LogUtil.d("brightState()")
        val qrViewPagerAdapter = qrViewPagerAdapter
        if (qrViewPagerAdapter != null) {
            val viewPageer = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
            if (viewPageer != null) {
                // The code page is fetched even when the read page is current, so its brightness
                // is reset in both cases.
                val fragment = qrViewPagerAdapter.findFragmentByPosition(
                    viewPageer,
                    QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index
                ) as QrCodeFragment
                fragment.brightState(brightflg) // 輝度を変更
            }
        }
    }

    /**
     * クーポンの設定を解除しクーポン関連情報を初期化後、UI更新
     */
    private fun clearCoupon() {
        LogUtil.d("clearCoupon()")

        // 共有情報クーポン情報とクーポン表示フラグをクリア
        PaymentInfoCacheHelper.clear()
        isShowCouponSetDialog = false

        // Fragment更新
        childTabUpdate(ChildUpdateState.SINGLE_UPDATE, "0", "0")
    }

    fun forwardWebView(url: String?) {
        LogUtil.d("forwardWebView()")
        // A null or empty URL is ignored. FLAG_ACTIVITY_NEW_TASK is added and no result is
        // expected.
        if (url.isNullOrEmpty()) return
        val intent = WalletUtil.getIntentForWebView(appContext, url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
        startActivity(intent)
    }

    private fun forwardWebViewForResult(url: String?, code: Int) {
        LogUtil.d("forwardWebViewForResult()")
        // A null or empty URL is ignored. The request code picks the branch of activityResult that
        // handles the return from this web view.
        if (url.isNullOrEmpty()) return
        val intent = WalletUtil.getIntentForWebView(appContext, url)

        intent.putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
        startActivityForResult(intent, code)
    }

    fun updateQr() {
        LogUtil.d("updateQr()")
        // QR通知文言表示
        // QR通知回数未満＆QR通知未表示の場合のみ、通知文言を表示させる。QR更新時に毎回実行する。
        if (QrPreferences.getQrSettingStatus(appContext).equals("1")) {
            // QR通知スイッチ「表示」の場合
            if (!QrPreferences.isQrNoticeShownFlag(appContext)) {
                // QR表示フラグ未設定の場合(=QR通知回数未満の場合)
                val qrNoticeLayout = requireView().findViewById<LinearLayout>(R.id.qrNotice)
                // The notice is shown only while the setting status is "1" and the notice flag in
                // QrPreferences is not set. In every other case it is hidden.
                qrNoticeLayout?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                // QR表示フラグがフラグがONの場合(=QR通知済みの場合)
                val qrNoticeLayout = requireView().findViewById<LinearLayout>(R.id.qrNotice)
                qrNoticeLayout?.let {
                    it.visibility = View.GONE
                }
            }
        } else {
            // QR通知スイッチ「非表示」の場合
            val qrNoticeLayout = requireView().findViewById<LinearLayout>(R.id.qrNotice)
            qrNoticeLayout?.let {
                it.visibility = View.GONE
            }
        }

        // Android 5.0以上でセキュリティロックがONの場合
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            && PrefUtil.getSpValBoolean(appContext, "security_lock_using_for_launch")
        ) {
            // Setting this flag makes showTutorialDialog skip tutorial two, since that dialog is
            // shown only while the flag is not "1". Below LOLLIPOP, neither this nor the dialog
            // applies.
            QrPreferences.putQrPasswordConfigPopUpFlag(
                appContext,
                "1"
            )
        }

        // When tutorial two is opened, showQr runs later from the dialog's onClose instead of
        // here.
        if (showTutorialDialog()) {
            // チュートリアル表示している場合
            return
        }

        showQr()
    }

    private fun dismissDialog() {
        LogUtil.d("dismissDialog()")

        // The tutorial dialog is dismissed only while this fragment is attached and the dialog is
        // resumed. Its reference is cleared in every case.
        qrTutorialTwoDialog?.let { dialog ->
            LogUtil.d("qrTutorialTwoDialog $isAdded ${dialog.isResumed}")
            if (this@QrFragment.isAdded && dialog.isResumed) {
                dialog.dismiss()
            }
        }
        qrTutorialTwoDialog = null

        // Each AlertDialog is dismissed only if it is showing, and every reference is set to null,
        // so later builders start from a clean state.
        couponSetPopUp?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        couponSetPopUp = null

        couponErrorDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        couponErrorDialog = null

        campaignCouponDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        campaignCouponDialog = null

    }

    private fun showTutorialThree(): Boolean {
        LogUtil.d("showTutorialThree()")
        LogUtil.d("showTutorialThree()=${QrPreferences.getQrSettingStatus(appContext)}")
        // A detached fragment, or a setting status of "1", means the tutorial is not needed and
        // the caller goes on.
        if (!this@QrFragment.isAdded) {
            return false
        }

        if (QrPreferences.getQrSettingStatus(appContext) == "1") {
            return false
        }

        // 利用申込案内チュートリアル画面
        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_TUTORIAL_3.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_TUTORIAL_3.screenName)
        QrPreferences.visitedQrNoticeShownFlag(appContext)
        // inflate with a root attaches the layout and returns that root, so thrView is the
        // tutorialThree container itself.
        val thrView = layoutInflater.inflate(
            R.layout.inflate_qr_tutorial_three,
            requireView().findViewById<LinearLayout>(R.id.tutorialThree)
        )
        thrView.findViewById<Button>(R.id.qrTutorialButtonWatchIntroduce).setOnClickListener {
            LogUtil.d("紹介を見る")
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // 利用申込案内チュートリアル画面
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_TUTORIAL_3_INTRO_AU_PAY.actionName
            )

            forwardWebView(getString(R.string.au_pay_use_url))
        }
        thrView.findViewById<Button>(R.id.qrTutorialButtonOnAuQr).setOnClickListener {
            LogUtil.d("利用をONにする")
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // 利用申込案内チュートリアル画面
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_TUTORIAL_3_USE_AU_PAY.actionName
            )

            // 利用をONにしてチュートリアルを外し、QR画面を表示する
            QrPreferences.putQrSettingStatus(appContext, "1")
            // Removing the container means later lookups of tutorialThree in onPause and reload
            // find nothing, and their safe calls are skipped.
            requireView().findViewById<RelativeLayout>(R.id.qrParent)
                .removeView(requireView().findViewById<LinearLayout>(R.id.tutorialThree))
            requireView().findViewById<LinearLayout>(R.id.qrScreen).visible()
            // Runs the agreement check again. The status is now "1", so it gets past the tutorial
            // gate.
            checkAgreementStatus()
        }

        // qrScreen stays hidden until the user turns usage on, or until onPause or reload swaps it
        // back.
        requireView().findViewById<LinearLayout>(R.id.qrScreen).gone()
        thrView.visible()
        return true
    }

    private fun showTutorialDialog(): Boolean {
        LogUtil.d("showTutorialDialog()")
        // Shown only when tutorial two has not been completed, the API level is LOLLIPOP or
        // higher, and the password pop-up flag is not "1".
        if (QrPreferences.getQrShowTutorialTwoFrag(appContext) != "1") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (QrPreferences.getQrPasswordConfigPopUpFlag(appContext) != "1") {
                    // The QR performance traces are cancelled, because the code is not shown until
                    // the dialog closes.
                    FirebasePerformanceHelper.cancelQrTraces()
                    qrTutorialTwoDialog = QrTutorialTwoDialog().apply {
                        callback = object : QrTutorialTwoDialog.DialogListener {
                            override fun onClose() {
                                this@QrFragment.qrTutorialTwoDialog = null
                                QrPreferences.putQrShowTutorialTwoFrag(appContext, "1")
                                showQr()
                            }
                        }
                    }
                    // Returns true even when isDialogShow blocks the dialog. updateQr then stops
                    // without showing the code until the next attempt.
                    if (isDialogShow) {
                        qrTutorialTwoDialog?.show(this@QrFragment.fragmentManager, "tutorialTwo")
                    }
                    return true
                }
            }
        }
        return false
    }

    private fun showCouponSetPopUp(couponInfo: Coupons) {
        LogUtil.d("showCouponSetPopUp()")
        if (!this@QrFragment.isAdded) {
            return
        }

        var message = ""
        // For a lower limit of 1000 and a name of "A", the message is the condition line, a
        // newline and the name line. A limit of 0 or null leaves only the name line, and if both
        // are missing nothing is shown.
        couponInfo.lowerLimit?.let {
            if (it > 0) {
                message = String.format(
                    getString(R.string.qr_coupon_set_after_pop_up_dialog_message_condition),
                    it
                )
            }
        }
        couponInfo.cpName?.let {
            if (it.isNotEmpty()) {
                if (message.isNotEmpty()) {
                    message += "\n"
                }
                message += String.format(
                    getString(R.string.qr_coupon_set_after_pop_up_dialog_message),
                    it
                )
            }
        }

        if (message.isNotEmpty()) {
            if (isShowCouponSetDialog.not()) {
                // ご利用条件確認ダイアログ
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COUPON_DIALOG_CONDITION_CHECK.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_CONDITION_CHECK.screenName)
                val alertDialog = AlertDialog.Builder(
                    appContext
                ).apply {
                    setTitle(getString(R.string.qr_coupon_set_after_pop_up_dialog_title))
                    setMessage(message)
                    setPositiveButton(
                        getString(R.string.qr_coupon_set_after_pop_up_dialog_ok)
                    ) { _: DialogInterface, _: Int ->
                        LogUtil.d("OKボタン")
                        // ご利用条件確認ダイアログ
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.QR_CLICK.categoryName,
                            GaFbConstants.Action.QR_DIALOG_COUPON_CONDITION_CHECK_OK.actionName
                        )
                        // Set only when OK is pressed. If the dialog is dismissed by onPause
                        // first, it can appear again on the next update.
                        isShowCouponSetDialog = true
                        couponSetPopUp = null
                    }
                    setCancelable(false)
                }.create()

                couponSetPopUp = alertDialog
                // While dialogs are not allowed, the dialog is dropped and isShowCouponSetDialog
                // stays false, so a later update can show it.
                if (isDialogShow) {
                    couponSetPopUp?.show()
                } else {
                    couponSetPopUp = null
                }
            }
        }
    }

    private fun hideError() {
        LogUtil.d("hideError()")
        requireView().findViewById<LinearLayout>(R.id.codeArea)?.visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.qrError)?.visibility = View.GONE
        // Clearing the text also makes isAgreementErrorShowed return false until showError sets
        // one of the agreement messages again.
        requireView().findViewById<TextView>(R.id.errorTxt)?.text = ""
        requireView().findViewById<TabLayout>(R.id.qrTabLayout)?.visibility = View.VISIBLE
    }

    private fun initAutoChargeArea() {
        val applicationContext = WalletApplication.getInstance()
        // The auto-charge label is visible only when info exists and isUsable() is true. A missing
        // record hides it.
        AutoChargeInfoHelper.getAutoChargeInfo(applicationContext)?.let {
            if (it.isUsable()) {
                requireView().findViewById<TextView>(R.id.autoCharge)?.visible()
            } else {
                requireView().findViewById<TextView>(R.id.autoCharge)?.gone()
            }
        } ?: run {
            requireView().findViewById<TextView>(R.id.autoCharge)?.gone()
        }
    }

    private fun activityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Returns true to let onResume go on to start(), and false when this branch has already
        // set up the screen.
        LogUtil.d("activityResult() requestCode=$requestCode $resultCode")
        when (requestCode) {
            REQUEST_CODE_QR_AGREEMENT, REQUEST_CODE_QR_SCHEME_AGREEMENT -> {
                LogUtil.d("REQUEST_CODE_QR_AGREEMENT")
                // While a scheme is pending, start() decides what to show, so the result is not
                // used here.
                if (schemeUrl.isNotEmpty()) {
                    return true
                }

                // A cancel shows an agreement error and stops. A mode of MODE_ERROR gives the
                // re-agreement variant, while any other mode or a missing intent gives the
                // not-agreed variant.
                if (resultCode == Activity.RESULT_CANCELED) {
                    data?.let {
                        val mode = it.getStringExtra("mode")
                        LogUtil.d("mode: $mode")
                        when {
                            mode == QrCodeDefinitionConstants.MODE_ERROR -> {
                                showError(QrCodeDefinitionConstants.ERROR_QR_AGREEMENT)
                                return false
                            }
                            else -> {
                                showError(QrCodeDefinitionConstants.ERROR_QR_NOT_AGREEMENT)
                                return false
                            }
                        }
                    } ?: run {
                        showError(QrCodeDefinitionConstants.ERROR_QR_NOT_AGREEMENT)
                        return false
                    }

                } else {
                    // A successful scheme agreement returns true, so start() processes the stored
                    // scheme. showAgreementWithOpen's request code 1008 also lands here.
                    if (requestCode == REQUEST_CODE_QR_SCHEME_AGREEMENT) {
                        return true
                    }
                    // キャンペーンがある場合は再取得時間を5秒ずらす
                    if (AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance()).isNotEmpty()) {
                        qrPresenter.setMinusReGetGrCodeTime(5000L)
                    }
                    // The tutorial gate is checked again before the code is shown. The progress
                    // overlay is turned off if the tutorial takes over.
                    if (showTutorialThree()) {
                        updateProgressVisibility(false)
                    } else {
                        updateQr()
                    }
                    return false
                }
            }

            // Besides its own requests, campaign banner clicks use 1004, so their results also
            // arrive here and fall through to return true.
            REQUEST_CODE_CREDIT_LOCK_INFO -> {
                LogUtil.d("isReAuthLock")
            }

            // REQ_CODE_COUPON_WEBVIEW has the same value, 1003, so results from the coupon web
            // views are handled by this branch too.
            REQUEST_CODE_CREDIT_STOP -> {
                LogUtil.d("isReAuthLock")
                if (schemeUrl.isEmpty()) {
                    // With no scheme pending: on the read page, start() runs as usual; on the code
                    // page with a reusable cached code, that code is shown and start() is skipped.
                    // Everything else drops the cached pay code and falls through to true.
                    getCurrent()?.let { current ->
                        if (current != QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                            return true
                        }
                        if (!barCodeTimerCheck()) {
                            showQr()
                            return false
                        }
                    }
                }
                PaymentInfoCacheHelper.clearPayCode()
            }

            // The settlement screen's request code 1005 also lands here. The payment cache is
            // always cleared first.
            REQUEST_CODE_CREDIT_LOCK -> {
                LogUtil.d("isReAuthLock")
                PaymentInfoCacheHelper.clear()
                if (schemeUrl.isNotEmpty()) {
                    SchemePaymentInfoCacheHelper.clear()
                    return true
                }
                when (SchemePaymentInfoCacheHelper.getCallBackMoveType()) {
                    SchemePaymentInfoCacheHelper.CallBackMoveType.BROWSER -> {
                        // ブラウザ起動の場合はブラウザ起動
                        moveBrowserForResult(SchemePaymentInfoCacheHelper.callBack ?: "")
                    }
                    else -> {
                        // ホームタブを選択
                        val walletMainActivity = activity as? WalletMainActivity
                        if (walletMainActivity != null) {
                            walletMainActivity.moveToHomeTab()
                        } else {
                            // Returning here skips the SchemePaymentInfoCacheHelper.clear() below.
                            return false
                        }
                    }
                }

                SchemePaymentInfoCacheHelper.clear()
                return false
            }

            // This is the result of moveBrowserForResult. With no scheme pending, the home tab is
            // selected and start() is skipped.
            REQUEST_CODE_MINI_BROSWER_BACK -> {
                LogUtil.d("REQUEST_CODE_MINI_BROSWER_BACK")
                if (schemeUrl.isNotEmpty()) {
                    return true
                }

                val walletMainActivity = activity as? WalletMainActivity
                if (walletMainActivity != null) {
                    // ホームタブへ
                    walletMainActivity.moveToHomeTab()
                }
                return false
            }
        }
        // Codes not listed above, and branches that fall through, let start() run.
        return true
    }

    private fun getCouponID(scheme: String?): String? {
        // Takes the text after the last "?id=" up to the first "&". "x?id=ABC&k=v" gives "ABC",
        // "x?id=" gives null, and no "?id=" at all also gives null.
        var id: String? = null
        if (scheme != null) {
            val target = "?id="
            var startIndex = scheme.lastIndexOf(target)
            if (-1 == startIndex) {
                return id
            }

            startIndex += target.length
            val idPlusParameter = scheme.substring(startIndex)
            if (idPlusParameter.isEmpty()) {
                return id
            }

            val splitList = idPlusParameter.split("&")
            id = if (splitList.isNotEmpty()) splitList[0] else idPlusParameter
        }

        LogUtil.d("coupon id : + $id")
        return id
    }

    fun initToolBar() {
        (activity?.findViewById<View>(R.id.toolbar) as WalletToolBar?)
            ?.apply {
                activity?.findViewById<View>(R.id.drawerLayout)?.let {
                    setWithDrawerLayout(it as DrawerLayout)
                    setDisplayLeftItemEnabled(true)
                    setDisplayCenterItemEnabled(true)
                    setDisplayRightItemEnabled(true)
                    setLeftItemType(WalletToolBar.LeftItemType.GLOBAL_MENU_ICON)
                    setCenterItemType(WalletToolBar.CenterItemType.TITLE_LOGO_IMAGE)
                    setRightItemType(WalletToolBar.RightItemType.RELOAD_ICON)
                    setOnReloadIconClickListener(object : WalletToolBar.OnReloadIconClickListener {
                        // リロードボタン
                        override fun onClick() {
                            // Uses the same conditions as pull-to-refresh: no progress overlay
                            // showing and reloadable true.
                            if (CoreSupport.isFastDoubleClick()) return
                            requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.let {
                                if (it.visibility == View.GONE && reloadable) {
                                    reload()
                                }
                            }
                        }
                    })
                }
            }
    }


    /**
     * 画面更新
     */
    private fun reload() {

        //更新開始GA計測
        WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.QR_CLICK.categoryName, GaFbConstants.Action.QR_PAGE_UPDATE.actionName)

        isUpdating = true

        // Dropping the cached pay code forces ALL_UPDATE to fetch a new code instead of reusing
        // one.
        PaymentInfoCacheHelper.clearPayCode()

        // If tutorial three is showing, it is swapped back to qrScreen before the update.
        if(requireView().findViewById<LinearLayout>(R.id.tutorialThree)?.isVisible() == true) {
            requireView().findViewById<LinearLayout>(R.id.tutorialThree)?.gone()
            requireView().findViewById<LinearLayout>(R.id.qrScreen).visible()
        }

        childTabUpdate(updateState = ChildUpdateState.ALL_UPDATE)
    }

    /**
     * 後払い登録のレスポンスを受け取るコールバック
     */
    private fun qrAgreementProcessCallback() = QrAgreementCallback(this)

    /**
     * 後払い登録画面へ遷移
     */
    fun showAgreementWithOpenOrAu() {
        // Users for whom neither isOpenUser() nor isUqUser() is true get QrAgreementActivity. The
        // others go to the sign-up flow in showAgreementWithOpen.
        if (!qrPresenter.isOpenUser()) {
            if (!qrPresenter.isUqUser()) {
                val intent = Intent(appContext, QrAgreementActivity::class.java)
                // startActivityForResult needs the fragment to be attached. The result comes back
                // under REQUEST_CODE_QR_AGREEMENT.
                if (isAdded) startActivityForResult(intent, REQUEST_CODE_QR_AGREEMENT)
            } else {
                showAgreementWithOpen()
            }
        } else {
            showAgreementWithOpen()
        }

        // Runs after either navigation has started, whichever screen was opened.
        if (SignUpCampaignInfoHelper.shouldRemoveSignUpCampaignInfo()) {
            SignUpCampaignInfoHelper.removeSignUpCampaignInfo()
        }
    }

    /**
     * open会員のみ後払い登録画面へ遷移
     */
    fun showAgreementWithOpen() {
        val bundle = Bundle()
        bundle.putParcelableArrayList("AgreementInfo", QrAgreementProcessPresenter.getAgreementInfoList())
        bundle.putInt("PrepaidStatus", qrPresenter.getPrepaidStatus().status)
        // 1008 equals REQUEST_CODE_QR_SCHEME_AGREEMENT. A successful return lets start() run, and
        // a cancel shows an agreement error.
        SignUpOpenUserTransHelper.moveSignUpOpenUser(this, bundle, 1008)
    }

    /**
     * コードを表示する
     */
    private fun showQr() {
        LogUtil.d("showQr()")
        // isUpdating is reset here, on every path into showing a code.
        isUpdating = false
        getCurrent()?.let {
            if (it == QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                LogUtil.d("getCurrent():QrViewPagerAdapter.QrViewPageIndex.QR_CODE")
                // isReGetQrCode has three outcomes. true refetches: everything when a campaign id
                // is stored, otherwise a single update with member status, campaign and coupon
                // banner. false shows the current code. null, handled below, checks
                // shouldResetQrScreenInquiry.
                qrPresenter.isReGetQrCode()?.let {reGetQrCode->
                    if (reGetQrCode == true) {
                        LogUtil.d("isReGetQrCode():true")
                        val campaignId = AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance())
                        LogUtil.d("campaignId: $campaignId")
                        if (campaignId.isNotEmpty()) {
                            childTabUpdate(ChildUpdateState.ALL_UPDATE)
                        } else {
                            childTabUpdate(ChildUpdateState.SINGLE_UPDATE, "1", "1", "1")
                        }
                    } else {
                        LogUtil.d("isReGetQrCode():false")
                        qrPresenter.showQr()
                    }
                } ?: let {
                    LogUtil.d("isReGetQrCode():null")
                    // A pending inquiry reset triggers a campaign update. Otherwise the code is
                    // shown and any scheme coupon page is opened.
                    if (PaymentInfoCacheHelper.shouldResetQrScreenInquiry) {
                        childTabUpdate(ChildUpdateState.CAMPAIGN_UPDATE, "1", "1", "1")
                    } else {
                        qrPresenter.showQr(true)
                        showSchemCoupon()
                    }
                }
            } else {
                LogUtil.d("getCurrent():QrViewPagerAdapter.QrViewPageIndex.QR_READ")
                // On the read page, the presenter is asked to show its state without a refetch.
                qrPresenter.showQr()
            }
        }
    }

    /**
     * 残高を表示する
     */
    private fun showBalanceNoAmount() {
        LogUtil.d("showBalanceNoAmount")

        // This is the placeholder state: the digits layout is hidden and "---" is shown in its
        // place.
        val prepaidBalanceLayout: LinearLayout? = requireView().findViewById(R.id.prepaidBalance)
        prepaidBalanceLayout?.visibility = View.GONE

        val prepaidBalanceNoAmountLayout: TextView? = requireView().findViewById(R.id.prepaidBalanceNoAmount)
        prepaidBalanceNoAmountLayout?.visibility = View.VISIBLE
        prepaidBalanceNoAmountLayout?.text = "---"
        prepaidBalanceNoAmountLayout?.typeface(FontType.AVENIR_LIGHT)
    }

    /**
     * 残高を表示する
     */
    private fun showBalance(preBalance: Int, balance: Int) {
        LogUtil.d("showBalance $preBalance $balance")

        // The balance is logged to analytics before anything is drawn.
        FirebaseAnalyticsHelper.logBalance(balance)

        val prepaidBalanceLayout: LinearLayout? = requireView().findViewById(R.id.prepaidBalance)
        prepaidBalanceLayout?.visibility = View.VISIBLE
        val prepaidBalanceNoAmountLayout: TextView? = requireView().findViewById(R.id.prepaidBalanceNoAmount)
        prepaidBalanceNoAmountLayout?.visibility = View.GONE

        // Old digits are removed first, then a new view is added that rolls from preBalance to
        // balance. For example, 1000 rolls up to 1500.
        clearBalance()
        prepaidBalanceLayout?.let { prepaidBalance ->
            val drumBalanceView = DrummingBalanceView(context, preBalance, R.dimen.qr_prepaid_balance_text)
            prepaidBalance.addView(drumBalanceView)
            drumBalanceView.startDrumRoll(balance)
        }
    }

    /**
     * 表示済みの残高をクリアする
     */
    private fun clearBalance() {
        LogUtil.d("clearBalance")
        // Only DrummingBalanceView children are removed. Any other children of the layout stay.
        requireView().findViewById<LinearLayout>(R.id.prepaidBalance)?.let { prepaidBalance ->
            for (i in 0 until prepaidBalance.childCount) {
                val drumBalanceView = prepaidBalance.getChildAt(i)
                if (drumBalanceView is DrummingBalanceView) {
                    prepaidBalance.removeView(drumBalanceView)
                }
            }
        }
    }

    /**
     * 桁のある残高か：桁の無い残高は---で表示しているので差し換え処理用のフラグ
     *
     * @return true：桁あり false：桁なし
     */
    private fun isRepresentingDigits(): Boolean {
        // This is true only while at least one child, normally a drawn balance view, is present in
        // the layout.
        return (requireView().findViewById<LinearLayout>(R.id.prepaidBalance)?.childCount ?: 0) > 0
    }

    /**
     * 最後に開いたタブを最初に開く
     */
    private fun showPagerLastTab() {
        // Any stored index other than the read page's index, including a missing value, opens the
        // code page.
        if (appContext.let { QrPreferences.getQrLastViewIndex(it) } == QrViewPagerAdapter.QrViewPageIndex.QR_READ.index) {
            requireView().findViewById<QrViewPager>(R.id.qrViewPager)?.setCurrentItem(QrViewPagerAdapter.QrViewPageIndex.QR_READ.index)
            //GA計測
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_READ_TAB.screenName)
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_READ_TAB.screenName)
        } else {
            requireView().findViewById<QrViewPager>(R.id.qrViewPager)?.setCurrentItem(QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index)
            //GA計測
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_CODE_PAY_TAB.screenName)
        }
    }

    /**
     * コードの残り時間を確認する：キャッシュ対象の場合は再取得時間をリセットしfalseを返す
     */
    private fun barCodeTimerCheck(): Boolean {
        LogUtil.d("barCodeTimerCheck")
        val expiredTimerVal = PaymentInfoCacheHelper.getRemainingTime()
        LogUtil.d("barCodeTimerCheck():expiredTimerVal $expiredTimerVal")
        // true means a new code is needed. A remaining time of 0 always gives true. A nonzero time
        // gives false, and resets the refetch time, only when the cache whitelist is on.
        if (expiredTimerVal == 0) {
            LogUtil.d("barCodeTimerCheck():barCodeTimer do not StartT")
            return true
        }
        LogUtil.d("barCodeTimerCheck():containsBarcodeCacheWhiteList is ${containsBarcodeCacheWhiteList()}")
        if (containsBarcodeCacheWhiteList()) {
            qrPresenter.resetReGetGrCodeTime()
            return false
        }
        return true
    }

    /**
     * コードのキャッシュがホワイトリストで有効になっているか
     */
    private fun containsBarcodeCacheWhiteList(): Boolean {
        LogUtil.d("containsBarcodeCacheWhiteList()")
        // A missing control URL info counts as false.
        val result = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList("qrcode_all_cache_enabled") ?: false
        LogUtil.d("result $result")
        return result
    }

    private fun toMoneyString(money: Long): String {
        return "\u00A5" + String.format("%,d", money)
    }

    /**
     * Both pages must be present, as the casts are unchecked. For a CAMPAIGN_UPDATE the code page
     * gets "0" in the slot after memberStatusFlg, and "1" for every other state.
     */
    private fun childTabUpdate(updateState: ChildUpdateState, memberStatusFlg: String = "0", campaignBannerFlg: String = "0", couponBannerFlg: String = "0") {
        LogUtil.d("childViewUpdate() : ${updateState.status} $memberStatusFlg $campaignBannerFlg")
        qrViewPagerAdapter?.let {
            requireView().findViewById<QrViewPager>(R.id.qrViewPager)?.let { viewPager->
                val qrCodeFragment = it.findFragmentByPosition(viewPager, QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index) as QrCodeFragment
                val qrReadFragment = it.findFragmentByPosition(viewPager, QrViewPagerAdapter.QrViewPageIndex.QR_READ.index) as QrReadFragment
                getCurrent()?.also { currentIndex ->
                    val couponNumFlg = getCouponNumFlg()
                    if (currentIndex == QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                        qrCodeFragment.updateCurrentPageState(updateState, memberStatusFlg, if (updateState == ChildUpdateState.CAMPAIGN_UPDATE) "0" else "1", campaignBannerFlg, couponBannerFlg, couponNumFlg)
                    } else {
                        qrReadFragment.updateCurrentPageState(updateState, couponNumFlg)
                    }
                    // Calls the private overload below, which sets the child pages' hints. The
                    // fragment's own setUserVisibleHint is not called here.
                    setUserVisibleHint(currentIndex)
                }
            }
        }
    }

    override fun isCouponAreaFromCouponNum(couponNumFlg: String, totalCount: Int): Boolean {
        LogUtil.d("isCouponAreaFromCouponNum() $couponNumFlg $totalCount")
        // With "1", the new count and the current time are saved, and the area is shown only for a
        // nonzero total. Otherwise the saved count decides; for example, a saved 0 hides it.
        return if (couponNumFlg == "1") {
            QrPreferences.putQrCouponCountGetTimeMillis(appContext, System.currentTimeMillis())
            QrPreferences.putQrCouponCount(appContext, totalCount)
            totalCount != 0
        } else {
            val couponConut = QrPreferences.getQrCouponCount(appContext)
            LogUtil.d("couponConut $couponConut")
            couponConut != 0
        }
    }

    /**
     * クーポン件数フラグを取得する
     */
    private fun getCouponNumFlg(): String {
        val couponCount = appContext.let { QrPreferences.getQrCouponCount(it) }
        val couponCountGetTime = appContext.let { QrPreferences.getQrCouponCountGetTimeMillis(it) }
        val cid = PaymentInfoCacheHelper.getCoupon()?.cid
        // The presenter decides from the age of the saved count. A "0" becomes "1" when a coupon
        // is selected but the saved count is below 1. For example, a count of 0 with a cid set
        // forces a fresh count.
        var couponNumFlg = qrPresenter.getCouponNumFlg(couponCountGetTime)
        if (couponNumFlg == "0") {
            if (!cid.isNullOrEmpty() && couponCount < 1) {
                couponNumFlg = "1"
            }
        }
        return couponNumFlg
    }

    /**
     * タブをカスタムViewにする
     */
    private fun setTabView() {
        // Each of the two tabs gets its own custom view, inflated with no parent, using the code
        // and read titles and icons.
        val layoutInflater = appContext.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        requireView().findViewById<TabLayout>(R.id.qrTabLayout).let { qrTabLayout ->
            qrTabLayout.getTabAt(0)?.let { tab ->
                val view = layoutInflater.inflate(R.layout.view_qr_tab, null)
                val tebText = view.findViewById<TextView>(R.id.qrTebText)
                tebText.text = getString(R.string.qr_tab_code)
                val tebImage = view.findViewById<ImageView>(R.id.qrTebImage)
                tebImage.setImageResource(R.drawable.qr_tab_selector_code)
                tab.customView = view
            }
            qrTabLayout.getTabAt(1)?.let { tab ->
                val view = layoutInflater.inflate(R.layout.view_qr_tab, null)
                val tebText = view.findViewById<TextView>(R.id.qrTebText)
                tebText.text = getString(R.string.qr_tab_read)
                val tebImage = view.findViewById<ImageView>(R.id.qrTebImage)
                tebImage.setImageResource(R.drawable.qr_tab_selector_read)
                tab.customView = view
            }
        }
    }

    /**
     * Exactly one child page gets a true hint: the one matching currentIndex.
     */
    private fun setUserVisibleHint(currentIndex: QrViewPagerAdapter.QrViewPageIndex) {
        LogUtil.d("setUserVisibleHint() : ${currentIndex.index}")
        qrViewPagerAdapter?.let {viewPagerAdapter->
            requireView().findViewById<QrViewPager>(R.id.qrViewPager)?.also {viewPager->
                val qrCodeFragment = viewPagerAdapter.findFragmentByPosition(viewPager, QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index) as QrCodeFragment
                val qrReadFragment = viewPagerAdapter.findFragmentByPosition(viewPager, QrViewPagerAdapter.QrViewPageIndex.QR_READ.index) as QrReadFragment
                qrCodeFragment.setUserVisibleHint(currentIndex == QrViewPagerAdapter.QrViewPageIndex.QR_CODE)
                qrReadFragment.setUserVisibleHint(currentIndex == QrViewPagerAdapter.QrViewPageIndex.QR_READ)
            }
        }
    }

    fun qrScrollTo() {
        LogUtil.d("qrScrollTo()")
        // view!! throws if no view exists, so callers must only call this while the view is alive.
        LogUtil.d("xxx memberStatusArea.height ${view!!.findViewById<LinearLayout>(R.id.memberStatusArea)?.height}")
        LogUtil.d("xxx memberStatusArea.top ${view!!.findViewById<LinearLayout>(R.id.memberStatusArea)?.top}")
        LogUtil.d("xxx codeArea.top ${view!!.findViewById<LinearLayout>(R.id.codeArea)?.top}")

        when (getCurrent()) {
            QrViewPagerAdapter.QrViewPageIndex.QR_CODE -> {
                // A delay of 0 still posts the scroll, so it runs after the current work on the
                // looper. The target y is 0, the top.
                postDelayed(autoScrollhandler, 0, 0)
            }
            else -> {}
        }
    }

    private fun postDelayed(handler: Handler, delay: Long, value: Int) {
        handler.postDelayed(
            {
                // The view is looked up when the runnable runs, not when it is posted.
                val qrScroll: ScrollView? = view!!.findViewById(R.id.qrScroll)
                if (qrScroll != null) {
                    qrScroll.smoothScrollTo(qrScroll.scrollX, value)
                }
            },
            delay
        )
    }

    /**
     * 端末がqr_shortcut_disabledの対象機種か判定
     */
    private fun isQrShortcutWhiteList(): Boolean {
        LogUtil.d("isQrShortcutWhiteList")
        var result: Boolean? = false
        WalletApplication.getInstance().let { application ->
            ControlUrlInfoHelper.getControlUrlInfo(application)?.let {
                val list = it.whiteList.filter { row ->
                    row.url.startsWith("qr_shortcut_disabled")
                }
                if (list.isNotEmpty()) {
                    val whiteList = list.first().url.replace("qr_shortcut_disabled=", "")

                    if (whiteList.isEmpty()) {
                        result = false
                    } else {
                        context?.let { context ->
                            val uaString = WebView(context).settings.userAgentString
                            result = whiteList.split(",").any { modelName ->
                                Regex("$modelName Build").containsMatchIn(uaString)
                            }
                        }
                    }
                }
            }
        }
        return result ?: false
    }

    // region debug

    private fun debugQrSettlementInfo(baseInfo: QrSettlementInfo): QrSettlementInfo {
        // Returns a copy with one field replaced by a fixed literal. All other fields are passed
        // through in constructor order, so the argument order must follow the constructor.
        return QrSettlementInfo(
            baseInfo.auId, baseInfo.payId, baseInfo.paySerNo, baseInfo.payErrMsg,
            "20190303120000", baseInfo.procType, baseInfo.procTypeName, baseInfo.payWay, baseInfo.voucherNo,
            baseInfo.merchantId, baseInfo.merchantName, baseInfo.storeId, baseInfo.storeName, baseInfo.payAmt,
            baseInfo.dscntAmt, baseInfo.cpnId, baseInfo.cpnErrCd, baseInfo.cpnApplyErrMsg, baseInfo.paymntAmt,
            baseInfo.inqTo, baseInfo.isInvoicePay, baseInfo.billingDate, baseInfo.barCode
        )
    }

    // endregion

    /**
     * Pontaバーチャルカードダイアログ生成
     * @return Pontaバーチャルカードダイアログ
     */
    private fun createPontaVirtualCardDialog(): PontaVirtualCardDialog {
        val pontaVirtualCardDialog = PontaVirtualCardDialog()

        LogUtil.d("createPontaVirtualCardDialog()")

        // The current page is captured at creation. The read page pauses its barcode view, and the
        // code page asks for full brightness when the dialog is dismissed.
        val current = getCurrent()
        when (current) {
            QrViewPagerAdapter.QrViewPageIndex.QR_READ -> {
                qrReadFragment.onBarcodeView(false)
                qrReadFragment.pontaVirtualCardDialog = pontaVirtualCardDialog
            }
            QrViewPagerAdapter.QrViewPageIndex.QR_CODE -> {
                pontaVirtualCardDialog.setShouldMaximizeBrightWhenDismissed(true)
            }
            else -> {
            }
        }

        // The dialog cannot be cancelled; the close icon is its only exit.
        pontaVirtualCardDialog.isCancelable = false

        pontaVirtualCardDialog.setOnCloseIconClickListener(object : PontaVirtualCardDialog.OnCloseButtonClickListener { override fun onClick() {
            // 読み取り画面から開いた場合はバーコード読み取りを再開
            if (current == QrViewPagerAdapter.QrViewPageIndex.QR_READ) {
                qrReadFragment.onBarcodeView(true)
            }
            pontaVirtualCardDialog.dismiss()
        } })

        return pontaVirtualCardDialog
    }

    /*
     * キャンペーンクーポンの付与
     * couponGiveEntity : キャンペーンクーポン付与情報
     * */
    private fun showCampaignCouponDialog(
        couponGiveEntity: CouponGiveEntity,
        campaignId: String
    ) {
        LogUtil.d("showCampaignCouponDialog")

        // URLがない場合は処理なし
        if (couponGiveEntity.url.isNullOrEmpty()) {
            // No dialog is built when the URL is missing, and the campaign id is then kept.
            return
        }

        // 詳細を見る
        val campaignCouponDialogPositiveClickListener =
            DialogInterface.OnClickListener { di, which ->
                LogUtil.d("詳細を見る")

                // Each button logs its action with the campaign id, and clears the dialog
                // reference itself.
                if (!CoreSupport.isFastDoubleClick()) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.QR_DIALOG_CAMPAIGN_COUPON_DETAIL.actionName,
                            campaignId
                        )
                    )
                    forwardWebView(couponGiveEntity.url)
                    campaignCouponDialog?.dismiss()
                    campaignCouponDialog = null
                }
            }

        // 閉じる
        val campaignCouponDialogNegativeClickListener =
            DialogInterface.OnClickListener { di, which ->
                LogUtil.d("閉じる")

                if (!CoreSupport.isFastDoubleClick()) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.QR_DIALOG_CAMPAIGN_COUPON_CLOSE.actionName,
                            campaignId
                        )
                    )
                    campaignCouponDialog?.dismiss()
                    campaignCouponDialog = null
                }
            }

        val builder = AlertDialog.Builder(appContext)
        builder.setMessage(couponGiveEntity.message ?: "")
        builder.setPositiveButton(
            getString(R.string.campaign_coupon_dialog_detail_show),
            campaignCouponDialogPositiveClickListener
        )
        builder.setNegativeButton(
            getString(R.string.campaign_coupon_dialog_close),
            campaignCouponDialogNegativeClickListener
        )
        builder.setCancelable(false)
        campaignCouponDialog = builder.create()

        // The campaign id is cleared only after the dialog is really shown. A blocked dialog keeps
        // the id, so it can be shown later.
        if (isDialogShow) {
            // GA/FB(画面)
            WalletLogger.sendGaCxaDispLog(
                String.format(
                    GaFbConstants.Screen.QR_COUPON_DIALOG_CAMPAIGN_COUPON_ID.screenName,
                    campaignId
                )
            )
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_CAMPAIGN_COUPON.screenName)
            campaignCouponDialog?.show()
            AuPayCampaignHelper.updateCampaignId(WalletApplication.getInstance(), "")
        } else {
            campaignCouponDialog = null
        }
    }

    /*
    * JSONから取得したQR画面用キャンペーンバナーリストから表示用リストを生成する
    * */
    private fun createCampaignBannerData(
        campaignBannerListJson: List<QrScreenInquiryInfo.Campaignbanner>?
    ): List<CarouselModel> {
        // Each banner's image URL is the "campaignBanner" base plus the image name. Items for
        // which canDisplay() is false are filtered out after building, so a null input gives an
        // empty list.
        return mutableListOf<CarouselModel>()
            .apply {
                if (campaignBannerListJson != null) {
                    for (campaignBanner in campaignBannerListJson) {
                        add(
                            CarouselModel(
                                id = campaignBanner.campaignbannerId,
                                url = campaignBanner.campaignbannerOutUrl,
                                img = GlobalConfig.getWebServiceUrl(
                                    "campaignBanner"
                                ) + campaignBanner.campaignbannerImg
                            )
                        )
                    }
                }
            }.filter { it.canDisplay() }
    }

    internal fun addEmptyAreaHeight() {
        // Returns when detached. The view!! calls below still require the view to exist.
        if (!isAdded) {
            return
        }

        val systemDisplayMetrics = Resources.getSystem().displayMetrics
        val prepaidAreaHeight = view!!.findViewById<RelativeLayout>(R.id.prepaidArea).height

        // On a 600 dp or wider screen the spacer is a quarter of the screen height, so 2000 px
        // gives 500. Otherwise it is the prepaid area plus the member status area, so 300 plus 120
        // gives 420.
        if (resources.configuration.smallestScreenWidthDp >= TABLET7_SMALLEST_WIDTH_DP) {
            // 画面高の1/4の高さ
            view!!.findViewById<LinearLayout>(R.id.emptyArea).layoutParams.height =
                (systemDisplayMetrics.heightPixels * 0.25).toInt()
        } else {
            view!!.findViewById<LinearLayout>(R.id.emptyArea).layoutParams.height =
                prepaidAreaHeight + view!!.findViewById<LinearLayout>(R.id.memberStatusArea).height
        }
    }

    private fun setMaskBalanceIconResource(off: Boolean) {
        // The argument means "mask off": true reveals the digits and false hides them. Every call
        // sends an analytics event, including calls from updatePrepaidArea.
        if (off) {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_BALANCE_MASK_INVALID.actionName
            )

            view!!.findViewById<ImageView>(R.id.maskBalanceImage).setImageResource(R.drawable.qr_balance_mask_icon_off)
            notMaskBalance()
        } else {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_BALANCE_MASK_VALID.actionName
            )

            view!!.findViewById<ImageView>(R.id.maskBalanceImage).setImageResource(R.drawable.qr_balance_mask_icon_on)
            maskBalance()
        }
    }

    fun moveToHomeTab() {
        // ホームタブに遷移
        (activity as? WalletMainActivity)?.moveToHomeTab()
    }

    /*
      ブラウザ遷移
     */
    fun moveBrowserForResult(url: String) {
        // No browser is treated the same as a finished browser visit: the home tab is selected. A
        // browser that does open returns under REQUEST_CODE_MINI_BROSWER_BACK.
        try {
            // ブラウザ表示
            startActivityForResult(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_CODE_MINI_BROSWER_BACK
            )
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("ActivityNotFoundException")
            // ホームタブに遷移
            moveToHomeTab()
        }
    }

    fun isAgreementErrorShowed(): Boolean {
        // True only while the overlay is visible and the error text equals one of the two
        // agreement messages that showError sets.
        val qrError: ConstraintLayout? = view!!.findViewById(R.id.qrError)
        return qrError?.visibility == View.VISIBLE &&
            (view!!.findViewById<TextView>(R.id.errorTxt).text == getText(R.string.qr_error_not_agreement_message) ||
                view!!.findViewById<TextView>(R.id.errorTxt).text == getText(R.string.qr_error_agreement_message))
    }

    /**
     * QR画面状態
     *
     * status values 0 to 4 follow declaration order; keep them in step if entries are added or
     * moved.
     */
    enum class ChildUpdateState(val status: Int) {
        /** 全部更新 */
        ALL_UPDATE(0),

        /** 単品更新 */
        SINGLE_UPDATE(1),

        /** 更新しない */
        NO_UPDATE(2),

        /** 再試行 */
        RETRY(3),

        /** キャンペーン更新 */
        CAMPAIGN_UPDATE(4)
    }

    /*
     * 画面遷移用(startActivityForResult)の情報格納
     * */
    private data class ActivityResultInfo(
        val requestCode: Int,
        val resultCode: Int,
        val intent: Intent?
    )

    // リクエストコード
    companion object {
        private const val FRAGMENT_TAG_COUPON_BANNER = "CouponBannerFragment"
        /**
         * REQ_CODE_COUPON_WEBVIEW and REQUEST_CODE_CREDIT_STOP both hold 1003, so results from the
         * coupon web views go through the CREDIT_STOP branch of activityResult.
         */
        private const val REQ_CODE_COUPON_WEBVIEW = 1003
        private const val REQUEST_CODE_QR_AGREEMENT = 1002 // 申し込み系
        private const val REQUEST_CODE_CREDIT_LOCK = 1005 // クレジットロック
        /**
         * Campaign banner clicks also start with 1004, so their results are handled as this code.
         */
        private const val REQUEST_CODE_CREDIT_LOCK_INFO = 1004 // 解除方法申し込み系
        private const val REQUEST_CODE_CREDIT_STOP = 1003 // クレジット利用停止系
        private const val REQUEST_CODE_MINI_BROSWER_BACK = 1007 // スキーム起動時ミニブラウザ戻り系
        /**
         * showAgreementWithOpen also starts with 1008, so its result is handled as a scheme
         * agreement.
         */
        private const val REQUEST_CODE_QR_SCHEME_AGREEMENT = 1008 // スキーム起動時申し込み系

        /** QR画面からチャージ画面を開いたかどうか. */
        @JvmField
        var isOpenedChargeFromQr: Boolean = false

        /**
         * インスタンス生成
         */
        fun newInstance(): QrFragment {
            // Creates the fragment with no arguments. All setup happens in onAttach and
            // onViewCreated.
            return QrFragment()
        }
    }
}
