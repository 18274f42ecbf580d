/*
 * Shows the charge screen: the balances, the charge methods and a check of how much can be charged
 * by the easy-pay route, with each charge method opening a web page, dialog or camera screen.
 * onCreate builds a ChargeRegisteredJbankPresenter from five repositories and passes this activity
 * as its view. Each onResume calls presenter.start(), and the overridden view methods below fill
 * in the screen. updateContentView can swap between two layouts when the open status changes, so
 * it re-runs initToolBar and initViews afterwards to bind the new view tree. The isOpen and
 * isSchema fields carry state across these calls, and the push URL and title stored in preferences
 * are read in onCreate and cleared in onPause.
 */
package jp.bravovel.wallet.top.ui.main

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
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
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isGone
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.qr.ui.fragment.QrFragment
import jp.bravovel.wallet.top.data.constants.GAConstants
import jp.bravovel.wallet.top.presentation.main.ChargeRegisteredJbankContract
import jp.bravovel.wallet.top.presentation.main.ChargeRegisteredJbankPresenter
import jp.bravovel.wallet.top.remote.api.enum_.ChargeUseDisableReason
import jp.bravovel.wallet.top.remote.api.model.EasyPayChargeable
import jp.bravovel.wallet.top.remote.api.model.PointConvertYen
import jp.bravovel.wallet.top.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.util.ChargePayoutHelper
import jp.bravovel.wallet.util.ChromeWebViewCompat
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.TransUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.dialog.ChargeConfirmDialog
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class ChargeRegisteredJbankActivity : BaseActivity(), ChargeRegisteredJbankContract.View {
    /**
     * Tracks which layout is inflated: false means activity_charge_registered_jbank, true means
     * the _open variant. It starts false to match the layout set in onCreate, and
     * updateContentView compares it with the latest WalletInfo to decide whether to re-inflate.
     */
    private var isOpen = false
    /**
     * Comes from the launching intent's extra. It is read again on back press and on the toolbar
     * close icon, where CoreDataManager's intent flag is set to its negation.
     */
    private var isSchema = false
    override lateinit var presenter: ChargeRegisteredJbankContract.Presenter

    /**
     * Builds the presenter before setContentView, so the presenter already has this view when
     * onResume calls start().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // リポジトリの取得とプレゼンターのインスタンス化
        val topScreenInfoRepository = Injection.provideTopScreenInfoRepository(
            WalletApplication().get(this@ChargeRegisteredJbankActivity) as Application
        )
        val smartLoanInfoRepository = Injection.provideSmartLoanInfoRepository()
        val walletInfoRepository = Injection.provideWalletInfoRepository(
            WalletApplication().get(this@ChargeRegisteredJbankActivity) as Application
        )
        val easyPayInfoRepository = Injection.provideEasyPayInfoRepository(
            WalletApplication().get(this@ChargeRegisteredJbankActivity) as Application
        )
        val pointConvertYenInfoRepository = Injection.providePointConvertYenInfoRepository()
        // The last argument is this activity, which serves as the presenter's view, so the
        // presenter's results come back through the overridden methods in this class.
        presenter = ChargeRegisteredJbankPresenter(
            topScreenInfoRepository,
            smartLoanInfoRepository,
            walletInfoRepository,
            easyPayInfoRepository,
            pointConvertYenInfoRepository,
            this
        )
        WalletCommon.setActivityHistoryList(this)
        setContentView(R.layout.activity_charge_registered_jbank)
        // Defaults to false when the extra is absent, for example when the intent was not built by
        // createIntent.
        isSchema = intent.getBooleanExtra(INTENT_PARAM_IS_SCHEMA, false)

        // プッシュ通知のURLがチャージのスキームの場合
        val pushUrl = PrefUtil.getSpValStr(this@ChargeRegisteredJbankActivity, "pushUrl")
        // Maps the stored push URL to a SchemeType. Only SchemeType.CHARGE triggers the
        // push-specific display log, with the stored push title appended to the event name.
        val schemeType = SchemeType.getLoginScheme(pushUrl)
        val pushTitle = PrefUtil.getSpValStr(this@ChargeRegisteredJbankActivity, "pushTitle")
        if (schemeType == SchemeType.CHARGE) {
            // ログ送信
            WalletLogger.sendGaCxaDispLog("ChargeAfter_Push_$pushTitle")
        }
    }

    /**
     * Runs on every return to the screen, including after the web views opened by the listeners
     * close, so balances are fetched again each time.
     */
    override fun onResume() {
        super.onResume()
        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_CHARGE)
        //OPOチェック
        presenter.sendOPOStatus(this@ChargeRegisteredJbankActivity)
        // thisがViewインテフェースを継承しているので、このクラスのviewに対して、初期化処理を行う
        presenter.start()
        //ログ送信
        WalletLogger.sendGaCxaDispLog("ChargeAfter")
    }

    /**
     * Resets both push preferences, so a later onCreate does not log the screen as opened from a
     * push unless a new push value is stored.
     */
    override fun onPause() {
        super.onPause()
        PrefUtil.putSpValStr(this@ChargeRegisteredJbankActivity, "pushUrl", "")
        PrefUtil.putSpValStr(this@ChargeRegisteredJbankActivity, "pushTitle", "")
    }

    /**
     * Mirrors the toolbar close icon in initToolBar. For example, isSchema true (launched by
     * scheme) stores false, and isSchema false stores true.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        CoreDataManager.setIntentFlg(!isSchema)
    }

    /**
     * Delegates the decision for the given result code to VTKTHelper, using this activity as
     * context.
     */
    override fun isVTKTEnabled(resultCode: Int): Boolean {
        return VTKTHelper.isVTKTEnabled(this@ChargeRegisteredJbankActivity, resultCode)
    }

    /**
     * While shown, the overlay is clickable and long-clickable so it takes touches meant for the
     * views under it. Hiding it only sets it gone, and a gone view gets no touches.
     */
    override fun setProgressIndicator(active: Boolean) {
        if (active) {
            findViewById<RelativeLayout>(R.id.progress_layout).visible()
            findViewById<RelativeLayout>(R.id.progress_layout).isClickable = true
            findViewById<RelativeLayout>(R.id.progress_layout).isLongClickable = true
        } else {
            findViewById<RelativeLayout>(R.id.progress_layout).gone()
        }
    }

    /**
     * When shouldUpdateBalance() is false, all three balance fields show the same placeholder
     * string instead of a stale number. Otherwise each amount is formatted with thousands commas.
     */
    override fun updateBalance(walletInfo: WalletInfo) {
        if (walletInfo.shouldUpdateBalance()) {
            findViewById<TextView>(R.id.totalPrepaidBalance).text =
                walletInfo.prepaid.totalPrepaidBalance.toStringWithComma()
            findViewById<TextView>(R.id.cashBalance).text =
                walletInfo.prepaid.cashBalance.toStringWithComma()
            findViewById<TextView>(R.id.prepaidBalance).text =
                walletInfo.prepaid.prepaidBalance.toStringWithComma()
        } else {
            findViewById<TextView>(R.id.totalPrepaidBalance).text =
                getString(R.string.prepaid_payout_default_value)
            findViewById<TextView>(R.id.cashBalance).text =
                getString(R.string.prepaid_payout_default_value)
            findViewById<TextView>(R.id.prepaidBalance).text =
                getString(R.string.prepaid_payout_default_value)
        }
    }

    /**
     * The book balance is comma-formatted into a template string and shown. When
     * shouldUpdateJbankBalance() is false, the whole line is hidden rather than showing a
     * placeholder.
     */
    override fun updateJbankBalance(walletInfo: WalletInfo) {
        if (walletInfo.shouldUpdateJbankBalance()) {
            findViewById<TextView>(R.id.jbankBookBalance).text =
                getString(
                    R.string.charge_after_confirm_jbank_book_balance,
                    walletInfo.jbankInfo.jbankBookBalance.toStringWithComma()
                )
            findViewById<TextView>(R.id.jbankBookBalance).visible()
        } else {
            findViewById<TextView>(R.id.jbankBookBalance).gone()
        }
    }

    /**
     * A null result or a non-success result code hides both point rows. Otherwise the converted
     * yen amount is formatted into a template.
     */
    override fun updateChargePoint(pointConvertYen: PointConvertYen?) {
        if (pointConvertYen == null || !pointConvertYen.pointif.isResultCodeSuccess) {
            findViewById<TextView>(R.id.pointBalance).gone()
            findViewById<TextView>(R.id.pointBalanceMessage).gone()
        } else {
            findViewById<TextView>(R.id.pointBalance).visible()
            findViewById<TextView>(R.id.pointBalanceMessage).visible()
            findViewById<TextView>(R.id.pointBalance).text = getString(
                R.string.charge_after_confirm_point_balance,
                pointConvertYen.pointif.convertedYenAmount?.toStringWithComma()
            )
        }
        // Runs in both branches and puts the easy-pay area back to its first state: the
        // auto-charge row and the check button are shown, and the result and error layouts from an
        // earlier check are hidden.
        findViewById<LinearLayout>(R.id.autoChargeLayout).visible()
        findViewById<RelativeLayout>(R.id.confirmChargeableAmount).visible()
        findViewById<LinearLayout>(R.id.chargeAbleLayout).gone()
        findViewById<LinearLayout>(R.id.errorPaySettingLayout).gone()
        findViewById<RelativeLayout>(R.id.chargeMessageError).gone()
    }

    /**
     * The check button is hidden first, so after any outcome only the result, disabled or error
     * layout is left in that area.
     */
    override fun updateEasyPayPossibleAmount(easyPayInfo: EasyPayInfo) {
        findViewById<RelativeLayout>(R.id.confirmChargeableAmount).gone()
        // The server error code is read from the local system info table, not from easyPayInfo, so
        // a stored code decides the outcome even when easyPayInfo carries chargeable data.
        val systemInfoDao = SystemInfoDao(DbManager(applicationContext))
        //課金可能額サーバーエラーコードの取得
        val easyPayErrorCode = systemInfoDao.getSystemInfo("GetKantanChargeableServerErrorCode")
        // Any stored value other than "LTTE00000" is shown as a network error that includes the
        // code, and the chargeable data is then ignored.
        if ("LTTE00000" != easyPayErrorCode) {
            this.setChargeErrorLayout(easyPayErrorCode)
            return
        }
        val easyPayChargeable = easyPayInfo.chargeable
        // イージーペイ料金お支払い情報に課金可能・不可表示
        if (easyPayChargeable.chargeUseAbds == 1) {
            this.setChargeEnabledLayout(easyPayChargeable.chargeUseAbleBalAmt.toStringWithComma())
        } else {
            this.setChargeDisabledLayout(easyPayChargeable)
        }
    }

    /**
     * On a result error only the generic error message and the toolbar are set up. initViews is
     * skipped, so no listeners are bound in that pass.
     */
    override fun updateContentView(walletInfo: WalletInfo) {
        if (walletInfo.hasResultError()) {
            setChargeErrorLayout("other")
            initToolBar()
            return
        }
        when {
            // 口座ステータスが変更した場合、画面も更新する
            walletInfo.isChangedOpenStatus(isOpen) -> {
                // 状態を記憶する
                isOpen = walletInfo.isOpenUser()
                if (isOpen) {
                    // setContentView replaces the whole view tree, which drops every listener and
                    // text set before. That is why initToolBar and initViews run after this block
                    // on every call, not only when the layout changes.
                    setContentView(R.layout.activity_charge_registered_jbank_open)
                } else {
                    setContentView(R.layout.activity_charge_registered_jbank)
                }
            }
        }
        initToolBar()
        initViews(walletInfo)
    }

    private fun initToolBar() {
        // Returns quietly if the current layout has no toolbar, so this method can run after
        // either layout or in the error path.
        val toolbar = findViewById<WalletToolBar>(R.id.toolbar) ?: return
        val titleResource = getString(R.string.charge_after_confirm_title)
        WalletToolBarPresetComposable.setActionBarCloseAndTitle(
            toolbar,
            titleResource,
            object : WalletToolBar.OnCloseIconClickListener {
                override fun onClick() {
                    // Sets the same intent flag as onBackPressed before finishing, so closing by
                    // the icon and going back leave CoreDataManager in the same state.
                    CoreDataManager.setIntentFlg(!isSchema)
                    finish()
                }
            })
    }

    private fun initViews(walletInfo: WalletInfo) {
        // The smart-loan row's visibility is set again on each call, so it follows the latest
        // WalletInfo after a refresh.
        if (walletInfo.isAllowedToShowSmartLoan()) {
            findViewById<RelativeLayout>(R.id.smartLoanPayout).visible()
        } else {
            findViewById<RelativeLayout>(R.id.smartLoanPayout).gone()
        }
        // In the open layout the easy-pay row and the check button are hidden. The check listener
        // is also not registered for that layout, as shown further down.
        if (isOpen) {
            findViewById<RelativeLayout>(R.id.easyPayLayout).gone()
            findViewById<RelativeLayout>(R.id.confirmChargeableAmount).gone()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeColors(
            WalletUtil.getColor(this@ChargeRegisteredJbankActivity, R.color.au_brand)
        )
        // The spinner is stopped at once because loading is shown by setProgressIndicator's
        // overlay. The refresh then repeats the same presenter.start() that onResume uses.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    presenter.start()
                    //ログ送信
                    WalletLogger.sendGaCxaDispLog("ChargeAfter_Update")
                }
            })
        // Each balance field gets the Avenir face loaded from assets. This is repeated on every
        // initViews call, because a re-inflated layout would otherwise use the default face.
        findViewById<TextView>(R.id.totalPrepaidBalance).typeface =
            Typeface.createFromAsset(assets, "AvenirLTStd-Light.otf")
        findViewById<TextView>(R.id.cashBalance).typeface =
            Typeface.createFromAsset(assets, "AvenirLTStd-Light.otf")
        findViewById<TextView>(R.id.prepaidBalance).typeface =
            Typeface.createFromAsset(assets, "AvenirLTStd-Light.otf")
        setPrepaidPayoutDetailsListener()
        // The payout button is hidden on every initViews call, whichever layout is inflated.
        findViewById<Button>(R.id.prepaidPayoutAbleButton).gone()
        setShowDetailButton(walletInfo)
        setPaymentMethodListener()
        if (!isOpen) {
            setChargeableAmountListener()
        }
        setAutoChargeListener()
        setChargeHistoryListener()
    }

    private fun setPrepaidPayoutDetailsListener() {
        findViewById<RelativeLayout>(R.id.prepaidPayoutDescription).setOnClickListener {
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.prepaid_payout_detail_description_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeAfter_DetailRemittanceAndPayout",
                null
            )
        }
    }

    /**
     * Binds the expand/collapse toggle and fills both the enabled and the disabled texts of the
     * breakdown section.
     */
    private fun setShowDetailButton(walletInfo: WalletInfo) {
        setDetailDescriptionListener()
        setEnabledDetailDescriptionText(walletInfo)
        setDisabledDetailDescriptionText(walletInfo)
    }

    private fun setDetailDescriptionListener() {
        // Toggles the breakdown open or closed. Its gone/visible state decides the direction, and
        // the arrow icon, bottom margin and background change to match.
        findViewById<LinearLayout>(R.id.detailButtonArea).setOnClickListener {
            val llayoutParams = findViewById<LinearLayout>(R.id.detailButtonArea).layoutParams
            // The cast throws a ClassCastException if the parent layout gives detailButtonArea
            // params that are not MarginLayoutParams.
            val params: ViewGroup.MarginLayoutParams = llayoutParams as ViewGroup.MarginLayoutParams
            if (findViewById<LinearLayout>(R.id.detailContentView).isGone()) {
                findViewById<ImageView>(R.id.expansionImage)
                    .setImageResource(R.drawable.prepaid_detail_open)
                findViewById<LinearLayout>(R.id.detailContentView).visible()
                // When open, the button gets the smallest margin and a background rounded on two
                // sides so it joins the expanded content below it. The log is sent only when
                // opening.
                params.bottomMargin = WalletUtil.dpToPx(
                    this@ChargeRegisteredJbankActivity,
                    resources.getDimension(R.dimen.prepaid_payout_most_small_margin).toDouble()
                )
                WalletUtil.setBackground(
                    this@ChargeRegisteredJbankActivity,
                    findViewById(R.id.detailButtonArea),
                    R.drawable.layout_prepaid_payout_detail_round_two_side
                )

                // ログ送信
                WalletLogger.sendGaCxaCategoryActionLog(
                    "Browse",
                    "ChargeAfter_BreakdownExplanation",
                    null
                )
            } else {
                findViewById<ImageView>(R.id.expansionImage)
                    .setImageResource(R.drawable.ic_action_next_item_close)
                findViewById<LinearLayout>(R.id.detailContentView).gone()
                // When closed, the button goes back to the small margin and a background rounded
                // on four sides, and no log is sent.
                params.bottomMargin = WalletUtil.dpToPx(
                    this@ChargeRegisteredJbankActivity,
                    resources.getDimension(R.dimen.prepaid_payout_small_margin).toDouble()
                )
                WalletUtil.setBackground(
                    this@ChargeRegisteredJbankActivity,
                    findViewById(R.id.detailButtonArea),
                    R.drawable.round_four_side
                )
            }
        }
    }

    /**
     * The fixed message strings are parsed as HTML, while the item list is built from WalletInfo
     * by ChargePayoutHelper.
     */
    private fun setEnabledDetailDescriptionText(walletInfo: WalletInfo) {
        findViewById<TextView>(R.id.detailMessageEnabled).text =
            WalletUtil.fromHtml(getString(R.string.prepaid_payout_detail_message_enabled))
        findViewById<TextView>(R.id.detailMessageItem).text =
            ChargePayoutHelper.createEnabledDetailItemString(walletInfo)
        findViewById<TextView>(R.id.detailMessageDisp).text =
            WalletUtil.fromHtml(getString(R.string.prepaid_payout_detail_message_disp))
    }

    private fun setDisabledDetailDescriptionText(walletInfo: WalletInfo) {
        findViewById<TextView>(R.id.detailMessageDisabled).text =
            WalletUtil.fromHtml(getString(R.string.prepaid_payout_detail_message_disabled))
        findViewById<TextView>(R.id.detailMessageDisabledItem).text =
            ChargePayoutHelper.createDisabledDetailItemString(walletInfo)
        findViewById<TextView>(R.id.detailMessageDisabledDisp).text =
            WalletUtil.fromHtml(getString(R.string.prepaid_payout_detail_message_disabled_disp))
        // The disabled texts are filled, but their container is left hidden.
        findViewById<LinearLayout>(R.id.prepaidDescriptionDisabledArea).gone()
    }

    private fun setPaymentMethodListener() {
        // Each charge method below opens its own string-resource URL in a web view and logs the
        // tap. Some also send a tracking event.
        findViewById<RelativeLayout>(R.id.jbankPayout).setOnClickListener {
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.charge_jbank_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeAfter_JibunBank",
                null
            )
            // REPROトラッキング送信
            ReproUtil.sendEventTracking(ReproEventName.TAP_JBANK_CHARGE)
        }
        findViewById<RelativeLayout>(R.id.pointPayout).setOnClickListener {
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.charge_point_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeAfter_WALLETPoint",
                null
            )
            // REPROトラッキング送信
            ReproUtil.sendEventTracking(ReproEventName.TAP_POINT_CHARGE)
        }
        findViewById<RelativeLayout>(R.id.sevenBankPayout).setOnClickListener {
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.seven_bank_charge_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                GAConstants.Category.CHARGE_JBANK_AFTER_CLICK.categoryName,
                GAConstants.Action.PREPAID_CHARGE_SEVEN.actionName,
                null
            )
        }
        findViewById<RelativeLayout>(R.id.auShopPayout).setOnClickListener {
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.charge_shop_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                GAConstants.Category.CHARGE_JBANK_AFTER_CLICK.categoryName,
                GAConstants.Action.PREPAID_CHARGE_STORE.actionName,
                null
            )
        }
        findViewById<RelativeLayout>(R.id.lawsonPayout).setOnClickListener {
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.charge_lawson_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                GAConstants.Category.CHARGE_JBANK_AFTER_CLICK.categoryName,
                GAConstants.Action.PREPAID_CHARGE_LAWSON.actionName,
                null
            )
        }
        findViewById<RelativeLayout>(R.id.smartLoanPayout).setOnClickListener {
            // The presenter's contract status picks the target. APPLY or VALID opens the
            // smart-loan charge page, and any other status, such as no contract, opens the
            // application page.
            when (presenter.loadSmartLoanInfo()) {
                SmartLoanContractStatusCode.APPLY, SmartLoanContractStatusCode.VALID -> {
                    TransUtil.moveWebView(
                        this@ChargeRegisteredJbankActivity,
                        getString(R.string.charge_smart_loan_charge_url)
                    )
                }
                else -> {
                    TransUtil.moveWebView(
                        this@ChargeRegisteredJbankActivity,
                        getString(R.string.charge_smart_loan_apply_url)
                    )
                }
            }
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                GAConstants.Category.CHARGE_CLICK.categoryName,
                GAConstants.Action.PREPAID_CHARGE_DETAIL_JBANK_AFTER_SMART_LOAN.actionName,
                null
            )
        }
        findViewById<RelativeLayout>(R.id.easyPayLayout).setOnClickListener {
            // The preference defaults to true, so the first tap ever shows the confirmation dialog
            // and stores false. Every later tap goes straight to the amount page. The log and
            // tracking event are sent in both cases.
            if (PrefUtil.getSpValBoolean(
                    this@ChargeRegisteredJbankActivity,
                    "disp_easy_pay_confirm_dialog", true
                )
            ) {
                val confirmDialog =
                    ChargeConfirmDialog(
                        this@ChargeRegisteredJbankActivity,
                        ChargeConfirmDialog.ChargeType.EASY_PAY
                    )
                confirmDialog.show()
                PrefUtil.putSpValBoolean(
                    this@ChargeRegisteredJbankActivity,
                    "disp_easy_pay_confirm_dialog", false
                )
            } else {
                TransUtil.moveWebView(
                    this@ChargeRegisteredJbankActivity,
                    getString(R.string.charge_decide_amount_url)
                )
            }
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeAfter_EasyAccount",
                null
            )
            // REPROトラッキング送信
            ReproUtil.sendEventTracking(ReproEventName.TAP_KANTAN_CHARGE)
        }
        findViewById<RelativeLayout>(R.id.creditCardLayout).setOnClickListener {
            // Ignores a second tap that comes too quickly, so the dialog or browser is not opened
            // twice.
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // Same one-time dialog rule as easy pay, under its own preference key, so seeing one
            // dialog does not skip the other.
            if (PrefUtil.getSpValBoolean(
                    this@ChargeRegisteredJbankActivity,
                    "disp_credit_confirm_dialog",
                    true
                )
            ) {
                val confirmDialog = ChargeConfirmDialog(
                    this@ChargeRegisteredJbankActivity,
                    ChargeConfirmDialog.ChargeType.CREDIT
                )
                confirmDialog.show()
                PrefUtil.putSpValBoolean(
                    this@ChargeRegisteredJbankActivity,
                    "disp_credit_confirm_dialog",
                    false
                )
            } else {
                // The card page is opened through Chrome. Failures come to the error callback, and
                // a usable Chrome is handed to the delegate instead of being launched here.
                ChromeWebViewCompat.openUrlWithTlsV12Directly(this@ChargeRegisteredJbankActivity,
                    Uri.parse(getString(R.string.charge_credit_card_url)),
                    { error ->
                        when (error) {
                            // A missing or unsupported Chrome leads to the update dialog, an
                            // invalid signature to the invalid-Chrome dialog, and disabled Chrome
                            // to the settings dialog. Every other error type does nothing.
                            ChromeWebViewCompat.ErrorType.CHROME_NOT_FOUND,
                            ChromeWebViewCompat.ErrorType.UNSUPPORTED_CHROME_VERSION,
                            ->
                                ChromeWebViewCompat.showChromeUpdateDialog(
                                    this@ChargeRegisteredJbankActivity,
                                    "PV_New_Charge_Chrome_Download1",
                                    "New_Charge_Chrome_Download1",
                                    "New_Charge_Chrome_Download1_Cancel",
                                )

                            ChromeWebViewCompat.ErrorType.INVALID_SIGNATURE ->
                                ChromeWebViewCompat.showInvalidChromeDialog(
                                    this@ChargeRegisteredJbankActivity,
                                    "PV_New_Charge_Chrome_Download2",
                                    "New_Charge_Chrome_Download2",
                                    "New_Charge_Chrome_Download2_Cancel",
                                )

                            ChromeWebViewCompat.ErrorType.DISABLED ->
                                ChromeWebViewCompat.showChromeEnabledSettingsDialog(
                                    this@ChargeRegisteredJbankActivity,
                                    "PV_New_Charge_Chrome_Config",
                                    "New_Charge_Chrome_Config",
                                    "New_Charge_Chrome_Config_Cancel"
                                )

                            else -> Unit
                        }
                    },
                    object : ChromeWebViewCompat.ChromeDelegate {
                        // The Chrome intent is not started directly. It is passed to a
                        // confirmation dialog along with its log names.
                        override fun handleChromeIntent(chromeIntent: Intent) {
                            ChromeWebViewCompat.showCreditCardChargeConfirmationDialog(
                                this@ChargeRegisteredJbankActivity,
                                chromeIntent,
                                "PV_New_Charge_Chrome_Attention",
                                "New_Charge_Chrome_Attention",
                            )
                        }
                    })
            }
            // Logged whether the dialog or the browser path was taken.
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeAfter_CreditCard",
                null
            )
        }
        findViewById<RelativeLayout>(R.id.auWalletChargeCard).setOnClickListener {
            // The intent flag is set to true before going to the POSA capture screen, whatever
            // isSchema holds.
            CoreDataManager.setIntentFlg(true)
            TransUtil.movePosaCapture(this@ChargeRegisteredJbankActivity)
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Action",
                "ChargeAfter_Launch_POSA_Camera",
                null
            )
        }
    }

    private fun setChargeableAmountListener() {
        // Only registered for the layout that is not open. It asks the presenter to load easy-pay
        // info, and updateEasyPayPossibleAmount in this class is the view method that shows that
        // kind of result.
        findViewById<RelativeLayout>(R.id.confirmChargeableAmount).setOnClickListener {
            presenter.loadEasyPayInfo()
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Action",
                "ChargeAfter_ChargeableAmountConfirm",
                null
            )
        }
    }

    private fun setAutoChargeListener() {
        findViewById<RelativeLayout>(R.id.autoChargeSetting).setOnClickListener {
            // QRからチャージを開いたフラグを立てる
            QrFragment.isOpenedChargeFromQr = true
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.charge_auto_charge_setting_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeAfter_SettingAutoCharge",
                null
            )
        }
    }

    private fun setChargeHistoryListener() {
        findViewById<RelativeLayout>(R.id.confirmChargeHistory).setOnClickListener {
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.charge_history_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeAfter_ChargeHistory",
                null
            )
        }
    }

    /**
     * The amount comes in already comma-formatted. The help link's listener is bound each time
     * this layout is shown.
     */
    private fun setChargeEnabledLayout(balanceAmount: String) {
        findViewById<TextView>(R.id.chargeableAmount).text =
            getString(R.string.charge_after_confirm_able_charge_amount, balanceAmount)
        findViewById<LinearLayout>(R.id.chargeAbleLayout).visible()
        findViewById<TextView>(R.id.styleChargeAfterConfAbleChargeTextLink).setOnClickListener {
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(R.string.charge_what_is_use_able_amt_url)
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeLabelWhatIsUseableAmount",
                null
            )
        }
    }

    private fun setChargeDisabledLayout(easyPayChargeable: EasyPayChargeable) {
        // The message resource is chosen by the chargeable data, and the reason code is passed as
        // the format argument. The help URL is built the same way with the URL resource.
        findViewById<TextView>(R.id.chargeError).text = getString(
            easyPayChargeable.chargeUseDisableReasonMessageResourceId,
            easyPayChargeable.chargeUseDisableReason
        )
        findViewById<TextView>(R.id.chargeHelpLink).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(
                this@ChargeRegisteredJbankActivity,
                getString(
                    easyPayChargeable.chargeUseDisableReasonUrlResourceId,
                    easyPayChargeable.chargeUseDisableReason
                )
            )
            // ログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeLabelConditionUseKantan",
                null
            )
        }
        // Only the disabled reasons CHARGE_ERROR_009 and CHARGE_ERROR_010 keep the auto-charge row
        // visible, and every other reason hides it.
        if (easyPayChargeable.chargeUseDisableReason == ChargeUseDisableReason.CHARGE_ERROR_009.code || easyPayChargeable.chargeUseDisableReason == ChargeUseDisableReason.CHARGE_ERROR_010.code) {
            findViewById<LinearLayout>(R.id.autoChargeLayout).visible()
        } else {
            findViewById<LinearLayout>(R.id.autoChargeLayout).gone()
        }
        findViewById<LinearLayout>(R.id.errorPaySettingLayout).visible()
    }

    /**
     * "other" is the sentinel passed by updateContentView on a result error and gives the generic
     * message. Any other string is shown inside the network error message.
     */
    private fun setChargeErrorLayout(errorCode: String) {
        findViewById<RelativeLayout>(R.id.chargeMessageError).visible()
        if ("other" == errorCode) {
            findViewById<TextView>(R.id.chargeErrorMessageText).text =
                getString(R.string.charge_error_other)
        } else {
            findViewById<TextView>(R.id.chargeErrorMessageText).text =
                getString(R.string.charge_error_network, errorCode)
        }
    }

    companion object {
        private const val INTENT_PARAM_IS_SCHEMA = "isSchema"

        @JvmStatic
        fun createIntent(context: Context, isSchema: Boolean): Intent {
            val intent = Intent(context, ChargeRegisteredJbankActivity::class.java)
            intent.putExtra(INTENT_PARAM_IS_SCHEMA, isSchema)
            return intent
        }
    }
}
