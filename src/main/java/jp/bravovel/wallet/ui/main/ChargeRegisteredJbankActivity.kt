/*
 * Shows a charge screen with prepaid and other balances, a point amount, and a list of charge
 * methods. Each method opens a web page, an ATM flow, a camera flow or a one-time confirm dialog.
 * The activity is the View half of ChargeRegisteredJbankContract: the presenter built in onCreate
 * is started on every onResume and swipe refresh, and the overridden contract methods redraw parts
 * of the screen from WalletInfo, PointConvertYen and EasyPayInfo values. updateContentView may
 * swap the whole layout when the user type changes, so views are looked up at call time and the
 * toolbar and listeners are wired again after each build. Feature switches come from the control
 * URL whitelist, while dismissed dialogs and balloon text persist through PrefUtil.
 */
package jp.bravovel.wallet.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isGone
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.enum_.ChargeUseDisableReason
import jp.bravovel.wallet.data.source.remote.api.model.EasyPayChargeable
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.enums.ChargeBankType
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.presentation.main.ChargeRegisteredJbankContract
import jp.bravovel.wallet.presentation.main.ChargeRegisteredJbankPresenter
import jp.bravovel.wallet.qr.ui.fragment.QrFragment
import jp.bravovel.wallet.util.ChargePayoutHelper
import jp.bravovel.wallet.util.ChromeWebViewCompat
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.AuPayCardTransHelper
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.dialog.ChargeConfirmDialog
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class ChargeRegisteredJbankActivity : BaseActivity(), ChargeRegisteredJbankContract.View {
    /**
     * Assigned in onCreate before any callback that uses it; reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: ChargeRegisteredJbankContract.Presenter

    /**
     * User type whose layout is currently inflated. It is null until updateContentView stores one.
     * It is read at tap time by the easy pay and chargeable-amount listeners, and by
     * isAutoChargeEnabled and updateChargePoint to pick the UQ_USER branches.
     */
    private var userType: UserType? = null
    /**
     * Makes the Firebase screen event fire once per activity instance, while the GA display log in
     * onResume is sent on every resume.
     */
    private var firstLoad = true

    /**
     * Read once from the intent. When true, updateContentView disables four charge entries and
     * shows their filter overlays after every layout build.
     */
    private var isMovedFromPayout = false

    /**
     * Kept so setDescriptionTextHeight can unregister the previous listener before adding a new
     * one; without it every initViews run would stack another listener on the observer.
     */
    private var descriptionHeightListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Most repositories are built from the application instance rather than this activity; the
        // presenter receives all six plus this activity as its view.
        val topScreenInfoRepository = Injection.provideTopScreenInfoRepository(WalletApplication.getInstance())
        val creditCardInfoRepository = Injection.provideCreditCardInfoRepository(WalletApplication.getInstance())
        val smartLoanInfoRepository = Injection.provideSmartLoanInfoRepository()
        val walletInfoRepository = Injection.provideWalletInfoRepository(WalletApplication.getInstance())
        val easyPayInfoRepository = Injection.provideEasyPayInfoRepository(WalletApplication.getInstance())
        val pointConvertYenInfoRepository = Injection.providePointConvertYenInfoRepository()

        presenter = ChargeRegisteredJbankPresenter(
            topScreenInfoRepository,
            creditCardInfoRepository,
            smartLoanInfoRepository,
            walletInfoRepository,
            easyPayInfoRepository,
            pointConvertYenInfoRepository,
            this@ChargeRegisteredJbankActivity
        )
        WalletCommon.setActivityHistoryList(this)

        // Inflates the same layout that updateContentView uses for AU_USER; the open or UQ layout
        // replaces it only once a WalletInfo with that type arrives.
        setContentView(R.layout.activity_charge_registered_jbank)

        // Defaults to false when the extra is absent.
        isMovedFromPayout = intent.getBooleanExtra(EXTRA_IS_FROM_PAYOUT, false)

        // The push keys are read before SchemeUtil.resetSchemePref runs. onPause overwrites both
        // keys with empty strings, so a later onCreate does not see the same values again unless
        // something stores them anew.
        val pushUrl = PrefUtil.getSpValStr(this, "pushUrl")
        val loginScheme = SchemeType.getLoginScheme(pushUrl)
        val pushTitle = PrefUtil.getSpValStr(this, "pushTitle")
        // The push log is sent only when the stored URL maps to SchemeType.CHARGE; the title is
        // appended to the event name, so a title T gives ChargeAfter_Push_T.
        if (loginScheme == SchemeType.CHARGE) {
            WalletLogger.sendGaCxaDispLog("ChargeAfter_Push_$pushTitle")
        }

        SchemeUtil.resetSchemePref(WalletApplication.getInstance())

        // Wires the toolbar of the initial layout; updateContentView wires it again after any
        // layout swap.
        initToolBar()
    }

    override fun onResume() {
        super.onResume()
        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_CHARGE)
        // sendOPOStatus is called with this activity before start, on every resume, so returning
        // from a web page or other flow reloads the screen data.
        presenter.sendOPOStatus(this)
        presenter.start()
        if (firstLoad) {
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.CHARGE_AFTER.screenName)
            firstLoad = false
        }
        WalletLogger.sendGaCxaDispLog("ChargeAfter")
    }

    override fun onPause() {
        super.onPause()
        // Clearing these keys here is what stops onCreate from logging the same push more than
        // once.
        PrefUtil.putSpValStr(this, "pushUrl", "")
        PrefUtil.putSpValStr(this, "pushTitle", "")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling; the toolbar close icon clears the same flag, and
        // the auWalletChargeCard tap sets it to true before leaving.
        CoreDataManager.setIntentFlg(false)
    }

    /**
     * Delegates the resultCode check to VTKTHelper with this activity as context.
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean =
        VTKTHelper.isVTKTEnabled(this, resultCode)

    override fun setProgressIndicator(active: Boolean) {
        // The overlay is made clickable and long-clickable so it consumes touches while shown and
        // the charge entries under it cannot be tapped. When hidden it is set to gone, so it no
        // longer intercepts anything.
        if (active) {
            findViewById<View>(R.id.progressLayout).visible()
            findViewById<View>(R.id.progressLayout).isClickable = true
            findViewById<View>(R.id.progressLayout).isLongClickable = true
        } else {
            findViewById<View>(R.id.progressLayout).gone()
        }
    }

    override fun updateBalance(walletInfo: WalletInfo) {
        // When shouldUpdateBalance is false, all three balance fields show the
        // prepaid_payout_default_value placeholder instead of numbers.
        if (walletInfo.shouldUpdateBalance()) {
            findViewById<TextView>(R.id.totalPrepaidBalance).text = walletInfo.prepaid.totalPrepaidBalance.toStringWithComma()
            findViewById<TextView>(R.id.cashBalance).text = walletInfo.prepaid.cashBalance.toStringWithComma()
            findViewById<TextView>(R.id.prepaidBalance).text = walletInfo.prepaid.prepaidBalance.toStringWithComma()
        } else {
            findViewById<TextView>(R.id.totalPrepaidBalance).text = getString(R.string.prepaid_payout_default_value)
            findViewById<TextView>(R.id.cashBalance).text = getString(R.string.prepaid_payout_default_value)
            findViewById<TextView>(R.id.prepaidBalance).text = getString(R.string.prepaid_payout_default_value)
        }
    }

    override fun updateJbankBalance(walletInfo: WalletInfo) {
        // Unlike the prepaid balances, this line is hidden rather than given a placeholder when
        // shouldUpdateJbankBalance is false. Otherwise the comma-formatted amount is filled into
        // the charge_after_confirm_jbank_book_balance template.
        if (walletInfo.shouldUpdateJbankBalance()) {
            findViewById<TextView>(R.id.jbankBookBalance).text =
                getString(R.string.charge_after_confirm_jbank_book_balance, walletInfo.jbankInfo.jbankBookBalance.toStringWithComma())
            findViewById<TextView>(R.id.jbankBookBalance).visible()
        } else {
            findViewById<TextView>(R.id.jbankBookBalance).gone()
        }
    }

    override fun updateChargePoint(pointConvertYen: PointConvertYen?) {
        // Both point lines hide when there is no conversion result or its pointif result code is
        // not a success.
        if (pointConvertYen == null || !pointConvertYen.pointif.isResultCodeSuccess()) {
            findViewById<TextView>(R.id.pointBalance).gone()
            findViewById<TextView>(R.id.pointBalanceMessage).gone()
        } else {
            findViewById<TextView>(R.id.pointBalance).visible()
            findViewById<TextView>(R.id.pointBalanceMessage).visible()
            findViewById<TextView>(R.id.pointBalance).text =
                getString(R.string.charge_after_confirm_point_balance, pointConvertYen.pointif.convertedYenAmount?.toStringWithComma())
        }
        // updateEasyPayPossibleAmount hides this button after a check, so this call shows it again
        // on every reload.
        findViewById<RelativeLayout>(R.id.confirmChargeableAmount).visible()
        // Visibility follows isAutoChargeEnabled. setChargeDisabledLayout may later override it
        // for the 009 and 010 reasons.
        if (isAutoChargeEnabled()) {
            findViewById<LinearLayout>(R.id.autoChargeLayout).visible()
        } else {
            findViewById<LinearLayout>(R.id.autoChargeLayout).gone()
        }
        // For any type other than UQ_USER, the enabled, disabled and error panes left by an
        // earlier chargeable-amount check are hidden, returning the screen to the bare button. For
        // UQ_USER the button opens a web page instead, so these panes are not touched here.
        if (userType != UserType.UQ_USER) {
            findViewById<LinearLayout>(R.id.chargeAbleLayout).gone()
            findViewById<LinearLayout>(R.id.errorPaySettingLayout).gone()
            findViewById<RelativeLayout>(R.id.chargeMessageError).gone()
        }
    }

    override fun updateEasyPayPossibleAmount(easyPayInfo: EasyPayInfo) {
        // The button is replaced by exactly one of three result panes. The server error code is
        // read from SystemInfoDao, not from easyPayInfo. Only the exact value "LTTE00000" leads to
        // reading chargeable. Any other value goes to setChargeErrorLayout, where it is shown
        // inside the network error text.
        findViewById<RelativeLayout>(R.id.confirmChargeableAmount).gone()
        val easyPayErrorCode = SystemInfoDao(DbManager(applicationContext)).getSystemInfo("GetKantanChargeableServerErrorCode")
        if (easyPayErrorCode == "LTTE00000") {
            val easyPayChargeable = easyPayInfo.chargeable

            // Only a value of 1 shows the enabled pane with the comma-formatted chargeable amount;
            // any other value, such as 0 or 2, shows the disabled pane with its reason.
            if (easyPayChargeable.chargeUseAbds == 1) {
                setChargeEnabledLayout(easyPayChargeable.chargeUseAbleBalAmt.toStringWithComma())
            } else {
                setChargeDisabledLayout(easyPayChargeable)
            }
        } else {
            setChargeErrorLayout(easyPayErrorCode)
        }
    }

    override fun updateContentView(walletInfo: WalletInfo) {
        // On a result error nothing is rebuilt and no listeners are reset. Only open and AU users
        // get the generic error, drawn on whatever layout is currently inflated, and other types
        // get no message at all.
        if (walletInfo.hasResultError()) {
            if (walletInfo.isOpenUser() || walletInfo.isAuUser()) {
                setChargeErrorLayout("other")
            }
            return
        }

        // The layout is swapped only when the type differs from the stored one. setContentView
        // drops every view and listener of the old layout, which is why initToolBar and initViews
        // run after this block on every successful update, changed or not.
        if (walletInfo.isChangedUserType(userType)) {
            // Stored before the checks below, so a null or unhandled type is still recorded, and
            // its error is drawn on the layout that is already inflated.
            userType = walletInfo.userType

            if (userType == null) {
                setChargeErrorLayout("other")
                return
            }

            // Example: a change from AU_USER to UQ_USER inflates the UQ layout and the rest of
            // this method wires it. Any other UserType value shows the generic error and skips the
            // toolbar and view setup.
            when (walletInfo.userType) {
                UserType.OPEN_USER -> setContentView(R.layout.activity_charge_registered_jbank_open)
                UserType.UQ_USER -> setContentView(R.layout.activity_charge_registered_jbank_uq)
                UserType.AU_USER -> setContentView(R.layout.activity_charge_registered_jbank)
                else -> {
                    setChargeErrorLayout("other")
                    return
                }
            }
        }
        initToolBar()
        initViews(walletInfo)

        // Applied after initViews so it wins over the default enabled state. It is applied again
        // on each update because a layout swap recreates these views enabled.
        if (isMovedFromPayout) {
            findViewById<RelativeLayout>(R.id.easyPayLayout).isEnabled = false
            findViewById<RelativeLayout>(R.id.auPayCardLayout).isEnabled = false
            findViewById<RelativeLayout>(R.id.creditCardLayout).isEnabled = false
            findViewById<RelativeLayout>(R.id.auWalletChargeCard).isEnabled = false
            findViewById<View>(R.id.easypay_filter).visible()
            findViewById<View>(R.id.auPayCardFilter).visible()
            findViewById<View>(R.id.credit_filter).visible()
            findViewById<View>(R.id.chargecard_filter).visible()
        }
    }

    override fun startAuPayCardWebViewActivity(userType: UserType, walletInfo: WalletInfo?) {
        // Passes this screen's click category to the helper along with the user type and the
        // possibly null WalletInfo.
        AuPayCardTransHelper.startWebViewActivity(
            this, userType, walletInfo, GaFbConstants.Category.CHARGE_JBANK_AFTER_CLICK
        )
    }

    private fun initToolBar() {
        // The safe call skips setup when the current layout has no toolbar view. The close icon
        // clears the intent flag and finishes the activity, as back press does after its default
        // handling.
        findViewById<WalletToolBar>(R.id.toolbar)?.let {
            WalletToolBarPresetComposable.setActionBarCloseAndTitle(
                it,
                getString(R.string.charge_after_confirm_title),
                object : WalletToolBar.OnCloseIconClickListener {
                    override fun onClick() {
                        CoreDataManager.setIntentFlg(false)
                        finish()
                    }
                }
            )
        }
    }

    /**
     * Runs after every update that gets past the error checks, so each step must tolerate views
     * already set up before. Visibility is set in both directions where both are needed, and
     * listeners simply replace earlier ones.
     */
    private fun initViews(walletInfo: WalletInfo) {
        if (walletInfo.isAllowedToShowSmartLoan()) {
            findViewById<RelativeLayout>(R.id.smartLoanPayout).visible()
        } else {
            findViewById<RelativeLayout>(R.id.smartLoanPayout).gone()
        }

        if (walletInfo.isOpenUser()) {
            // Open users lose the easy pay entry and the chargeable-amount button whatever the
            // whitelist or balances say.
            findViewById<RelativeLayout>(R.id.easyPayLayout).gone()
            findViewById<RelativeLayout>(R.id.confirmChargeableAmount).gone()
        }

        initAuPayCardView(walletInfo)

        if (walletInfo.isPontaLinked()) {
            // The point icon switches between the connected and before-connect drawables according
            // to isPontaLinked.
            findViewById<ImageView>(R.id.point_icon_image).setImageResource(R.drawable.charge_logo_point_jbank_registered_connected)
        } else {
            findViewById<ImageView>(R.id.point_icon_image).setImageResource(R.drawable.charge_logo_point_jbank_registered_before_connect)
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeColors(WalletUtil.getColor(this, R.color.au_brand))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // The swipe spinner is turned off at once, before presenter.start runs, so it does not
            // track how long the reload takes.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            presenter.start()
            WalletLogger.sendGaCxaDispLog("ChargeAfter_Update")
        }
        findViewById<TextView>(R.id.totalPrepaidBalance).typeface(FontType.AVENIR_LIGHT)
        findViewById<TextView>(R.id.cashBalance).typeface(FontType.AVENIR_LIGHT)
        findViewById<TextView>(R.id.prepaidBalance).typeface(FontType.AVENIR_LIGHT)
        setPrepaidPayoutDetailsListener()
        // The prepaid payout button is always hidden on this screen, whatever the layout holds.
        findViewById<Button>(R.id.prepaidPayoutAbleButton).gone()
        setShowDetailButton(walletInfo)
        setPaymentMethodListener()
        // au・UQユーザのみ、チャージ可能額確認のリスナーを設定する
        if (walletInfo.isAuUser() || walletInfo.isUqUser()) {
            setChargeableAmountListener()
        }
        setAutoChargeListener()
        setChargeHistoryListener()
    }

    private fun initAuPayCardView(walletInfo: WalletInfo) {
        // Returns early with the entry hidden when shouldShowAuPayCard is false, so no click
        // listener or balloon is set up. Closing the balloon stores its text under the user type's
        // key. getBalloonWords then returns null for that same text, so the balloon stays hidden
        // until the configured text changes.
        if (!walletInfo.shouldShowAuPayCard()) {
            findViewById<RelativeLayout>(R.id.auPayCardLayout).gone()
            return
        }
        findViewById<RelativeLayout>(R.id.auPayCardLayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // No link is opened when walletInfo has no user type.
            walletInfo.userType?.let {
                presenter.openAuPayCardLink(it)
            }
        }
        // Both balloon lookups below use safe calls, so a layout lacking balloon_text or
        // balloon_close skips that step while the balloon itself is still shown.
        findViewById<RelativeLayout>(R.id.auPayCardLayout).visible()
        getBalloonWords(walletInfo.userType)?.let { words ->
            findViewById<View>(R.id.chargeAuPayCardBalloon).visible()
            findViewById<TextView>(R.id.balloon_text)?.apply {
                text = words
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                // On LOLLIPOP and later the text is tightened with negative letter spacing. Older
                // versions lack letterSpacing, so they narrow the glyphs to 90% width instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    letterSpacing = -0.1f
                } else {
                    textScaleX = 0.9f
                }
            }
            findViewById<RelativeLayout>(R.id.balloon_close)?.setOnClickListener {
                findViewById<View>(R.id.chargeAuPayCardBalloon).gone()
                getWhiteListFromUserType(walletInfo.userType)?.let {
                    PrefUtil.putSpValStr(this, it, words)
                }
                WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.CHARGE_JBANK_AFTER_CLICK.categoryName,
                    GaFbConstants.Action.PREPAID_CHARGE_AU_PAY_APPLY_CLOSE.actionName,
                    null
                )
            }
        } ?: kotlin.run {
            findViewById<View>(R.id.chargeAuPayCardBalloon).gone()
        }
    }

    private fun setPrepaidPayoutDetailsListener() {
        // Opens the payout detail description URL in a web view and logs the tap under the Browse
        // category.
        findViewById<RelativeLayout>(R.id.prepaidPayoutDescription).setOnClickListener {
            WebViewBrowserTransHelper.moveWebView(this, R.string.prepaid_payout_detail_description_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_DetailRemittanceAndPayout", null)
        }
    }

    private fun setShowDetailButton(walletInfo: WalletInfo) {
        // Order matters: the listener and both texts are set first, and the height listener last,
        // so it measures views that already hold their final text.
        setDetailDescriptionListener()
        setEnabledDetailDescriptionText(walletInfo)
        setDisabledDetailDescriptionText(walletInfo)
        setDescriptionTextHeight()
    }

    private fun setDetailDescriptionListener() {
        // Toggles on the current visibility of detailContentView, so no separate flag is kept.
        // When the content is gone, the open icon, the prepaid_payout_most_small_margin bottom
        // margin and the two-side rounded background are set. When it is visible, the close icon,
        // prepaid_payout_small_margin and round_four_side are set. Only opening sends a log.
        findViewById<LinearLayout>(R.id.detailButtonArea).setOnClickListener {
            val margin = findViewById<LinearLayout>(R.id.detailButtonArea).layoutParams as ViewGroup.MarginLayoutParams
            if (findViewById<LinearLayout>(R.id.detailContentView).isGone()) {
                findViewById<ImageView>(R.id.expansionImage).setImageResource(R.drawable.prepaid_detail_open)
                findViewById<LinearLayout>(R.id.detailContentView).visible()
                margin.bottomMargin = WalletUtil.dpToPx(this, resources.getDimension(R.dimen.prepaid_payout_most_small_margin))
                WalletUtil.setBackground(this, findViewById<LinearLayout>(R.id.detailButtonArea), R.drawable.layout_prepaid_payout_detail_round_two_side)
                WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_BreakdownExplanation", null)
            } else {
                findViewById<ImageView>(R.id.expansionImage).setImageResource(R.drawable.ic_action_next_item_close)
                findViewById<LinearLayout>(R.id.detailContentView).gone()
                margin.bottomMargin = WalletUtil.dpToPx(this, resources.getDimension(R.dimen.prepaid_payout_small_margin))
                WalletUtil.setBackground(this, findViewById<LinearLayout>(R.id.detailButtonArea), R.drawable.round_four_side)
            }
        }
    }

    private fun setEnabledDetailDescriptionText(walletInfo: WalletInfo) {
        findViewById<TextView>(R.id.detailMessageEnabled).text = WalletUtil.fromHtml(getString(R.string.prepaid_payout_detail_message_enabled))
        // The item list depends on isLawsonAtmChargeEnabled, the same check that decides whether
        // lawsonBankPayout is shown in setPaymentMethodListener, so the text and the rows agree.
        findViewById<TextView>(R.id.detailMessageItem).text = ChargePayoutHelper.createEnabledDetailItemString(walletInfo, isLawsonAtmChargeEnabled())
        findViewById<TextView>(R.id.detailMessageDisp).text = WalletUtil.fromHtml(getString(R.string.prepaid_payout_detail_message_disp))
    }

    private fun setDisabledDetailDescriptionText(walletInfo: WalletInfo) {
        findViewById<TextView>(R.id.detailMessageDisabled).text = WalletUtil.fromHtml(getString(R.string.prepaid_payout_detail_message_disabled))
        findViewById<TextView>(R.id.detailMessageDisabledItem).text = ChargePayoutHelper.createDisabledDetailItemString(walletInfo)
        findViewById<TextView>(R.id.detailMessageDisabledDisp).text =
            WalletUtil.fromHtml(getString(R.string.prepaid_payout_detail_message_disabled_disp))
        // The disabled texts are filled, but their surrounding area is left gone, so this method
        // never makes them visible.
        findViewById<LinearLayout>(R.id.prepaidDescriptionDisabledArea).gone()
    }

    private fun setDescriptionTextHeight() {
        // This listener stays registered until the next call replaces it, so it runs on every
        // global layout pass. It gives detailMessageItem and detailMessageDisabledLayout the same
        // height by raising the shorter one to the taller one. Example: heights of 120 and 80 set
        // the second to 120. A height of 0 means not yet measured or gone, and such passes are
        // skipped. Once the heights match, later passes change nothing.
        val descriptionLayoutObserver = findViewById<LinearLayout>(R.id.detailMessageDisabledLayout).viewTreeObserver
        // The observer is read from the current layout on every call, and the previous call's
        // listener is removed from it before a new one is created.
        descriptionHeightListener?.let { descriptionLayoutObserver.removeOnGlobalLayoutListener(it) }
        descriptionHeightListener = ViewTreeObserver.OnGlobalLayoutListener {
            val enabledMessageHeight = findViewById<TextView>(R.id.detailMessageItem).height
            val disabledMessageHeight = findViewById<LinearLayout>(R.id.detailMessageDisabledLayout).height
            if (enabledMessageHeight != disabledMessageHeight && enabledMessageHeight != 0 && disabledMessageHeight != 0) {
                if (enabledMessageHeight > disabledMessageHeight) {
                    val layoutParams = findViewById<LinearLayout>(R.id.detailMessageDisabledLayout).layoutParams
                    layoutParams.height = enabledMessageHeight
                    findViewById<LinearLayout>(R.id.detailMessageDisabledLayout).layoutParams = layoutParams
                } else {
                    val layoutParams = findViewById<TextView>(R.id.detailMessageItem).layoutParams
                    layoutParams.height = disabledMessageHeight
                    findViewById<TextView>(R.id.detailMessageItem).layoutParams = layoutParams
                }
            }
        }
        descriptionLayoutObserver.addOnGlobalLayoutListener(descriptionHeightListener)
    }

    /**
     * Wires every charge entry. Every listener but auWalletChargeCard first returns early when
     * CoreSupport.isFastDoubleClick reports a repeat tap, so one double tap opens a single page.
     * Most rows open a URL string resource through WebViewBrowserTransHelper and then send a GA
     * log, some also a Repro event.
     */
    private fun setPaymentMethodListener() {
        findViewById<RelativeLayout>(R.id.jbankPayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_jbank_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_JibunBank", null)
            ReproUtil.sendEventTracking(ReproEventName.TAP_JBANK_CHARGE)
        }
        findViewById<RelativeLayout>(R.id.pointPayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_point_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_WALLETPoint", null)
            ReproUtil.sendEventTracking(ReproEventName.TAP_POINT_CHARGE)
        }
        findViewById<RelativeLayout>(R.id.sevenBankPayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // ATM rows hand off to ChargeTransHelper with the ChargeBankType type value. The SEVEN
            // row is always wired.
            ChargeTransHelper.transitionAtmCharge(this, ChargeBankType.SEVEN.type)
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.CHARGE_JBANK_AFTER_CLICK.categoryName, GaFbConstants.Action.PREPAID_CHARGE_SEVEN.actionName, null)
        }
        // When the whitelist flag is off, lawsonBankPayout keeps the visibility given by the
        // layout and gets no listener.
        if (isLawsonAtmChargeEnabled()) {
            findViewById<RelativeLayout>(R.id.lawsonBankPayout).visible()
            findViewById<RelativeLayout>(R.id.lawsonBankPayout).setOnClickListener {
                if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
                ChargeTransHelper.transitionAtmCharge(this, ChargeBankType.LAWSON.type)
                WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.CHARGE_JBANK_AFTER_CLICK.categoryName,
                    GaFbConstants.Action.PREPAID_CHARGE_LAWSON_ATM.actionName,
                    null
                )
            }
        }
        findViewById<RelativeLayout>(R.id.auShopPayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_shop_url)
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.CHARGE_JBANK_AFTER_CLICK.categoryName, GaFbConstants.Action.PREPAID_CHARGE_STORE.actionName, null)
        }
        findViewById<RelativeLayout>(R.id.lawsonPayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_lawson_url)
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.CHARGE_JBANK_AFTER_CLICK.categoryName, GaFbConstants.Action.PREPAID_CHARGE_LAWSON.actionName, null)
        }
        findViewById<RelativeLayout>(R.id.smartLoanPayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // The smart loan status is read at tap time: APPLY or VALID goes to the charge URL,
            // and any other status goes to the apply URL.
            when (presenter.loadSmartLoanInfo()) {
                SmartLoanContractStatusCode.APPLY, SmartLoanContractStatusCode.VALID ->
                    WebViewBrowserTransHelper.moveWebView(this, R.string.charge_smart_loan_charge_url)
                else -> WebViewBrowserTransHelper.moveWebView(this, R.string.charge_smart_loan_apply_url)
            }
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.CHARGE_CLICK.categoryName, GaFbConstants.Action.PREPAID_CHARGE_DETAIL_JBANK_AFTER_SMART_LOAN.actionName, null)
        }
        findViewById<RelativeLayout>(R.id.easyPayLayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // The confirm dialog appears only on the first tap ever, because the preference
            // defaults to true and is set to false right after show. Later taps, even in new
            // sessions, go straight to the URL. Both the dialog type and the URL depend on whether
            // userType is UQ_USER, and the log and Repro event are sent on both paths.
            val showDialog = PrefUtil.getSpValBoolean(this, "disp_easy_pay_confirm_dialog", true)
            if (showDialog) {
                val type = if (userType == UserType.UQ_USER) {
                    ChargeConfirmDialog.ChargeType.UQ_EASY_PAY
                } else {
                    ChargeConfirmDialog.ChargeType.EASY_PAY
                }
                val dialog = ChargeConfirmDialog(this, type)
                dialog.show()
                PrefUtil.putSpValBoolean(this, "disp_easy_pay_confirm_dialog", false)
            } else {
                if (userType == UserType.UQ_USER) {
                    WebViewBrowserTransHelper.moveWebView(this, R.string.uq_easypay_url)
                } else {
                    WebViewBrowserTransHelper.moveWebView(this, R.string.charge_decide_amount_url)
                }
            }
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_EasyAccount", null)
            ReproUtil.sendEventTracking(ReproEventName.TAP_KANTAN_CHARGE)
        }
        findViewById<RelativeLayout>(R.id.creditCardLayout).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // Uses the same once-only pattern under its own preference key. On later taps
            // ChromeWebViewCompat opens the URL. CHROME_NOT_FOUND and UNSUPPORTED_CHROME_VERSION
            // lead to an update dialog, INVALID_SIGNATURE to an invalid-browser dialog and
            // DISABLED to a settings dialog. Any other error type is ignored, and each dialog gets
            // its own page-view, action and cancel log names.
            val isShowDialog = PrefUtil.getSpValBoolean(this, "disp_credit_confirm_dialog", true)
            if (isShowDialog) {
                ChargeConfirmDialog(this, ChargeConfirmDialog.ChargeType.CREDIT).show()
                PrefUtil.putSpValBoolean(this, "disp_credit_confirm_dialog", false)
            } else {
                val url = getString(R.string.charge_credit_card_url)
                val activity = this
                ChromeWebViewCompat.openUrlWithTlsV12Directly(
                    activity,
                    Uri.parse(url),
                    { errorType: ChromeWebViewCompat.ErrorType ->
                        when (errorType) {
                            ChromeWebViewCompat.ErrorType.CHROME_NOT_FOUND,
                            ChromeWebViewCompat.ErrorType.UNSUPPORTED_CHROME_VERSION ->
                                ChromeWebViewCompat.showChromeUpdateDialog(
                                    activity,
                                    "PV_New_Charge_Chrome_Download1",
                                    "New_Charge_Chrome_Download1",
                                    "New_Charge_Chrome_Download1_Cancel"
                                )
                            ChromeWebViewCompat.ErrorType.INVALID_SIGNATURE ->
                                ChromeWebViewCompat.showInvalidChromeDialog(
                                    activity,
                                    "PV_New_Charge_Chrome_Download2",
                                    "New_Charge_Chrome_Download2",
                                    "New_Charge_Chrome_Download2_Cancel"
                                )
                            ChromeWebViewCompat.ErrorType.DISABLED ->
                                ChromeWebViewCompat.showChromeEnabledSettingsDialog(
                                    activity,
                                    "PV_New_Charge_Chrome_Config",
                                    "New_Charge_Chrome_Config",
                                    "New_Charge_Chrome_Config_Cancel"
                                )
                            else -> { // Do nothing
                            }
                        }
                    },
                    object : ChromeWebViewCompat.ChromeDelegate {
                        // The ready intent is not started here; it is passed to
                        // showCreditCardChargeConfirmationDialog together with its page-view and
                        // action log names.
                        override fun handleChromeIntent(chromeIntent: Intent) {
                            ChromeWebViewCompat.showCreditCardChargeConfirmationDialog(
                                this@ChargeRegisteredJbankActivity,
                                chromeIntent,
                                "PV_New_Charge_Chrome_Attention",
                                "New_Charge_Chrome_Attention"
                            )
                        }
                    }
                )
            }
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_CreditCard", null)
        }
        findViewById<RelativeLayout>(R.id.auWalletChargeCard).setOnClickListener {
            // Sets the intent flag to true before the capture screen opens; the close icon and
            // back press set it back to false.
            CoreDataManager.setIntentFlg(true)
            ChargeTransHelper.movePosaCapture(this)
            WalletLogger.sendGaCxaCategoryActionLog("Action", "ChargeAfter_Launch_POSA_Camera", null)
        }
        findViewById<RelativeLayout>(R.id.otherBank).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_other_bank_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_OtherBank", null)
        }
    }

    private fun setChargeableAmountListener() {
        findViewById<RelativeLayout>(R.id.confirmChargeableAmount).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // userType is read at tap time. UQ_USER opens the chargeable amount page, and any
            // other type stays on this screen and calls presenter.loadEasyPayInfo. The log is sent
            // on both paths.
            if (userType == UserType.UQ_USER) {
                WebViewBrowserTransHelper.moveWebView(this, R.string.chargeable_amount_url)
            } else {
                presenter.loadEasyPayInfo()
            }
            WalletLogger.sendGaCxaCategoryActionLog("Action", "ChargeAfter_ChargeableAmountConfirm", null)
        }
    }

    private fun setAutoChargeListener() {
        findViewById<RelativeLayout>(R.id.autoChargeSetting).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // Sets the static QrFragment.isOpenedChargeFromQr flag to true before opening the auto
            // charge settings page, even though this screen is not the QR fragment.
            QrFragment.isOpenedChargeFromQr = true
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_auto_charge_setting_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_SettingAutoCharge", null)
        }
    }

    private fun setChargeHistoryListener() {
        findViewById<RelativeLayout>(R.id.confirmChargeHistory).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_history_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeAfter_ChargeHistory", null)
        }
    }

    private fun setChargeEnabledLayout(balanceAmount: String?) {
        // balanceAmount is filled into the charge_after_confirm_able_charge_amount template. The
        // help link inside the pane is given its listener each time the pane is shown.
        findViewById<TextView>(R.id.chargeableAmount).text = getString(R.string.charge_after_confirm_able_charge_amount, balanceAmount)
        findViewById<LinearLayout>(R.id.chargeAbleLayout).visible()
        findViewById<TextView>(R.id.styleChargeAfterConfAbleChargeTextLink).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_what_is_use_able_amt_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeLabelWhatIsUseableAmount", null)
        }
    }

    private fun setChargeDisabledLayout(easyPayChargeable: EasyPayChargeable) {
        // The message and help URL come from resource ids that EasyPayChargeable chooses for its
        // reason, with the reason code as the format argument. The URL is built only when the link
        // is tapped.
        findViewById<TextView>(R.id.chargeError).text =
            getString(easyPayChargeable.getChargeUseDisableReasonMessageResourceId(), easyPayChargeable.chargeUseDisableReason)
        findViewById<TextView>(R.id.chargeHelpLink).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(
                this,
                getString(easyPayChargeable.getChargeUseDisableReasonUrlResourceId(), easyPayChargeable.chargeUseDisableReason)
            )
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeLabelConditionUseKantan", null)
        }
        // The auto charge layout shows only for reasons CHARGE_ERROR_009 and CHARGE_ERROR_010,
        // overriding what updateChargePoint set from isAutoChargeEnabled.
        if (easyPayChargeable.chargeUseDisableReason == ChargeUseDisableReason.CHARGE_ERROR_009.code ||
            easyPayChargeable.chargeUseDisableReason == ChargeUseDisableReason.CHARGE_ERROR_010.code
        ) {
            findViewById<LinearLayout>(R.id.autoChargeLayout).visible()
        } else {
            findViewById<LinearLayout>(R.id.autoChargeLayout).gone()
        }
        findViewById<LinearLayout>(R.id.errorPaySettingLayout).visible()
    }

    private fun setChargeErrorLayout(warningType: String) {
        findViewById<RelativeLayout>(R.id.chargeMessageError).visible()
        // "other" is a marker passed by updateContentView for the generic text. Any other string
        // is treated as an error code and filled into charge_error_network, so a code C shows that
        // template with C in it. Earlier result panes are not hidden here.
        if ("other" == warningType) {
            findViewById<TextView>(R.id.chargeErrorMessageText).text = getString(R.string.charge_error_other)
        } else {
            findViewById<TextView>(R.id.chargeErrorMessageText).text = getString(R.string.charge_error_network, warningType)
        }
    }

    private fun getBalloonWords(uType: UserType?): String? {
        // Returns null when there is no key for the user type, no control URL info or whitelist
        // value, an empty url or one without '=', empty text after the '=', or text equal to the
        // dismissed text. Only the first whitelist entry is used.
        getWhiteListFromUserType(uType)?.let {
            val whiteListArray = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
                ?.getWhitelistValue(it)
            whiteListArray?.firstOrNull()?.let { item ->
                if (item.url.isNullOrEmpty() || item.url.contains("=").not()) {
                    return null
                }
                // split gives every piece, and index 1 is the text between the first and second
                // '='. Example: "k=Hello" gives "Hello", "k=a=b" gives "a", and "k=" gives an
                // empty string, which returns null below.
                val words = item.url.split("=")[1]
                if (words.isEmpty()) {
                    return null
                }
                // The stored value is what the balloon close handler saved, so text that was
                // already dismissed is suppressed.
                return if (words == PrefUtil.getSpValStr(this, it)) {
                    null
                } else {
                    words
                }
            } ?: run {
                return null
            }
        } ?: run {
            return null
        }
    }

    /**
     * The same string serves as the whitelist key and as the preference key for the dismissed
     * balloon text. User types other than the three listed, or null, get no key and therefore no
     * balloon.
     */
    private fun getWhiteListFromUserType(userType: UserType?): String? {
        return when (userType) {
            UserType.AU_USER -> "au_pay_card_balloon_registered_enabled_au"
            UserType.UQ_USER -> "au_pay_card_balloon_registered_enabled_uq"
            UserType.OPEN_USER -> "au_pay_card_balloon_registered_enabled_open"
            else -> null
        }
    }

    private fun isLawsonAtmChargeEnabled(): Boolean {
        // Returns false when no control URL info is available.
        ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.let {
            return it.hasWhiteList("lawson_atm_charge_enabled")
        }
        return false
    }

    private fun isAutoChargeEnabled(): Boolean {
        // Elvis binds tighter than ||, so this reads as (the whitelist flag, or false without
        // control info) or (userType is not UQ_USER). Example: a UQ_USER sees auto charge only
        // when the flag is present, while any other type, including null before the first update,
        // always does.
        return ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList(
            "auto_charge_setting_for_all_user_enabled"
        ) ?: false || userType != UserType.UQ_USER
    }

    companion object {
        /**
         * Extra key written by createIntent and read in onCreate.
         */
        private const val EXTRA_IS_FROM_PAYOUT = "isFromPayout"

        @JvmStatic
        fun createIntent(context: Context, isSchema: Boolean, isFromPayout: Boolean = false): Intent {
            // isFromPayout defaults to false, and JvmStatic lets Java callers use createIntent
            // without going through Companion. isSchema is stored under a literal key that this
            // class does not read.
            val intent = Intent(context, ChargeRegisteredJbankActivity::class.java)
            intent.putExtra("isSchema", isSchema)
            intent.putExtra(EXTRA_IS_FROM_PAYOUT, isFromPayout)
            return intent
        }
    }
}
