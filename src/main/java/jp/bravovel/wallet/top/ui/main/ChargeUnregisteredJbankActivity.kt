/*
 * Shows the charge screen for a wallet user who has not linked the bank account, and implements
 * the contract's View callbacks. onCreate builds the presenter and inflates the unopened layout;
 * onResume starts the presenter, and onPause cancels its work again. updateContentView may swap
 * between the opened and unopened layouts and then rewires the toolbar and every charge button.
 * Each button opens a web page, the Chrome-based credit card flow or the prepaid card camera, and
 * logs an analytics event. The easy-charge section switches among default, enabled, disabled and
 * error layouts, which toggle one shared set of views, so whichever layout ran last decides what
 * is visible.
 */
package jp.bravovel.wallet.top.ui.main

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle

import com.sybedor.synapse.kddi.android.library.SynapseAnalytics

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.BaseActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.db.dao.SystemInfoDao
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.qr.ui.fragment.QrFragment
import jp.bravovel.wallet.top.data.constants.GAConstants
import jp.bravovel.wallet.top.presentation.main.ChargeUnregisteredJbankContract
import jp.bravovel.wallet.top.presentation.main.ChargeUnregisteredJbankPresenter
import jp.bravovel.wallet.top.remote.api.enum_.ChargeUseDisableReason
import jp.bravovel.wallet.top.remote.api.model.EasyPayChargeable
import jp.bravovel.wallet.top.remote.api.model.PointConvertYen
import jp.bravovel.wallet.top.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.util.ChromeWebViewCompat
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.TransUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.view.WalletToolBar
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import kotlinx.android.synthetic.main.activity_charge_unregistered_jbank.*

/**
 * チャージ画面（じぶん銀行未連携）
 */
class ChargeUnregisteredJbankActivity : BaseActivity(), ChargeUnregisteredJbankContract.View {

    // Assigned in onCreate before any lifecycle callback reads it; any access before that
    // assignment throws UninitializedPropertyAccessException.
    override lateinit var presenter: ChargeUnregisteredJbankContract.Presenter

    // Records which layout is currently inflated. It starts as false, matching the unopened layout
    // set in onCreate, and is only changed in updateContentView. setChargeDefaultLayout reads it
    // to decide whether to hide decide-amount and auto charge.
    private var isOpen: Boolean = false

