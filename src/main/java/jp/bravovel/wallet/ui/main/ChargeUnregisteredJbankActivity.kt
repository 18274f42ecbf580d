/*
 * Drives the charge screen shown to users who have not linked Jbank, and acts as the View half of
 * ChargeUnregisteredJbankContract. onCreate builds the presenter from repositories and shows the
 * AU layout. Each onResume restarts the presenter, and results come back through the View
 * overrides: updateContentView picks a layout by user type and wires every charge row, and
 * updateChargePoint and updateEasyPayPossibleAmount redraw the balance and the easy-pay area. The
 * userType field is the shared state: it decides the layout, which rows get listeners and whether
 * auto charge shows. Push info is read from preferences in onCreate and cleared in onPause.
 */
package jp.bravovel.wallet.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybedor.synapse.kddi.android.library.SynapseAnalytics

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.OPOHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.enum_.ChargeUseDisableReason
import jp.bravovel.wallet.data.source.remote.api.model.EasyPayChargeable
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.enums.ChargeBankType
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.presentation.main.ChargeUnregisteredJbankContract
import jp.bravovel.wallet.presentation.main.ChargeUnregisteredJbankPresenter
import jp.bravovel.wallet.qr.ui.fragment.QrFragment
import jp.bravovel.wallet.util.ChromeWebViewCompat
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.trans.AuPayCardTransHelper
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * じぶん銀行未連携時のチャージ画面
 */
class ChargeUnregisteredJbankActivity : BaseActivity(), ChargeUnregisteredJbankContract.View {
    /**
     * Assigned in onCreate before any lifecycle method that uses it. Being lateinit, reading it
     * before onCreate throws instead of yielding null.
     */
    override lateinit var presenter: ChargeUnregisteredJbankContract.Presenter

    /**
     * extraCode is a sentinel for setChargeErrorLayout: passing "other" selects the generic error
     * text, and any other string is shown inside the network error text.
     */
    private enum class ErrorCode(val extraCode: String) {
        ERROR_OTHER("other")
    }

    // 表示中のレイアウトのユーザー種別
    private var userType: UserType? = null
    /**
     * Limits the "Charge" display logs to the first onResume of this instance. It is not saved, so
     * a recreated activity logs them again.
     */
    private var firstLoad = true

