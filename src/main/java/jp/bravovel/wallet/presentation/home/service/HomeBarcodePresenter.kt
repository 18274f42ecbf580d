/*
 * Drives the barcode area of the home screen: it chooses between a payment barcode, a loading,
 * timeout, not-agreed, coupon-error or error layout, a flip to the balance view, or closing the
 * area. Wallet info arrives through notifySetInfo. When the barcode side is shown, updateInfo
 * fetches QUICHE, GIME and coupon data, stores the pay code in PaymentInfoCacheHelper, and then
 * has updateBarcodeLayout pick a layout on the Main dispatcher through selectLayout. The two
 * should-flags are one-shot requests that the next layout update consumes, and isLoadingMode keeps
 * the loading layout until setLoadingLayoutOff clears it. Every coroutine runs under one job that
 * onDestroy cancels, and wsConnect starts the barcode timer and a WebSocket that forwards
 * settlement messages to the view.
 */
package jp.bravovel.wallet.presentation.home.service

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.responseParameterToBoolean
import jp.bravovel.wallet.core.util.BarcodeTimer
import jp.bravovel.wallet.core.util.CacheStatus
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.WafersWebSocketHelper
import jp.bravovel.wallet.data.repository.CouponsInfoRepository
import jp.bravovel.wallet.data.repository.GimeInfoRepository
import jp.bravovel.wallet.data.repository.QuicheInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.GimeEntity
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.JbankCooperationType
import jp.bravovel.wallet.model.Prepaid
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.qr.domain.QrCodeHelper
import jp.bravovel.wallet.qr.enums.QrPrepaidCardStatus
import jp.bravovel.wallet.qr.remote.model.AgreementModel
import jp.bravovel.wallet.qr.remote.model.AuPayAgreement
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.LogUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope

/**
 * HomeバーコードPresenterクラス
 */