    companion object {
        /**
         * Builds a plain explicit intent with no extras; the screen needs no launch arguments.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ChargeUnregisteredJbankActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Presenter依存設定
        presenter = ChargeUnregisteredJbankPresenter(
            Injection.provideWalletInfoRepository(WalletApplication().get(this)),
            Injection.provideEasyPayInfoRepository(WalletApplication().get(this)),
            Injection.providePointConvertYenInfoRepository(),
            Injection.provideSmartLoanInfoRepository(),
            this
        )
        // The intent flag is set to true here and again before the prepaid camera launches. Only
        // closeActivity resets it to false.
        CoreDataManager.setIntentFlg(true)
        setContentView(R.layout.activity_charge_unregistered_jbank)

        WalletLogger.sendGaCxaDispLog("Charge")

        // Push通知で画面を開いた場合
        val scheme = PrefUtil.getSpValStr(this, "pushUrl")
        // The push URL and title come from shared preferences, and onPause blanks them. The
        // push-specific event is therefore logged only by the instance created while they are
        // still set. For example, a title of Sale with a CHARGE scheme logs Charge_Push_Sale.
        val loginType = SchemeType.getLoginScheme(scheme)
        val title = PrefUtil.getSpValStr(this, "pushTitle")
        if (loginType == SchemeType.CHARGE) {
            WalletLogger.sendGaCxaDispLog("Charge_Push_$title")

        }
        // api認証
        WalletCommon.getOPOAccessToken(this)
    }

    override fun onResume() {
        super.onResume()
        // start runs on every resume, not just the first, so the presenter reloads each time the
        // screen returns to the foreground.
        presenter.start()
        // ダイレクトに画面を開いた場合
        if (!CoreDataManager.getmIntentTransFlg()) {
            presenter.sendOPOStatus(this)
        }
        ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_CHARGE_NOT_COLLABO_JBANK)
    }

    // Undoes onResume's work in reverse. The push preferences are cleared so they cannot be
    // reused, and the presenter's requests and OPO status are cancelled.
    override fun onPause() {
        super.onPause()
        // Pushスキーム消す
        PrefUtil.putSpValStr(this, "pushUrl", "")
        PrefUtil.putSpValStr(this, "pushTitle", "")
        // Synapse送信
        SynapseAnalytics.send(this)
        presenter.onCancel()
        presenter.cancelOPOStatus(WalletApplication().get(this))

    }

    override fun onDestroy() {
        super.onDestroy()
        // onFinish is called after super.onDestroy, so it runs once the activity is already being
        // torn down.
        presenter.onFinish()
    }

    // Back is routed through closeActivity, so it resets the intent flag exactly as the toolbar
    // close icon does.
    override fun onBackPressed() {
        closeActivity()
    }

    // While active, the overlay is made clickable and long-clickable so it consumes touches and
    // the buttons beneath cannot be tapped. Hiding it with gone is enough to release them.
    override fun setProgressIndicator(active: Boolean) {
        if (active) {
            progress_layout.visible()
            progress_layout.isClickable = true
            progress_layout.isLongClickable = true
        } else {
            progress_layout.gone()
        }
    }

    // The point row is shown only when the result exists and reports success. convertedYenAmount
    // is nullable, so the formatted argument passed to the string resource can itself be null.
    override fun updateChargePoint(pointConvertYen: PointConvertYen?) {
        if (pointConvertYen != null && pointConvertYen.pointif.isResultCodeSuccess()) {
            chargePointValue.visible()
            chargePointMessage.visible()
            chargePointValue.text =
                getString(
                    R.string.charge_point_amount,
                    pointConvertYen.pointif.convertedYenAmount?.toStringWithComma()
                )
        } else {
            chargePointValue.gone()
            chargePointMessage.gone()
        }
        // Every point update also resets the easy-charge section to its default state, discarding
        // an earlier enabled, disabled or error layout.
        setChargeDefaultLayout()
        // 画面表示金額の取得
        val db = PrepaidInfoDao(DbManager(applicationContext))
        // The displayed balance comes from the local prepaid table, not from the API result. When
        // no NEW record exists, 0 is shown.
        val prepaidInfo = db.getPrepaidInfo(DataType.NEW)
        val displayBalance = prepaidInfo?.displayBalance ?: 0
        chargeBalanceValue.apply {
            // The font is loaded from assets again on each call rather than cached.
            typeface = Typeface.createFromAsset(applicationContext.assets, "AvenirLTStd-Light.otf")
            text = displayBalance.toStringWithComma()
        }
    }

    override fun updateEasyPayPossibleAmount(easyPayInfo: EasyPayInfo) {
        val db = SystemInfoDao(DbManager(applicationContext))
        // The server result is read from stored system info rather than from easyPayInfo. Any
        // value other than LTTE00000 shows the error layout with that value as its message
        // argument, and the chargeable data is then ignored.
        val errMsg = db.getSystemInfo("GetKantanChargeableServerErrorCode")
        if ("LTTE00000" != errMsg) {
            setChargeErrorLayout(errMsg)
            return
        }
        val easyChargeable = easyPayInfo.chargeable
        // Only a value of exactly 1 means usable. Every other value takes the disabled path, which
        // shows the reason text.
        if (1 == easyChargeable.chargeUseAbds) {
            // 利用可能
            setChargeEnabledLayout(easyChargeable.chargeUseAbleBalAmt.toStringWithComma())
        } else {
            // 利用不可（理由あり）
            setChargeDisabledLayout(easyChargeable)
        }
    }

    // On a result error, only the error layout and the toolbar are set up and initViews is
    // skipped. No charge button gets a click listener in that case.
    override fun updateContentView(walletInfo: WalletInfo) {
        if (walletInfo.hasResultError()) {
            // エラーの場合
            setChargeErrorLayout("other")
            initToolBar()
            return
        }
        // setContentView inflates fresh views, which drops all earlier listeners and visibility
        // changes. That is why initToolBar and initViews must run after every swap. isOpen is
        // updated before inflating, so later layout methods see the new state.
        if (walletInfo.isChangedOpenStatus(isOpen)) {
            this.isOpen = walletInfo.isOpenUser()
            if (isOpen) {
                // 口座開設済みレイアウト
                setContentView(R.layout.activity_charge_unregistered_jbank_open)
            } else {
                // 未開設
                setContentView(R.layout.activity_charge_unregistered_jbank)
            }
        }
        initToolBar()
        initViews(walletInfo)
    }

    private fun initToolBar() {
        // The toolbar id comes from another library's R class. If no matching view is found, the
        // let block is skipped and the toolbar stays unconfigured.
        findViewById<WalletToolBar>(net.nend.android.R.id.toolbar)?.let {
            WalletToolBarPresetComposable.setActionBarCloseAndTitle(
                it,
                getString(R.string.charge_action_bar_title),
                object : WalletToolBar.OnCloseIconClickListener {
                    override fun onClick() {
                        closeActivity()
                    }
                })
        }
    }

    /**
     * 画面項目表示
     * @param walletInfo ウォレット情報
     */
    private fun initViews(walletInfo: WalletInfo) {
        // スマートローン
        if (walletInfo.isAllowedToShowSmartLoan()) {
            // Smart loan visibility is recomputed from walletInfo on each updateContentView. Its
            // click handler below only matters while the row is visible.
            chargeSmartLoan.visible()
        } else {
            chargeSmartLoan.gone()
        }
        // 自動チャージ
        chargeAutoCharge.setOnClickListener {
            // Every listener in this screen starts with this guard, so a second tap arriving too
            // quickly returns before any navigation or logging happens.
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // QRからチャージを開いたフラグ
            QrFragment.isOpenedChargeFromQr = true
            TransUtil.moveWebView(this, getString(R.string.charge_auto_charge_setting_url))
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "AutoCharge",
                null
            )
        }
        // ポイントチャージ
        chargePoint.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(this, getString(R.string.charge_point_url))
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "WALLETPoint",
                null
            )
            ReproUtil.sendEventTracking(ReproEventName.TAP_POINT_CHARGE_NOT_COLLABO_JBANK)
        }
        // セブン銀行
        chargeSevenBank.apply {
            // The Seven Bank row is forced visible on every call, regardless of any layout state.
            visible()
            setOnClickListener {
                if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
                TransUtil.moveWebView(this@ChargeUnregisteredJbankActivity, getString(R.string.seven_bank_charge_url))
                WalletLogger.sendGaCxaCategoryActionLog(
                    GAConstants.Category.CHARGE_JBANK_BEFORE_CLICK.categoryName,
                    GAConstants.Action.PREPAID_CHARGE_SEVEN.actionName,
                    null
                )

            }
        }
        // 金額指定チャージ
        chargeDecideAmount.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(this, getString(R.string.charge_decide_amount_url))
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "EasyAccount",
                null
            )
            ReproUtil.sendEventTracking(ReproEventName.TAP_KANTAN_CHARGE_NOT_COLLABO_JBANK)
        }
        // じぶん銀行
        chargeSelfBank.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(this, getString(R.string.charge_jbank_url))
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "JibunBank",
                null
            )
            ReproUtil.sendEventTracking(ReproEventName.TAP_JBANK_CHARGE_NOT_COLLABO_JBANK)
        }
        // クレジットカード
        chargeCreditCard.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            val uri = Uri.parse(getString(R.string.charge_credit_card_url))
            // The credit card page is opened through ChromeWebViewCompat, not TransUtil. Its error
            // callback maps each ErrorType to a settings, update or invalid-Chrome dialog. Each
            // dialog gets its own fixed trio of strings.
            ChromeWebViewCompat.openUrlWithTlsV12Directly(
                this,
                uri,
                { errorType ->
                    when (errorType) {
                        ChromeWebViewCompat.ErrorType.DISABLED ->
                            ChromeWebViewCompat.showChromeEnabledSettingsDialog(
                                this, "PV_Charge_Chrome_Config",
                                "Charge_Chrome_Config", "Charge_Chrome_Config_Cancel"
                            )
                        ChromeWebViewCompat.ErrorType.CHROME_NOT_FOUND,
                        ChromeWebViewCompat.ErrorType.UNSUPPORTED_CHROME_VERSION ->
                            ChromeWebViewCompat.showChromeUpdateDialog(
                                this, "PV_Charge_Chrome_Download1",
                                "Charge_Chrome_Download1", "Charge_Chrome_Download1_Cancel"
                            )
                        ChromeWebViewCompat.ErrorType.INVALID_SIGNATURE ->
                            ChromeWebViewCompat.showInvalidChromeDialog(
                                this, "PV_Charge_Chrome_Download2",
                                "Charge_Chrome_Download2", "Charge_Chrome_Download2_Cancel"
                            )
                    }
                },
                object : ChromeWebViewCompat.ChromeDelegate {
                    // When Chrome can handle the page, its intent is not launched here. It is
                    // handed to a confirmation dialog, which receives the intent.
                    override fun handleChromeIntent(chromeIntent: Intent) {
                        ChromeWebViewCompat.showCreditCardChargeConfirmationDialog(
                            this@ChargeUnregisteredJbankActivity, chromeIntent,
                            "PV_Charge_Chrome_Attention", "Charge_Chrome_Attention"
                        )
                    }
                }
            )
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "CreditCard",
                null
            )
        }
        // ウォレットチャージ（プリペイドカード）
        chargeWalletCharge.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // The flag is set before moving to the POSA capture screen.
            CoreDataManager.setIntentFlg(true)
            TransUtil.movePosaCapture(this)
            WalletLogger.sendGaCxaCategoryActionLog(
                "Action",
                "Launch_POSA_Camera",
                null
            )
        }


        // ローソン
        chargeLawson.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(this, getString(R.string.charge_lawson_url))
            WalletLogger.sendGaCxaCategoryActionLog(
                GAConstants.Category.CHARGE_JBANK_BEFORE_CLICK.categoryName,
                GAConstants.Action.PREPAID_CHARGE_LAWSON.actionName,
                null
            )
        }
        // 提携店舗で
        chargeStore.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(this, getString(R.string.charge_shop_url))
            WalletLogger.sendGaCxaCategoryActionLog(
                GAConstants.Category.CHARGE_JBANK_BEFORE_CLICK.categoryName,
                GAConstants.Action.PREPAID_CHARGE_STORE.actionName,
                null
            )
        }
        // スマートローンからのチャージ
        chargeSmartLoan.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // The smart loan status is read synchronously on tap. APPLY and VALID open the charge
            // page, and every other status, including unknown ones, opens the application page.
            val status = presenter.loadSmartLoanInfo()
            when (status) {
                SmartLoanContractStatusCode.APPLY, SmartLoanContractStatusCode.VALID -> TransUtil.moveWebView(
                    this,
                    getString(R.string.charge_smart_loan_charge_url)
                )
                else -> TransUtil.moveWebView(this, getString(R.string.charge_smart_loan_apply_url))
            }
            WalletLogger.sendGaCxaCategoryActionLog(
                GAConstants.Category.CHARGE_CLICK.categoryName,
                GAConstants.Action.PREPAID_CHARGE_DETAIL_JBANK_BEFORE_SMART_LOAN.actionName,
                null
            )
        }
        // チャージできるか確認
        chargeConfirmButton.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // Requests easy-pay info. The enabled, disabled and error layouts in
            // updateEasyPayPossibleAmount all hide this button again.
            presenter.loadEasyPayInfo()
            WalletLogger.sendGaCxaCategoryActionLog(
                "Action",
                "CheckAvailableAmount",
                null
            )
        }
        // つかえるお金へのリンク
        chargeUseAbleAmtLink.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(this, getString(R.string.charge_what_is_use_able_amt_url))
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeLabelWhatIsUseableAmount",
                null
            )
        }
        // チャージ履歴
        chargeHistoryButton.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(this, getString(R.string.charge_history_url))
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeHistoryOnChargeDisp",
                null
            )
        }
    }

    /**
     * デフォルト表示レイアウト
     */
    private fun setChargeDefaultLayout() {
        // This is the only layout that shows the confirm button. When the account is not open, it
        // leaves decide-amount, auto charge and the margin in whatever state the previous layout
        // set.
        chargeConfirmButton.visible()
        chargeAmountLayout.gone() // 利用可能
        chargeMessageError.gone() // 利用不可（理由あり）
        chargeHelpLink.gone()
        if (isOpen) {
            // 口座開設済みの場合、金額指定チャージと自動チャージは表示しない
            chargeDecideAmount.gone()
            chargeAutoCharge.gone()
            chargeMessageErrorMargin.gone()
        }
    }

    /**
     * 簡単チャージ利用可能レイアウト
     *
     * @param balanceAmount つかえるお金
     */
    private fun setChargeEnabledLayout(balanceAmount: String) {
        // Shows the usable amount and, unlike the disabled layout, always shows both decide-amount
        // and auto charge.
        chargeConfirmButton.gone()
        chargeAmountLayout.visible()
        chargeMessageError.gone()
        chargeHelpLink.gone()
        // 金額指定チャージと自動チャージを表示する
        chargeDecideAmount.visible()
        chargeAutoCharge.visible()
        chargeUseAbleAmt.text = resources.getString(R.string.charge_use_able_amt, balanceAmount)
    }

    /**
     * 利用不可レイアウト
     * @param easyPayChargeable 「理由」「メッセージの種類」「リンク機能の種類」
     */
    private fun setChargeDisabledLayout(easyPayChargeable: EasyPayChargeable) {
        chargeConfirmButton.gone()
        chargeAmountLayout.gone()
        chargeMessageError.visible()
        // 金額指定チャージは表示しない
        chargeDecideAmount.gone()
        chargeHelpLink.visible()
        // Both the message and the help URL are formatted from resource ids carried by the
        // chargeable object, with the reason code as the format argument. The text therefore
        // depends entirely on the server-supplied reason.
        chargeMessageError.text = resources
            .getString(
                easyPayChargeable.chargeUseDisableReasonMessageResourceId,
                easyPayChargeable.chargeUseDisableReason
            )
        // The help listener is replaced each time this layout is applied, so it always opens the
        // URL for the most recent reason.
        chargeHelpLink.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            TransUtil.moveWebView(
                this,
                resources
                    .getString(
                        easyPayChargeable.chargeUseDisableReasonUrlResourceId,
                        easyPayChargeable.chargeUseDisableReason
                    )
            )
            WalletLogger.sendGaCxaCategoryActionLog(
                "Browse",
                "ChargeLabelConditionUseKantan",
                null
            )
        }
        // Auto charge stays available only for the CHARGE_ERROR_009 reason and is hidden for every
        // other code.
        if (ChargeUseDisableReason.CHARGE_ERROR_009.code == easyPayChargeable.chargeUseDisableReason) {
            chargeAutoCharge.visible()
        } else {
            chargeAutoCharge.gone()
        }
    }

    /**
     * サーバーエラーレイアウト
     * @param errorCode サーバーエラーコード
     */
    private fun setChargeErrorLayout(errorCode: String) {
        // Unlike the disabled layout, this one shows decide-amount, auto charge and the margin,
        // and hides the help link. Users can still try other charge routes.
        chargeConfirmButton.gone()
        chargeAmountLayout.gone()
        chargeMessageError.visible()
        chargeHelpLink.gone()
        chargeDecideAmount.visible()
        chargeAutoCharge.visible()
        chargeMessageErrorMargin.visible()
        // The literal other, passed from updateContentView, selects the generic message. Any other
        // value, such as the stored server code, is inserted into the network error message.
        if ("other" == errorCode) {
            chargeMessageError.text = resources.getString(R.string.charge_error_other)
        } else {
            chargeMessageError.text = resources.getString(R.string.charge_error_network, errorCode)
        }

    }

    /**
     * この画面閉じる
     */
    private fun closeActivity() {
        // The flag is reset before finish, so the next screen sees it as false.
        CoreDataManager.setIntentFlg(false)
        finish()
    }

}