    /**
     * Steps run in this order: build the presenter, set the flag, show the layout, log push, reset
     * the scheme, then load the token.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter gets the wallet, easy-pay, point conversion, credit card and smart loan
        // repositories plus this View, all from the application instance rather than the activity.
        presenter = ChargeUnregisteredJbankPresenter(Injection.provideWalletInfoRepository(
                WalletApplication.getInstance()),
                Injection.provideEasyPayInfoRepository(WalletApplication.getInstance()),
                Injection.providePointConvertYenInfoRepository(),
                Injection.provideCreditCardInfoRepository(WalletApplication.getInstance()),
                Injection.provideSmartLoanInfoRepository(),
                this)

        // 遷移フラグをON
        CoreDataManager.setIntentFlg(true)
        // The AU layout is the starting layout. userType is still null here, so the first
        // updateContentView decides whether to replace it.
        setContentView(R.layout.activity_charge_unregistered_jbank)

        // プッシュ通知から起動された場合、画面ごとのログを出す
        val pushUrl = PrefUtil.getSpValStr(this, "pushUrl")
        // Only a stored push URL that resolves to SchemeType.CHARGE gets a screen log, with the
        // stored title appended; a title "Spring" logs "Charge_Push_Spring".
        val scheme = SchemeType.getLoginScheme(pushUrl)
        val pushTitle = PrefUtil.getSpValStr(this, "pushTitle")
        // onPause empties both keys, so a later onCreate without a new push reads empty values.
        if (scheme == SchemeType.CHARGE) {
            WalletLogger.sendGaCxaDispLog("Charge_Push_$pushTitle")
        }

        // スキーム設定を空にしておく
        SchemeUtil.resetSchemePref(WalletApplication.getInstance())

        // OPOトークン取得
        OPOHelper.loadOPOAccessToken(this)
    }

    /**
     * start runs on every resume, so returning from any screen opened here reloads the content.
     */
    override fun onResume() {
        super.onResume()
        presenter.start()

        // OPOのステータスを送信
        if (!CoreDataManager.getmIntentTransFlg()) {
            // Skipped while CoreDataManager's trans flag is set. Pairs with cancelOPOStatus in
            // onPause.
            presenter.sendOPOStatus(this)
        }

        // The GA and Firebase screen logs fire once per instance, but the Repro event below fires
        // on every resume.
        if (firstLoad) {
            WalletLogger.sendGaCxaDispLog("Charge")
            FirebaseAnalyticsHelper.logScreenEvent(Screen.CHARGE_BEFORE.screenName)
            firstLoad = false
        }
        // Sent on every resume, including returns from WebViews opened by this screen.
        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_CHARGE_NOT_COLLABO_JBANK)
    }

    /**
     * Runs on every pause, including when a WebView opened from this screen covers it, so the push
     * keys are gone before onResume runs again.
     */
    override fun onPause() {
        super.onPause()

        // プッシュ通知内容を初期化
        val context = this
        // Clearing both keys stops a later onCreate from logging the same push a second time.
        PrefUtil.putSpValStr(context, "pushUrl", "")
        PrefUtil.putSpValStr(context, "pushTitle", "")

        // Sends the queued Synapse data using the activity as context.
        SynapseAnalytics.send(context)
        // onCancel is called first, and then the status call started in onResume is cancelled
        // using the application context.
        presenter.onCancel()

        // OPO呼び出しを解除
        presenter.cancelOPOStatus(WalletApplication.getInstance())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told after the activity's own teardown has run.
        presenter.onFinish()
    }

    override fun onBackPressed() {
        // Routes back presses through closeActivity so the transition flag is cleared before
        // finishing, just as the toolbar close icon does.
        closeActivity()
    }

    /**
     * While shown, the overlay is made clickable so taps landing on it are consumed rather than
     * reaching views behind it. Hiding only sets it gone, which stops touches anyway.
     */
    override fun setProgressIndicator(active: Boolean) {
        val mProgress = findViewById<View>(R.id.chargeProgress)
        if (active) {
            mProgress.visible()
            mProgress.isClickable = true
            mProgress.isLongClickable = true
        } else {
            mProgress.gone()
        }
    }

    /**
     * The point rows are shown only when a response exists and its pointif reports success. A null
     * response and a failed result both hide them.
     */
    override fun updateChargePoint(pointConvertYen: PointConvertYen?) {
        if (pointConvertYen != null && pointConvertYen.pointif.isResultCodeSuccess()) {
            // 換金可能ポイントが存在する場合
            findViewById<TextView>(R.id.chargePointValue).visible()
            findViewById<TextView>(R.id.chargePointMessage).visible()
            // 換金可能ポイントを表示
            findViewById<TextView>(R.id.chargePointValue).text = getString(R.string.charge_point_amount,
                    pointConvertYen.pointif.convertedYenAmount?.toStringWithComma())
        } else {
            // 換金可能ポイントが存在しない場合
            // 非表示にする
            findViewById<TextView>(R.id.chargePointValue).gone()
            findViewById<TextView>(R.id.chargePointMessage).gone()
        }
        // 初期表示設定
        setChargeDefaultLayout()
        // Reads the NEW prepaid record from the local database. With no record, the balance shown
        // is 0.
        val prepaidInfoEntity = PrepaidInfoDao(DbManager(applicationContext)).getPrepaidInfo(DataType.NEW)
        var balance = 0
        if (prepaidInfoEntity != null) {
            balance = prepaidInfoEntity.displayBalance
        }
        // The font is set again on every update because updateContentView may have swapped in a
        // new layout with fresh views.
        findViewById<TextView>(R.id.chargeBalanceValue).typeface(FontType.AVENIR_LIGHT)
        findViewById<TextView>(R.id.chargeBalanceValue).text = balance.toStringWithComma()
    }

    /**
     * チャージ可能確認APIのレスポンスをもとに画面表示内容を変更
     * @param easyPayInfo チャージ可能確認APIレスポンス
     */
    override fun updateEasyPayPossibleAmount(easyPayInfo: EasyPayInfo) {
        // Checks the error code stored in SystemInfo before the response is used. Any stored code
        // other than the exact success string shows the error layout. A stored "E1" gives
        // charge_error_network formatted with "E1", and a stored "other" gives the generic text.
        val systemInfoDao = SystemInfoDao(
                DbManager(applicationContext))
        val checkChargeVerificationErrorCode = systemInfoDao.getSystemInfo("GetKantanChargeableServerErrorCode") // 取得したエラーコード
        if ("LTTE00000" != checkChargeVerificationErrorCode) {
            // チャージ可能サーバーエラーがセットされていた場合: エラー表示をする
            setChargeErrorLayout(checkChargeVerificationErrorCode)
            return
        }
        val easyPayChargeable = easyPayInfo.chargeable
        // Only the value 1 counts as enabled. 0 or any other value goes to the disabled layout,
        // which shows the reason.
        if (easyPayChargeable.chargeUseAbds == 1) {
            // 残高充当が有効である場合: 利用可能金額を表示する
            setChargeEnabledLayout(easyPayChargeable.chargeUseAbleBalAmt.toStringWithComma())

        } else {
            // 残高充当が無効な場合: 利用可能金額の表示エリアに無効理由を表示する
            setChargeDisabledLayout(easyPayChargeable)
        }
    }

    /**
     * Every call that passes the error check re-runs initToolBar and initViews. setOnClickListener
     * replaces the previous listener, so wiring twice leaves one listener per row.
     */
    override fun updateContentView(walletInfo: WalletInfo) {
        // On an error, no layout swap happens and initViews is skipped, so the current layout
        // shows the generic message and its rows keep whatever listeners they already had.
        if (walletInfo.hasResultError()) {
            // エラー表示画面へ切り替え
            setChargeErrorLayout(ErrorCode.ERROR_OTHER.extraCode)
            initToolBar()
            return
        }

        // setContentView replaces the whole view tree, so the views and listeners from the old
        // layout are discarded. This is why initViews must always run after a swap.
        if (walletInfo.isChangedUserType(userType)) {
            userType = walletInfo.userType
            // Each known type maps to one layout: OPEN_USER to open, UQ_USER to uq and AU_USER to
            // the base layout.
            when (userType) {
                UserType.OPEN_USER -> setContentView(R.layout.activity_charge_unregistered_jbank_open)
                UserType.UQ_USER -> setContentView(R.layout.activity_charge_unregistered_jbank_uq)
                UserType.AU_USER -> setContentView(R.layout.activity_charge_unregistered_jbank)
                else -> {
                    setChargeErrorLayout(ErrorCode.ERROR_OTHER.extraCode)
                    initToolBar()
                    return
                }
            }
        }

        initToolBar()
        initViews(walletInfo)
    }

    /**
     * Called with the result of presenter.openAuPayCardLink. The click category is always
     * CHARGE_JBANK_BEFORE_CLICK, whatever the user type.
     */
    override fun startAuPayCardWebViewActivity(userType: UserType, walletInfo: WalletInfo?) {
        AuPayCardTransHelper.startWebViewActivity(this, userType, walletInfo, Category.CHARGE_JBANK_BEFORE_CLICK)
    }

    /**
     * タイトルバー設定
     */
    private fun initToolBar() {
        // A layout without a toolbar id is skipped. A view with that id of any other type would
        // make the cast throw.
        findViewById<View>(R.id.toolbar)?.let {
            WalletToolBarPresetComposable.setActionBarCloseAndTitle(it as WalletToolBar, getString(R.string.charge_action_bar_title),
                    object : WalletToolBar.OnCloseIconClickListener {
                        override fun onClick() {
                            closeActivity()
                        }
                    })
        }
    }

    /**
     * 各ボタンの設定
     */
    private fun initViews(walletInfo: WalletInfo) {
        // スマートローンボタンの表示設定
        if (walletInfo.isAllowedToShowSmartLoan()) {
            // The smart loan row's visibility is set here, while its listener is set further down
            // whether or not the row is shown.
            findViewById<RelativeLayout>(R.id.chargeSmartLoan).visible()
        } else {
            findViewById<RelativeLayout>(R.id.chargeSmartLoan).gone()
        }
        initAuPayCardView(walletInfo)
        // チャージするポイント
        if (walletInfo.isPontaLinked()) {
            // The point icon depends only on whether Ponta is linked: the connected artwork when
            // linked, the before-connect artwork otherwise.
            findViewById<ImageView>(R.id.charge_point_icon).setImageResource(R.drawable.charge_logo_point_jbank_unregistered_connected)
        } else {
            findViewById<ImageView>(R.id.charge_point_icon).setImageResource(R.drawable.charge_logo_point_jbank_unregistered_before_connect)
        }

        val chargePointButton = findViewById<RelativeLayout>(R.id.chargePoint)
        chargePointButton.setOnClickListener {
            // Every listener in this screen begins with this guard, and a true result drops the
            // tap without navigating or logging.
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_point_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "WALLETPoint", null)
            ReproUtil.sendEventTracking(ReproEventName.TAP_POINT_CHARGE_NOT_COLLABO_JBANK)
        }

        // The Seven Bank row is always made visible and wired, whatever the user type or whitelist
        // says.
        findViewById<RelativeLayout>(R.id.chargeSevenBank).visible()
        val chargeSevenBankButton = findViewById<RelativeLayout>(R.id.chargeSevenBank)
        chargeSevenBankButton.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            ChargeTransHelper.transitionAtmCharge(this, ChargeBankType.SEVEN.type)
            WalletLogger.sendGaCxaCategoryActionLog(Category.CHARGE_JBANK_BEFORE_CLICK.categoryName, Action.PREPAID_CHARGE_SEVEN.actionName, null)
        }

        // The Lawson ATM row is made visible and given a listener only when the whitelist has
        // lawson_atm_charge_enabled. Otherwise its visibility stays as the layout defines it and
        // it has no listener.
        if (isLawsonAtmChargeEnabled()) {
            findViewById<RelativeLayout>(R.id.chargeLawsonBank).visible()
            val chargeLawsonButton = findViewById<RelativeLayout>(R.id.chargeLawsonBank)
            chargeLawsonButton.setOnClickListener {
                if (CoreSupport.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                ChargeTransHelper.transitionAtmCharge(this, ChargeBankType.LAWSON.type)
                WalletLogger.sendGaCxaCategoryActionLog(Category.CHARGE_JBANK_BEFORE_CLICK.categoryName, Action.PREPAID_CHARGE_LAWSON_ATM.actionName, null)
            }
        }

        val chargeSelfBankLayout = findViewById<RelativeLayout>(R.id.chargeSelfBank)
        chargeSelfBankLayout.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_jbank_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "JibunBank", null)
            ReproUtil.sendEventTracking(ReproEventName.TAP_JBANK_CHARGE_NOT_COLLABO_JBANK)
        }

        val chargeCreditCardLayout = findViewById<RelativeLayout>(R.id.chargeCreditCard)
        chargeCreditCardLayout.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The credit card page opens through ChromeWebViewCompat instead of a WebView. The
            // error callback maps each failure type to a dialog with its own three log labels, and
            // the delegate passes the prepared Chrome intent to a confirmation dialog instead of
            // starting it here.
            ChromeWebViewCompat.openUrlWithTlsV12Directly(
                    this,
                    Uri.parse(getString(R.string.charge_credit_card_url)),
                    { errorType: ChromeWebViewCompat.ErrorType ->
                        when (errorType) {
                            ChromeWebViewCompat.ErrorType.CHROME_NOT_FOUND, ChromeWebViewCompat.ErrorType.UNSUPPORTED_CHROME_VERSION -> ChromeWebViewCompat.showChromeUpdateDialog(this, "PV_Charge_Chrome_Download1", "Charge_Chrome_Download1", "Charge_Chrome_Download1_Cancel")
                            ChromeWebViewCompat.ErrorType.DISABLED -> ChromeWebViewCompat.showChromeEnabledSettingsDialog(this, "PV_Charge_Chrome_Config", "Charge_Chrome_Config", "Charge_Chrome_Config_Cancel")
                            ChromeWebViewCompat.ErrorType.INVALID_SIGNATURE -> ChromeWebViewCompat.showInvalidChromeDialog(this, "PV_Charge_Chrome_Download2", "Charge_Chrome_Download2", "Charge_Chrome_Download2_Cancel")
                        }
                    },
                    object : ChromeWebViewCompat.ChromeDelegate {
                        override fun handleChromeIntent(chromeIntent: Intent) {
                            ChromeWebViewCompat.showCreditCardChargeConfirmationDialog(
                                    this@ChargeUnregisteredJbankActivity,
                                    chromeIntent,
                                    "PV_Charge_Chrome_Attention",
                                    "Charge_Chrome_Attention"
                            )
                        }
                    }
            )
            // This log is sent right after the open call, whichever callback ends up being taken.
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "CreditCard", null)
        }

        val chargeReceiptButton = findViewById<RelativeLayout>(R.id.chargeWalletCharge)
        // Sets the transition flag before moving to the capture screen. closeActivity is what
        // clears it again.
        chargeReceiptButton.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // 遷移フラグをON
            CoreDataManager.setIntentFlg(true)
            ChargeTransHelper.movePosaCapture(this)
            WalletLogger.sendGaCxaCategoryActionLog("Action", "Launch_POSA_Camera", null)
        }

        val chargeLawsonButton = findViewById<RelativeLayout>(R.id.chargeLawson)
        chargeLawsonButton.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_lawson_url)
            WalletLogger.sendGaCxaCategoryActionLog(Category.CHARGE_JBANK_BEFORE_CLICK.categoryName, Action.PREPAID_CHARGE_LAWSON.actionName, null)
        }

        val chargeStoreButton = findViewById<RelativeLayout>(R.id.chargeStore)
        chargeStoreButton.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_shop_url)
            WalletLogger.sendGaCxaCategoryActionLog(Category.CHARGE_JBANK_BEFORE_CLICK.categoryName, Action.PREPAID_CHARGE_STORE.actionName, null)
        }

        val chargeSmartLoan = findViewById<RelativeLayout>(R.id.chargeSmartLoan)
        chargeSmartLoan.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The contract status is read from the presenter at tap time. APPLY or VALID opens the
            // charge URL, and any other status, or null when none was loaded, opens the apply URL.
            val smartLoanContractStatus = presenter.loadSmartLoanInfo()
            if (smartLoanContractStatus != null) {
                when (smartLoanContractStatus) {
                    SmartLoanContractStatusCode.APPLY, SmartLoanContractStatusCode.VALID -> WebViewBrowserTransHelper.moveWebView(this, R.string.charge_smart_loan_charge_url)
                    else -> WebViewBrowserTransHelper.moveWebView(this, R.string.charge_smart_loan_apply_url)
                }
            } else {
                // スマートローン契約状況が取得できていない場合は申し込みを開く
                WebViewBrowserTransHelper.moveWebView(this, R.string.charge_smart_loan_apply_url)
            }

            // Unlike the other rows, this one logs under CHARGE_CLICK rather than
            // CHARGE_JBANK_BEFORE_CLICK.
            WalletLogger.sendGaCxaCategoryActionLog(Category.CHARGE_CLICK.categoryName, Action.PREPAID_CHARGE_DETAIL_JBANK_BEFORE_SMART_LOAN.actionName, null)
        }

        val otherBankApplyBtn = findViewById<RelativeLayout>(R.id.otherBank)
        otherBankApplyBtn.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_other_bank_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "OtherBank", null)
        }
        findViewById<RelativeLayout>(R.id.chargeHistoryButton).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_history_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeHistoryOnChargeDisp", null)
        }

        // Uses the same rule as setChargeDefaultLayout. The listener below is attached even when
        // the row is hidden.
        if (isAutoChargeEnabled()) {
            findViewById<RelativeLayout>(R.id.chargeAutoCharge).visible()
        } else {
            findViewById<RelativeLayout>(R.id.chargeAutoCharge).gone()
        }

        findViewById<RelativeLayout>(R.id.chargeAutoCharge).setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Sets the static flag on QrFragment before navigating. It stays set after this screen
            // closes.
            QrFragment.isOpenedChargeFromQr = true
            WebViewBrowserTransHelper.moveWebView(this, R.string.charge_auto_charge_setting_url)
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "AutoCharge", null)
        }

        // The type-specific views exist only in the matching layout, so each branch looks up ids
        // from that layout. OPEN_USER gets no extra wiring.
        when (userType) {
            UserType.AU_USER -> {
                val decideAmountButton = findViewById<RelativeLayout>(R.id.chargeDecideAmount)
                decideAmountButton.setOnClickListener {
                    if (CoreSupport.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    WebViewBrowserTransHelper.moveWebView(this, R.string.charge_decide_amount_url)
                    WalletLogger.sendGaCxaCategoryActionLog("Browse", "EasyAccount", null)
                    ReproUtil.sendEventTracking(ReproEventName.TAP_KANTAN_CHARGE_NOT_COLLABO_JBANK)
                }
                val chargeConfirmLinkButton = findViewById<TextView>(R.id.chargeConfirmLink)
                chargeConfirmLinkButton.setOnClickListener {
                    if (CoreSupport.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    // チャージ可能確認
                    presenter.loadEasyPayInfo()
                    WalletLogger.sendGaCxaCategoryActionLog("Action", "CheckAvailableAmount", null)
                }

                // 利用可能額の説明リンク遷移先設定
                val easyPayWebUrlLinkView = findViewById<TextView>(R.id.chargeUseAbleAmtLink)
                easyPayWebUrlLinkView.setOnClickListener {
                    if (CoreSupport.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    WebViewBrowserTransHelper.moveWebView(this, R.string.charge_what_is_use_able_amt_url)
                    WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeLabelWhatIsUseableAmount", null)
                }
            }
            UserType.UQ_USER -> {
                // The UQ layout has its own easy-pay row and confirm link, and both open fixed
                // URLs instead of calling the presenter.
                val uqEasyPayLayout = findViewById<RelativeLayout>(R.id.chargeEasyPay)
                uqEasyPayLayout.setOnClickListener {
                    if (CoreSupport.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    WebViewBrowserTransHelper.moveWebView(this, R.string.uq_easypay_url)
                }
                val uqChargeConfirmLink = findViewById<TextView>(R.id.uqChargeConfirmLink)
                // The link is made visible here, so before initViews runs it keeps the visibility
                // the layout gives it.
                uqChargeConfirmLink.visible()
                uqChargeConfirmLink.setOnClickListener {
                    if (CoreSupport.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    WebViewBrowserTransHelper.moveWebView(this, R.string.chargeable_amount_url)
                }
            }
            else -> {
            }
        }
    }

    /**
     * When the card should not be shown, the row is hidden and left without a listener, and the
     * balloon logic is skipped entirely.
     */
    private fun initAuPayCardView(walletInfo: WalletInfo) {
        if (!walletInfo.shouldShowAuPayCard()) {
            findViewById<RelativeLayout>(R.id.chargeAuPayCard).gone()
            return
        }
        // auPayカード申し込みボタン
        val chargeAuPayCardButton = findViewById<RelativeLayout>(R.id.chargeAuPayCard)
        chargeAuPayCardButton.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // With a null userType the tap does nothing. Otherwise the presenter decides and calls
            // startAuPayCardWebViewActivity.
            walletInfo.userType?.let { presenter.openAuPayCardLink(it) }
        }
        findViewById<RelativeLayout>(R.id.chargeAuPayCard).visible()

        // A null result means there is no new text to show, either because none is configured or
        // because this exact text was dismissed before.
        val newBalloonText: String? = getBalloonWords(walletInfo.userType)

        if (newBalloonText != null) {
            findViewById<RelativeLayout>(R.id.chargeAuPayCardBalloon).visible()
            val textView = findViewById<TextView>(R.id.balloon_text)
            textView?.apply {
                text = newBalloonText
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                // letterSpacing only exists from API 21 on. Older versions narrow the glyphs with
                // textScaleX instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // LOLLIPOP(API 21)よりこちらの処理
                    letterSpacing = -0.1f
                } else {
                    textScaleX = 0.9f
                }
            }
            // If the layout lacks a close button, the balloon is hidden rather than shown with no
            // way to dismiss it.
            val closeButton: RelativeLayout? = findViewById<RelativeLayout>(R.id.balloon_close)
            closeButton?.apply {
                setOnClickListener {
                    this@ChargeUnregisteredJbankActivity.findViewById<RelativeLayout>(R.id.chargeAuPayCardBalloon).gone()
                    // Saves the dismissed text under the same key getBalloonWords reads, so that
                    // text stays hidden from then on. A changed text in the whitelist shows again.
                    val prefName: String? = getWhiteListFromUserType(walletInfo.userType)

                    prefName?.let {
                        PrefUtil.putSpValStr(this@ChargeUnregisteredJbankActivity, it, newBalloonText)
                    }

                    WalletLogger.sendGaCxaCategoryActionLog(Category.CHARGE_JBANK_BEFORE_CLICK.categoryName, Action.PREPAID_CHARGE_AU_PAY_APPLY_CLOSE.actionName, null)
                }
            } ?: findViewById<RelativeLayout>(R.id.chargeAuPayCardBalloon).gone()
        } else {
            findViewById<RelativeLayout>(R.id.chargeAuPayCardBalloon).gone()
        }
    }

    /**
     * フキダシに表示する文字を取得する
     * @param uType ユーザー種別
     * @return フキダシの文字
     */
    private fun getBalloonWords(uType: UserType?): String? {
        // 文言が書き換えされていた場合に表示する
        var auPayBalloonText: String? = null
        // ホワイトリスト取得用キーを取得
        val whiteListKey = getWhiteListFromUserType(uType)
        // A null key, meaning an unknown user type, leaves the result null.
        whiteListKey?.let {
            // ホワイトリストのURLを取得
            var whiteListUrl = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.getWhitelistValue(it)?.firstOrNull()?.url
            // 「=」で分割し、後半をフキダシの文言とする
            whiteListUrl?.let {
                // Only the part between the first and second "=" is used. "a=Hello" gives "Hello",
                // "a=b=c" gives "b", and "a=" gives an empty string, which becomes null.
                if (it.isNotEmpty() && it.indexOf("=") != -1) {
                    val whiteListValueArray = it.split("=")
                    auPayBalloonText = whiteListValueArray[1]
                    // 空チェック
                    if (auPayBalloonText?.isEmpty() == true) {
                        auPayBalloonText = null
                    } else {
                        // Matching the stored text means the user already closed this balloon, so
                        // it is suppressed.
                        if (auPayBalloonText == PrefUtil.getSpValStr(this, whiteListKey)) {
                            // 表示したことがある場合
                            auPayBalloonText = null
                        }
                    }
                }
            }
        }
        // Returned as null in every case except a non-empty, not yet dismissed text.
        return auPayBalloonText
    }

    /**
     * ユーザー種別から対象のホワイトリストのキーを返す
     * @param userType ユーザ種別
     * @return ホワイトリストキー
     */
    internal fun getWhiteListFromUserType(userType: UserType?) =
            when (userType) {
                // The same string is both the whitelist key for the balloon text and the
                // preference key for the dismissed text, one per user type.
                UserType.AU_USER -> "au_pay_card_balloon_unregistered_enabled_au"
                UserType.UQ_USER -> "au_pay_card_balloon_unregistered_enabled_uq"
                UserType.OPEN_USER -> "au_pay_card_balloon_unregistered_enabled_open"
                else -> null
            }

    /**
     * Restores the easy-pay area to its state before any check. Callers then overwrite it with the
     * enabled, disabled or error layout.
     */
    private fun setChargeDefaultLayout() {
        if (isAutoChargeEnabled()) {
            findViewById<RelativeLayout>(R.id.chargeAutoCharge).visible()
        } else {
            findViewById<RelativeLayout>(R.id.chargeAutoCharge).gone()
        }

        when (userType) {
            // AU users must tap the confirm link before any amount or error appears.
            UserType.AU_USER -> {
                // auユーザー チャージ可能確認必要
                findViewById<TextView>(R.id.chargeConfirmLink).visible()
                // チャージ可能金額は非表示
                findViewById<RelativeLayout>(R.id.chargeAmountLayout).gone()
                // エラー文言とヘルプリンク
                findViewById<TextView>(R.id.chargeMessageError).gone()
                findViewById<TextView>(R.id.chargeHelpLink).gone()
            }
            // For UQ users only the decide-amount row and the error margin are hidden. The confirm
            // link and amount views in the UQ layout are left as they are.
            UserType.UQ_USER -> {
                // UQユーザー
                // 金額を決める、チャージ可能確認を表示しない
                findViewById<RelativeLayout>(R.id.chargeDecideAmount).gone()
                findViewById<TextView>(R.id.chargeMessageErrorMargin).gone()
            }
            else -> {
            } // 何もしない
        }
    }

    /**
     * Unlike the other layouts, this one shows the decide-amount and auto-charge rows without
     * checking the whitelist or the user type.
     */
    private fun setChargeEnabledLayout(balanceAmount: String) {
        // チャージ可能確認不要
        findViewById<TextView>(R.id.chargeConfirmLink).gone()
        // チャージ可能金額
        findViewById<RelativeLayout>(R.id.chargeAmountLayout).visible()
        // エラー文言とヘルプリンク
        findViewById<TextView>(R.id.chargeMessageError).gone()
        findViewById<TextView>(R.id.chargeHelpLink).gone()
        // 金額を決める
        findViewById<RelativeLayout>(R.id.chargeDecideAmount).visible()
        // 定額自動チャージ
        findViewById<RelativeLayout>(R.id.chargeAutoCharge).visible()
        // 利用可能残高文言
        val useAbleAmtTextView = findViewById<TextView>(R.id.chargeUseAbleAmt)
        // balanceAmount arrives already formatted, with commas, from updateEasyPayPossibleAmount.
        useAbleAmtTextView.text = resources.getString(R.string.charge_use_able_amt, balanceAmount)
    }

    /**
     * Both the message and the help URL come from resource ids that easyPayChargeable picks for
     * its reason, each formatted with the reason code. The help listener is attached here, so it
     * captures this response and is replaced by the next one.
     */
    private fun setChargeDisabledLayout(easyPayChargeable: EasyPayChargeable) {
        // チャージ可能確認不要
        findViewById<TextView>(R.id.chargeConfirmLink).gone()
        // チャージ可能金額
        findViewById<RelativeLayout>(R.id.chargeAmountLayout).gone()
        // エラー文言とヘルプリンク
        findViewById<TextView>(R.id.chargeMessageError).visible()
        findViewById<TextView>(R.id.chargeHelpLink).visible()
        // エラー文言
        val chargeUseAbleMsg = findViewById<TextView>(R.id.chargeMessageError)
        chargeUseAbleMsg.text = resources.getString(easyPayChargeable.getChargeUseDisableReasonMessageResourceId(), easyPayChargeable.chargeUseDisableReason)
        val easyPayWebUrlLinkView = findViewById<TextView>(R.id.chargeHelpLink)
        easyPayWebUrlLinkView.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnClickListener
            }
            WebViewBrowserTransHelper.moveWebView(this, resources.getString(easyPayChargeable.getChargeUseDisableReasonUrlResourceId(), easyPayChargeable.chargeUseDisableReason))
            WalletLogger.sendGaCxaCategoryActionLog("Browse", "ChargeLabelConditionUseKantan", null)
        }
        // 定額自動チャージ
        if (easyPayChargeable.chargeUseDisableReason == ChargeUseDisableReason.CHARGE_ERROR_009.code) {
            findViewById<RelativeLayout>(R.id.chargeAutoCharge).visible()
        } else {
            findViewById<RelativeLayout>(R.id.chargeAutoCharge).gone()
        }


    }

    /**
     * Unlike the disabled layout, this hides the help link and shows the decide-amount,
     * auto-charge and margin views.
     */
    private fun setChargeErrorLayout(errorCode: String) {
        // チャージ可能確認不要
        findViewById<TextView>(R.id.chargeConfirmLink).gone()
        // チャージ可能金額
        findViewById<RelativeLayout>(R.id.chargeAmountLayout).gone()
        // エラー文言とヘルプリンク
        findViewById<TextView>(R.id.chargeMessageError).visible()
        findViewById<TextView>(R.id.chargeHelpLink).gone()
        // 金額を決める
        findViewById<RelativeLayout>(R.id.chargeDecideAmount).visible()
        // 定額自動チャージ
        findViewById<RelativeLayout>(R.id.chargeAutoCharge).visible()
        // 文言の上のマージン
        findViewById<TextView>(R.id.chargeMessageErrorMargin).visible()
        // The "other" sentinel from ErrorCode gets the generic text. Any other value is treated as
        // a server code and shown in the network message.
        if (ErrorCode.ERROR_OTHER.extraCode == errorCode) {
            // エラー文言
            val chargeUseAbleMsg = findViewById<TextView>(R.id.chargeMessageError)
            chargeUseAbleMsg.text = resources.getString(R.string.charge_error_other)
        } else {
            // エラー文言
            val chargeUseAbleMsg = findViewById<TextView>(R.id.chargeMessageError)
            chargeUseAbleMsg.text = resources.getString(R.string.charge_error_network, errorCode)
        }
    }

    /**
     * Activity を閉じる
     */
    private fun closeActivity() {
        // 遷移フラグをOFF
        CoreDataManager.setIntentFlg(false)

        // 画面を終了
        finish()
    }

    /**
     * ローソンATMチャージが有効か判定する
     */
    private fun isLawsonAtmChargeEnabled(): Boolean {
        // Returns false when no control URL info is available.
        return ControlUrlInfoHelper.getControlUrlInfo(
                WalletApplication.getInstance())?.hasWhiteList("lawson_atm_charge_enabled") ?: false
    }

    /**
     * True when the all-user whitelist entry exists or the user is AU. If the control info is
     * null, the result is false even for an AU user.
     */
    private fun isAutoChargeEnabled(): Boolean {
        return ControlUrlInfoHelper.getControlUrlInfo(
                WalletApplication.getInstance())?.let {
            it.hasWhiteList("auto_charge_setting_for_all_user_enabled") || userType == UserType.AU_USER
        } ?: let { false }

    }

    companion object {
        /**
         * The intent carries no extras, so everything on this screen is loaded by the presenter
         * after launch.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ChargeUnregisteredJbankActivity::class.java)
        }
    }
}