class HomeBarcodePresenter(
    private val quicheInfoRepository: QuicheInfoRepository,
    private val gimeInfoRepository: GimeInfoRepository,
    private val couponsInfoRepository: CouponsInfoRepository,
    private val view: HomeBarcodeContract.View
) : HomeBarcodeContract.Presenter, CoroutineScope {

    /**
     * Set to null when the QUICHE fetch fails; updatePayCodeInfo then skips the GIME and coupon
     * fetches.
     */
    private var quiche: QrScreenInquiryInfo.OneTimeCodeif? = null
    /**
     * Passed to PaymentInfoCacheHelper.getCacheStatus; it becomes null when its fetch fails, and
     * it keeps its earlier value when the QUICHE fetch fails.
     */
    private var gime: GimeEntity? = null
    private var coupons: Coupons? = null
    /**
     * The auto-charge URL methods treat null the same as false, so they also choose by Jbank type
     * when this flag is unknown.
     */
    private var isAuUser: Boolean? = null
    private var jbankCooperationType: JbankCooperationType? = null
    /**
     * This value and isAWTError change only when wallet info passes every check; otherwise the
     * previous values keep being shown.
     */
    private var totalPrepaidBalance = 0
    private var isAWTError = false
    /**
     * Records the last layout chosen for getBarcodeArea; it stays null until a layout pass runs
     * without a close or flip request.
     */
    private var barcodeArea: BarcodeArea? = null
    /**
     * While true, agreed users get LOADING_LAYOUT whatever the cache status; only
     * setLoadingLayoutOff resets it.
     */
    private var isLoadingMode = false

    // バーコードエリアを閉じるか判定
    private var shouldShowCloseBarcodeArea = false
    // バーコードエリアをフリップさせる
    private var shouldSwitchBalanceArea = false

    /**
     * Parent of every coroutine launched here, so cancelling it stops pending fetches and layout
     * updates together.
     */
    private val job = Job()
    /**
     * Plain launch runs on Default; view work explicitly switches to Main.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Registers with the view so that view callbacks reach this presenter.
     */
    init {
        this.view.presenter = this
    }

    override fun start() {
        LogUtil.d("start()")
        this.onLoad()
    }

    override fun stop() {
        LogUtil.d("stop()")
        this.onCancel()
    }

    /**
     * The cancels run in a coroutine, so they finish after this returns; once onDestroy has
     * cancelled the job, this launches nothing.
     */
    override fun onCancel() {
        launch {
            quicheInfoRepository.cancel()
            gimeInfoRepository.cancel()
            couponsInfoRepository.cancel()
        }
    }

    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        job.cancel()
    }

    /**
     * On the active home tab with an au PAY agreement, a cached pay code is shown directly only if
     * one exists and the timer has not run out; otherwise the view reloads. Off that path, the
     * area is refreshed only while the barcode side is visible.
     */
    override fun onLoad() {
        // 1.HOME、BALANCEタブ在泊確認
        // 2.AuPay 利用申込有無
        if (isActiveHomeTab && PaymentInfoCacheHelper.isAuPayAgreement()) {
            //キャッシュがある場合、表示をする
            val payCodeInfo = PaymentInfoCacheHelper.getPayCodeInfo()
            val isTimeOver = BarcodeTimer.isTimeOver()
            LogUtil.d("[AuPayCodeStore] getPayCodeInfo (payCodeInfo,isTimeOver)=($payCodeInfo,$isTimeOver)")
            // Example: the cache holds a code but the timer is over, so the view reloads instead
            // of showing a stale barcode.
            if (payCodeInfo == null || isTimeOver) {
                view.reload()
            } else {
                setLoadingLayoutOff()
                updateBarcodeLayout()
            }
        } else {
            //Home画面が表示されている時、バーコード領域を更新する(Balance画面に切り替わる場合はスキップ)
            if (view.isCurrentViewBarcode) {
                setLoadingLayoutOff()
                updateBarcodeLayout()
            }
        }
    }

    /**
     * Off the home tab the call is ignored completely, so the au-user and Jbank fields keep their
     * old values.
     */
    override fun notifySetInfo(walletInfo: WalletInfo?) {
        // 1.Home、BALANCEタブ在泊確認
        if (!isActiveHomeTab) return

        this.isAuUser = walletInfo?.isAuUser()
        this.jbankCooperationType = walletInfo?.getJbankCooperationType()
        if (view.isCurrentViewBarcode) {
            // Homeバーコード表示
            this.updateInfo(walletInfo)
        } else {
            // Balance表示
            this.updateInfoWithBalance(walletInfo)
        }
    }

    /**
     * Connects only when the cache holds pay code info with a one-time barcode; otherwise nothing
     * happens.
     */
    override fun wsConnect() {
        PaymentInfoCacheHelper.getPayCodeInfo()?.let { payCodeInfo ->
            payCodeInfo.oneTimeBarcode?.let {
                this.wsConnect(it, payCodeInfo.paySerNo)
            }
        }
    }

    override fun wsConnect(code: String, paySerNo: String?) {
        // The timer starts before the connection; onLoad later uses BarcodeTimer.isTimeOver to
        // decide whether the cached code is stale.
        BarcodeTimer.start()

        WafersWebSocketHelper.connect(code, paySerNo, BarcodeSettlementCallback())
    }

    /**
     * The timer always stops, but the socket is closed only while the home tab is active.
     */
    override fun wsDisconnect() {
        BarcodeTimer.stop()

        // 1.Home、BALANCEタブ在泊確認
        if (!isActiveHomeTab) return
        WafersWebSocketHelper.disconnect()
    }

    /**
     * Runs on Main. A close request beats a flip request; either one clears both flags and skips
     * layout selection, so the barcode is not redrawn in that pass.
     */
    override fun updateBarcodeLayout(shouldUpdateBarcodeAreaBalance: Boolean) {
        launch(Dispatchers.Main) {
            if (shouldShowCloseBarcodeArea) {
                view.closeBarcodeArea()
                shouldShowCloseBarcodeArea = false
                shouldSwitchBalanceArea = false
            } else if (shouldSwitchBalanceArea) {
                view.flipToBalanceView()
                shouldShowCloseBarcodeArea = false
                shouldSwitchBalanceArea = false
            } else {
                if (shouldUpdateBarcodeAreaBalance) {
                    view.setBarcodeAreaBalance(totalPrepaidBalance, isAWTError)
                }
                barcodeArea = this@HomeBarcodePresenter.selectLayout()
                when (barcodeArea) {
                    BarcodeArea.LOADING_LAYOUT -> {
                        view.setLoadingLayout(true)
                    }
                    BarcodeArea.BARCODE_LAYOUT -> {
                        setLoadingLayoutOff()
                        view.setBarcodeLayout()
                        // If the cache lacks pay code info or a barcode, the barcode layout is
                        // shown without a new bitmap.
                        PaymentInfoCacheHelper.getPayCodeInfo()?.let { payCodeInfo ->
                            payCodeInfo.oneTimeBarcode?.let {
                                // Any exception from Code128 generation falls back to the error
                                // layout.
                                try {
                                    val bitmap = QrCodeHelper.createCode128BarCode(it)
                                    view.updateBarcode(bitmap, it, payCodeInfo.paySerNo)
                                } catch (e: Exception) {
                                    view.setBarcodeErrorLayout()
                                }
                            }
                        }
                    }
                    BarcodeArea.TIMEOUT_LAYOUT -> {
                        setLoadingLayoutOff()
                        view.setBarcodeTimeoutLayout()
                    }
                    BarcodeArea.NOT_AGREED_LAYOUT -> {
                        setLoadingLayoutOff()
                        view.setBarcodeNotAgreedLayout()
                    }
                    BarcodeArea.COUPON_ERROR_LAYOUT -> {
                        setLoadingLayoutOff()
                        view.setCouponsErrorLayout()
                    }
                    BarcodeArea.ERROR_LAYOUT -> {
                        setLoadingLayoutOff()
                        view.setBarcodeErrorLayout()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun setLoadingModeOn() {
        this.isLoadingMode = true
    }

    override fun getBarcodeArea() = barcodeArea

    /**
     * Starts from the not-set URL. For users not known to be au: BEFORE gives the non_pre URL when
     * the physical card status converts to true, and the pre URL when it is false or null. UNDER
     * gives the applying URL, and other types keep the default. Example: isAuUser null and type
     * UNDER gives the applying URL.
     */
    override fun getAutoChargeUnusableUrl(): Int {
        var url = R.string.home_auto_charge_not_set_url
        if (isAuUser != true) {
            when (jbankCooperationType) {
                JbankCooperationType.BEFORE -> view.physicalCardStatus?.responseParameterToBoolean().let {
                    url = if (it == true) {
                        R.string.home_auto_charge_open_apply_non_pre_url
                    } else {
                        R.string.home_auto_charge_open_apply_pre_url
                    }
                }
                JbankCooperationType.UNDER -> url = R.string.home_auto_charge_open_applying_url
                else -> {
                }
            }
        }
        return url
    }

    /**
     * Same choice as getAutoChargeUnusableUrl, but the fallback is the unknown-status URL.
     */
    override fun getAutoChargeUnknownUrl(): Int {
        var url = R.string.home_auto_charge_unknown_url
        if (isAuUser != true) {
            when (jbankCooperationType) {
                JbankCooperationType.BEFORE -> view.physicalCardStatus?.responseParameterToBoolean().let {
                    url = if (it == true) {
                        R.string.home_auto_charge_open_apply_non_pre_url
                    } else {
                        R.string.home_auto_charge_open_apply_pre_url
                    }
                }
                JbankCooperationType.UNDER -> url = R.string.home_auto_charge_open_applying_url
                else -> {
                }
            }
        }
        return url
    }

    /**
     * The agreement check comes first, so INVALID or ERROR win even in loading mode; otherwise
     * loading mode wins over the cache status. Example: agreed, not loading, cache EXPIRED gives
     * TIMEOUT_LAYOUT.
     */
    private fun selectLayout(): BarcodeArea {
        return when (AgreementModel.auPayAgreement()) {
            AuPayAgreement.INVALID -> BarcodeArea.NOT_AGREED_LAYOUT
            AuPayAgreement.ERROR -> BarcodeArea.ERROR_LAYOUT
            else -> {
                if (isLoadingMode)
                    return BarcodeArea.LOADING_LAYOUT
                when (PaymentInfoCacheHelper.getCacheStatus(gime)) {
                    CacheStatus.NO_DATA -> BarcodeArea.ERROR_LAYOUT
                    CacheStatus.VALID -> BarcodeArea.BARCODE_LAYOUT
                    CacheStatus.EXPIRED -> BarcodeArea.TIMEOUT_LAYOUT
                    CacheStatus.COUPON_ERROR -> BarcodeArea.COUPON_ERROR_LAYOUT
                }
            }
        }
    }

    /**
     * Returns the launched Job without waiting, so the flag reset and view update happen later on
     * Main.
     */
    private fun setLoadingLayoutOff() = launch(Dispatchers.Main) {
        isLoadingMode = false
        view.setLoadingLayout(false)
    }

    /**
     * Balance表示時の処理
     */
    private fun updateInfoWithBalance(walletInfo: WalletInfo?) {
        // Only null wallet info clears the whole payment cache; result errors and cards that
        // cannot be displayed close the area but leave the cache.
        if (walletInfo == null) {
            PaymentInfoCacheHelper.clear()
            this.shouldShowCloseBarcodeArea = true
            updateBalanceLayout()
            return
        }
        if (walletInfo.hasResultError()) {
            this.shouldShowCloseBarcodeArea = true
            updateBalanceLayout()
            return
        }
        if (!shouldDisplayBarcodeArea(walletInfo.prepaid)) {
            this.shouldShowCloseBarcodeArea = true
            updateBalanceLayout()
            return
        }
        this.totalPrepaidBalance = walletInfo.prepaid.totalPrepaidBalance
        this.isAWTError = isAWTError(walletInfo.prepaid)
        updateBalanceLayout()
    }

    /**
     * バーコードエリアレイアウト更新(Balance側)
     */
    private fun updateBalanceLayout() {
        // Not dispatched to Main, so this runs on whichever thread called notifySetInfo.
        if (shouldShowCloseBarcodeArea) {
            view.closeBarcodeArea()
            shouldShowCloseBarcodeArea = false
            shouldSwitchBalanceArea = false
        } else {
            view.setBarcodeAreaBalance(totalPrepaidBalance, isAWTError)
        }
    }

    /**
     * Home表示時の処理
     */
    private fun updateInfo(walletInfo: WalletInfo?) = launch {
        // Runs on Default. Null wallet info clears the cache and redraws from it without any
        // fetch.
        if (walletInfo == null) {
            setLoadingLayoutOff()
            PaymentInfoCacheHelper.clear()
            this@HomeBarcodePresenter.updateBarcodeLayout()
            return@launch
        }
        if (walletInfo.hasResultError()) {
            this@HomeBarcodePresenter.shouldShowCloseBarcodeArea = true
            this@HomeBarcodePresenter.updateBarcodeLayout()
            return@launch
        }
        if (!shouldDisplayBarcodeArea(walletInfo.prepaid)) {
            this@HomeBarcodePresenter.shouldShowCloseBarcodeArea = true
            this@HomeBarcodePresenter.updateBarcodeLayout()
            return@launch
        }
        this@HomeBarcodePresenter.totalPrepaidBalance = walletInfo.prepaid.totalPrepaidBalance
        this@HomeBarcodePresenter.isAWTError = isAWTError(walletInfo.prepaid)

        // PayCodeInfo更新
        updatePayCodeInfo()
        // updatePayCodeInfo suspends until every fetch is done, so the layout below reads the
        // fresh cache.
        setLoadingLayoutOff()
        // Under a flow limit the pay code has just been cleared, so the area flips to balance
        // instead of drawing a barcode.
        if (quiche?.isFlowLimit == true) {
            this@HomeBarcodePresenter.shouldSwitchBalanceArea = true
        }
        // Passing true also refreshes the balance text before the layout is chosen.
        this@HomeBarcodePresenter.updateBarcodeLayout(true)
    }

    /**
     * バーコードエリア表示有無判定
     */
    private fun shouldDisplayBarcodeArea(prepaid: Prepaid): Boolean {
        // Shown for an AWT error or a card status of IN_USE or USE_RESTRICTION; any other status
        // hides the area.
        return if (isAWTError(prepaid)) {
            true
        } else when (prepaid.prepaidCardStatus) {
            PrepaidCardStatus.IN_USE,
            PrepaidCardStatus.USE_RESTRICTION
            -> {
                true
            }
            else -> false
        }
    }

    /**
     * AWTエラー判定
     */
    private fun isAWTError(prepaid: Prepaid): Boolean {
        // An AWT error needs a main status of ERROR and a QR status that converts with toInt to
        // the IN_USE or USE_RESTRICTION code; a null QR status gives false.
        return if (prepaid.prepaidCardStatus == PrepaidCardStatus.ERROR) {
            prepaid.qrPrepaidCardStatus?.let {
                it.toInt() == QrPrepaidCardStatus.IN_USE.status ||
                        it.toInt() == QrPrepaidCardStatus.USE_RESTRICTION.status
            } ?: false
        } else {
            false
        }
    }

    /**
     * Fetches run one after another, and each failure becomes null. When QUICHE fails, coupons are
     * cleared and the cache is left untouched.
     */
    internal suspend fun updatePayCodeInfo() = coroutineScope {
        // QUICHE情報取得
        quiche = quicheInfoRepository.getQuicheInfo().run {
            if (this is Result.Success) {
                data.toOneTimeCodeif()
            } else {
                null
            }
        }

        if (quiche == null) {
            coupons = null
            return@coroutineScope
        }

        // GIME情報/お得情報取得
        gime = gimeInfoRepository.getGimeInfo().run {
            if (this is Result.Success) {
                this.data
            } else {
                null
            }
        }
        coupons = couponsInfoRepository.getCouponsInfo().run {
            if (this is Result.Success) {
                this.data
            } else {
                null
            }
        }

        // 利用制限時はPayCodeをクリア
        quiche?.let {
            // A flow limit clears the cached pay code; otherwise the code is stored together with
            // the coupons, which may be null.
            if (it.isFlowLimit) {
                PaymentInfoCacheHelper.clearPayCode()
            } else {
                PaymentInfoCacheHelper.setPayCodeInfo(it, coupons)
            }
        }
    }

    /**
     * True only when the parent activity is WalletMainActivity and its selected footer tab is
     * home.
     */
    private val isActiveHomeTab: Boolean
        get() {
            val activity = view.parentActivity as? WalletMainActivity
            return (activity != null)
                && activity.getCurrentFooterTabId() == R.id.navigation_home
        }

    /**
     * WebSocket時のコールバック
     */
    private inner class BarcodeSettlementCallback :
        WafersWebSocketHelper.WebSocketCallback {
        /**
         * A settlement-complete message opens the QR settlement screen through the view.
         */
        override fun recvQuicheMessage(qrSettlementInfo: QrSettlementInfo) {
            LogUtil.d("[WafersManager] 決済完了受信 $qrSettlementInfo")
            view.showQrSettlementActivity(qrSettlementInfo)
        }

        /**
         * Connection status and option strings are logged and passed to the view unchanged.
         */
        override fun showWebSocketStatus(status: String, option: String) {
            LogUtil.d("[WafersManager] WS状態:$status / WSOpt:$option")
            view.showWebSocketStatus(status, option)
        }
    }
}
