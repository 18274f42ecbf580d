/*
 * Renders a home screen page that switches, through a ViewSwitcher, between a balance side and a
 * payment barcode side, and acts as the View for the presenter built in init. The presenter picks
 * a barcode state (barcode, error, coupon error, not agreed, timeout, loading), and the matching
 * set* method shows one message area and hides the rest. Every non-barcode state disconnects the
 * WebSocket and re-enables screenshots, while a displayed barcode connects it and disables them.
 * Which side is shown is saved under "keyIsShowingBarcodeArea" on pause and on each flip, and
 * restored when the view is created. Analytics screen events combine the user status from setInfo
 * with the presenter's barcode area, and a repeat of the last event is dropped.
 */
package jp.bravovel.wallet.ui.home.service

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.clearDrawable
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.AutoChargeInfoHelper
import jp.bravovel.wallet.core.util.BarcodeTimer
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PrepaidInfoDao
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.home.service.BarcodeArea
import jp.bravovel.wallet.presentation.home.service.HomeBarcodeContract
import jp.bravovel.wallet.presentation.home.service.HomeBarcodePresenter
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.enums.QrWebSocketStatus
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.activity.QrSettlementActivity
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ScreenShotControlHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import kotlinx.android.synthetic.main.fragment_home_barcode.*

/**
 * バーコード表示画面
 */
class HomeBarcodeFragment : Fragment(), HomeBarcodeContract.View {
    /**
     * 画面切替用ViewSwitcher
     */
    private var viewSwitcher: ViewSwitcher? = null

    /**
     * バーコード利用のお知らせダイアログ
     */
    private var auPayNoticeDialog: AlertDialog? = null

    /**
     * セキュリティーロック利用の案内ダイアログ
     */
    private var auPaySecurityDialog: AlertDialog? = null

    /**
     * GA用 測定画面利用者状態現在値
     */
    private var gaUserStatusScreen: GaFbConstants.Screen? = null

    /**
     * GA用 測定画面旧値
     */
    private var oldGaScreen: GaFbConstants.Screen? = null

    // Null whenever the fragment is not attached to an activity.
    override val parentActivity: FragmentActivity?
        get() = activity

    // Nothing in this class assigns it, so it must be set before any lifecycle, click or timer
    // callback runs; reading it earlier throws UninitializedPropertyAccessException.
    override lateinit var presenter: HomeBarcodeContract.Presenter

    /**
     * コンストラクタ.
     */
    init {
        //Presenter作成
        val quicheInfoRepository = Injection.provideQuicheInfoRepository(
            WalletApplication.getInstance()
        )
        // Each repository is built from the application instance rather than a fragment context,
        // so the fragment can do this in its constructor before it is attached.
        val gimeInfoRepository = Injection.provideGimeInfoRepository(
            WalletApplication.getInstance()
        )
        val couponsInfoRepository = Injection.provideCouponsInfoRepository(
            WalletApplication.getInstance()
        )
        // The new presenter is not kept in a local variable; this fragment is passed to it as the
        // View.
        HomeBarcodePresenter(
            quicheInfoRepository, gimeInfoRepository, couponsInfoRepository, this
        )
        // The callback is set on BarcodeTimer itself, not on an instance, so each newly
        // constructed fragment replaces the handler of the one before it.
        BarcodeTimer.callback = object : BarcodeTimer.Callback {
            override fun timeout() {
                LogUtil.d("[BarcodeTimer] timeout")
                // On expiry, the presenter recomputes which barcode state to show.
                presenter.updateBarcodeLayout()
            }

            override fun updateTime(timeStr: String?) {
                // Uses view!!, so the timer must only tick while this fragment has a view.
                val msgArea = view!!.findViewById<TextView>(R.id.updateHomeTimer)
                msgArea?.text = timeStr
            }
        }
    }

    // ライフサイクルメソッド /////////////////////////////////////////////////////////////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_barcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after inflation so findViewById and the synthetic view references resolve.
        setUpViewFlipArea()
    }

    override fun onResume() {
        LogUtil.d("onResume " + lifecycle.shouldUpdate() + " " + userVisibleHint)
        super.onResume()
        // The retry count field is cleared only when every condition holds: the lifecycle allows
        // updates, the page is visible to the user, the barcode side is shown, and
        // WalletCommon.isK1() is true.
        if (lifecycle.shouldUpdate() && userVisibleHint && isCurrentViewBarcode &&
            WalletCommon.isK1()) {
            val retryCount = view!!.findViewById<EditText>(R.id.homeWebsocketRetryCount)
            retryCount?.text?.clear()
        }
        // ステータスに応じて「残高確認、オートチャージ設定」、バーコードエリアの「バーコード、オートチャージ設定」を更新
        updateBalanceAutoChargeSettings()
        // Always called, but it returns at once unless the barcode side is shown, while the
        // balance line above is refreshed on every resume.
        updateBarcodeAutoChargeSettings()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Lets a pager-style parent drive this page: showing or hiding it calls onResume or
        // onPause directly, but only while the fragment is already resumed.
        LogUtil.d("setUserVisibleHint: (isResumed,isVisibleToUser)=(" + isResumed + "," + isVisibleToUser + ")")
        super.setUserVisibleHint(isVisibleToUser)
        if (isResumed) {
            if (isVisibleToUser) {
                onResume()
                // Re-evaluates the barcode state each time the page becomes visible, after
                // onResume has refreshed the auto charge areas.
                presenter.updateBarcodeLayout()
                // GA出力イベントクリア
                oldGaScreen = null
                // GA計測出力
                sendGaCxaDispLog()
            } else {
                // Hiding the page stops the presenter and saves the current side, just as a real
                // pause does.
                onPause()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The presenter is stopped before the side is saved; the saved flag is what
        // startupBarcodeView reads the next time the view is created.
        presenter.stop()
        PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "keyIsShowingBarcodeArea", isCurrentViewBarcode)
    }

    override fun onDestroy() {
        // The presenter is released before the fragment's own teardown.
        presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * バーコードに必要な情報をセット.
     * @param walletInfo
     */
    override fun setInfo(walletInfo: WalletInfo?) {
        // oldGaScreen is cleared and the user status is set before the presenter is notified, so
        // the next screen event is sent even if it equals the last one, and it uses the new
        // status. Any Throwable from these steps is caught and ignored.
        try {
            // GA出力イベントクリア
            oldGaScreen = null
            // GA測定画面利用者状態設定
            setUserStatusScreen(walletInfo)
            presenter.notifySetInfo(walletInfo)
        } catch (t: Throwable) {
        }
    }

    override fun reload() {
        try {
            // Only acts when this fragment sits in a PrepaidFragment that itself sits in a
            // HomeFragment; any other nesting returns without reloading.
            val parentFragment = parentFragment as? PrepaidFragment ?: return
            val parentParentFragment =
                parentFragment.parentFragment as? HomeFragment ?: return
            parentParentFragment.presenter.loadFromBarcode()
        } catch (t: Throwable) {
            // A failure while reloading shows the error state instead.
            setBarcodeErrorLayout()
        }
    }

    // Shows the barcode, auto charge and balance areas and hides all five message areas. Unlike
    // the other states, it does not touch the WebSocket or the screenshot setting.
    override fun setBarcodeLayout() {
        couponErrorMessageArea.gone()
        errorMessageArea.gone()
        timeOutMessageArea.gone()
        notAgreedMessageArea.gone()
        loadingMessageArea.gone()

        // auPay残高バーコードエリア
        barcodeHomeArea.visible()
        autoChargeSettingsArea.visible()
        balanceArea.visible()

        // Tapping the barcode selects the QR tab in the activity's bottom navigation. The fast
        // double-click guard drops repeated taps, and every accepted tap is logged.
        barcodeHomeArea.setOnClickListener(View.OnClickListener { view: View? ->
            if (CoreSupport.isFastDoubleClick()) {
                LogUtil.d("already click " + view?.id)
                return@OnClickListener
            }
            activity?.findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.navigation_qr
            //ガを送信
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, GaFbConstants.Action.PREPAID_BARCODE_PAYMENT.actionName)
        })
    }

    override fun setBarcodeErrorLayout() {
        couponErrorMessageArea.gone()
        errorMessageArea.visible()
        timeOutMessageArea.gone()
        notAgreedMessageArea.gone()
        loadingMessageArea.gone()

        barcodeHomeArea.gone()
        // Clearing the image keeps an old barcode from showing again when the area is made visible
        // later.
        view!!.findViewById<ImageView>(R.id.barCodeHomeView)?.clearDrawable()

        // Tapping the error message goes to the QR tab, like tapping the barcode.
        errorMessageArea.setOnClickListener(View.OnClickListener { view: View? ->
            if (CoreSupport.isFastDoubleClick()) {
                LogUtil.d("already click " + view?.id)
                return@OnClickListener
            }
            // QRページへ遷移
            activity?.findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.navigation_qr
            //ガを送信
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, GaFbConstants.Action.PREPAID_BARCODE_PAYMENT.actionName)
        })
        // Every error-type layout ends by closing the WebSocket, allowing screenshots again and
        // trying to send the screen event.
        wsDisconnectAndScEnable()
        sendGaCxaDispLog()
    }

    override fun setCouponsErrorLayout() {
        couponErrorMessageArea.visible()
        errorMessageArea.gone()
        timeOutMessageArea.gone()
        notAgreedMessageArea.gone()
        loadingMessageArea.gone()
        barcodeHomeArea.gone()
        view!!.findViewById<ImageView>(R.id.barCodeHomeView)?.clearDrawable()

        // Tapping here clears the whole payment info cache before restarting the presenter, so
        // everything cached is fetched again, not just the pay code.
        couponErrorMessageArea.setOnClickListener(View.OnClickListener { view: View? ->
            if (CoreSupport.isFastDoubleClick()) {
                LogUtil.d("already click " + view?.id)
                return@OnClickListener
            }
            // ペイコード再取得
            PaymentInfoCacheHelper.clear()
            presenter.start()
            //ガを送信
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, GaFbConstants.Action.PREPAID_BARCODE_UPDATE.actionName)
        })
        wsDisconnectAndScEnable()
        sendGaCxaDispLog()
    }

    override fun setBarcodeNotAgreedLayout() {
        couponErrorMessageArea.gone()
        errorMessageArea.gone()
        timeOutMessageArea.gone()
        notAgreedMessageArea.visible()
        loadingMessageArea.gone()
        barcodeHomeArea.gone()
        view!!.findViewById<ImageView>(R.id.barCodeHomeView)?.clearDrawable()
        // Refreshes the auto charge area, which the other error layouts do not do.
        updateBarcodeAutoChargeSettings()

        // Tapping goes to the QR tab without logging, unlike the other message areas.
        notAgreedMessageArea.setOnClickListener(View.OnClickListener { view: View? ->
            if (CoreSupport.isFastDoubleClick()) {
                LogUtil.d("already click " + view?.id)
                return@OnClickListener
            }
            activity?.findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.navigation_qr
        })
        wsDisconnectAndScEnable()
        sendGaCxaDispLog()
    }

    override fun setBarcodeTimeoutLayout() {
        couponErrorMessageArea.gone()
        errorMessageArea.gone()
        timeOutMessageArea.visible()
        notAgreedMessageArea.gone()
        loadingMessageArea.gone()
        barcodeHomeArea.gone()
        view!!.findViewById<ImageView>(R.id.barCodeHomeView)?.clearDrawable()

        timeOutMessageArea.setOnClickListener(View.OnClickListener { view: View? ->
            if (CoreSupport.isFastDoubleClick()) {
                LogUtil.d("already click " + view?.id)
                return@OnClickListener
            }
            // ペイコード再取得
            PaymentInfoCacheHelper.clearPayCode()
            presenter.start()
            //ガを送信
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, GaFbConstants.Action.PREPAID_BARCODE_UPDATE.actionName)
        })
        wsDisconnectAndScEnable()
        sendGaCxaDispLog()
    }

    override fun setBarcodeAreaBalance(balance: Int, error: Boolean) {
        val barcodeAreaBalance: String
        // On error, " ---" is put into the amount template instead of a number. If there is no
        // context, the text becomes an empty string for an error and the comma-formatted amount
        // alone otherwise.
        if (error) {
            barcodeAreaBalance = context?.getString(R.string.message_credit_tki_skg_yen, " ---") ?: ""
        } else {
            // The balance is logged only when it is valid.
            FirebaseAnalyticsHelper.logBalance(balance)
            barcodeAreaBalance = context?.getString(R.string.message_credit_tki_skg_yen, balance.toStringWithComma())
                ?: balance.toStringWithComma()
        }
        view!!.findViewById<TextView>(R.id.barcodeAreaBalance).text = barcodeAreaBalance
    }

    // If the barcode side is shown, it switches back to the balance side. Both tap areas then get
    // empty listeners and are hidden, so they cannot start a flip or open a WebView until they are
    // set up again.
    override fun closeBarcodeArea() {
        // バーコード表示の場合、残高表示に切替
        if (isCurrentViewBarcode) {
            viewSwitcher?.showNext()
        }
        prepaidSwitchingContents.setOnClickListener {}
        prepaidSwitchingContents.gone()

        prepaidAutoChargeContents.setOnClickListener {}
        prepaidAutoChargeContents.gone()
        // WebSocket切断
        wsDisconnectAndScEnable()
    }

    // Turning loading on hides the barcode, auto charge and balance areas. Turning it off only
    // hides the loading area and leaves the others hidden until the next layout call shows them.
    override fun setLoadingLayout(active: Boolean) {
        if (active) {
            loadingMessageArea.visible()
            barcodeHomeArea.gone()
            autoChargeSettingsArea.gone()
            balanceArea.gone()
        } else {
            loadingMessageArea.gone()
        }
    }

    override fun flipToBarcodeView() {
        viewSwitcher?.run {
            // A ViewSwitcher with two children toggles on showNext, so calling it while the
            // barcode side is already shown would flip back to the balance side; the check makes
            // the method idempotent.
            if (!isCurrentViewBarcode) { showNext() }
            presenter.start()
            // Must come after the flip, because updateBarcodeAutoChargeSettings returns early
            // unless the barcode side is current.
            updateBarcodeAutoChargeSettings()
            // Saves the side after the flip so the stored value matches what is actually on
            // screen.
            PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "keyIsShowingBarcodeArea", isCurrentViewBarcode)
            //ガを送信
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, GaFbConstants.Action.PREPAID_FLIP_TO_BARCODE_VIEW.actionName)
        }
    }

    override fun flipToBalanceView() {
        viewSwitcher?.run {
            if (isCurrentViewBarcode) { showNext() }
            // Screenshots are allowed again as soon as the balance side is shown.
            ScreenShotControlHelper.enableScreenShot(this@HomeBarcodeFragment)
            PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "keyIsShowingBarcodeArea", isCurrentViewBarcode)
            //ガを送信
            WalletLogger.sendGaCxaCategoryActionLog(GaFbConstants.Category.HOME_CLICK.categoryName, GaFbConstants.Action.PREPAID_FLIP_TO_BALANCE_VIEW.actionName)
            //GA計測出力
            gaUserStatusScreen?.let { (parentFragment as? PrepaidFragment)?.sendGaCxaDispLog(it) }
        }
    }

    override fun updateBarcode(barcodeImg: Bitmap?, code: String, paySerNo: String?) {
        LogUtil.d("updateBarcode:(code, paySerNo)=($code, $paySerNo)")
        // A null bitmap is treated as a failure and shows the error state instead.
        if (barcodeImg == null) {
            setBarcodeErrorLayout()
            return
        }
        barcodeHomeArea.visible()
        // The status view is shown only when WalletCommon.isK1() is true; it starts at the NONE
        // state with an empty option.
        if (WalletCommon.isK1()) {
            homeStatusView.visible()
            showWebSocketStatus(QrWebSocketStatus.NONE.state, "")
        } else {
            homeStatusView.gone()
        }
        // バーコード画像
        view!!.findViewById<ImageView>(R.id.barCodeHomeView)?.setImageBitmap(barcodeImg)
        // バーコード数字
        view!!.findViewById<TextView>(R.id.barCodeNumberHomeView)?.text = code
        // WSS接続
        presenter.wsConnect(code, paySerNo)
        // Screenshots are blocked only while a barcode image is on screen; every error-type layout
        // and the balance side allow them again.
        ScreenShotControlHelper.disableScreenShot(this)
        // GA計測出力
        sendGaCxaDispLog()
    }

    override val isCurrentViewBarcode: Boolean
        get() = viewSwitcher?.let { it.currentView == homeBarcodeArea } ?: false

    override fun showQrSettlementActivity(qrSettlementInfo: QrSettlementInfo) {
        // Does nothing once the fragment is detached, because startActivity needs a host.
        if (isAdded) {
            // The flag is set to false before the settlement screen is launched.
            CoreDataManager.setIntentFlg(false)
            val intent = Intent(WalletApplication.getInstance(), QrSettlementActivity::class.java)
            // The settlement info goes under "QrSettlementInfo", and the payment type is always
            // CPM from this screen.
            intent.putExtra("QrSettlementInfo", qrSettlementInfo)
            intent.putExtra("PaymentType", QrCodeDefinitionConstants.PaymentType.CPM)
            startActivity(intent)
        }
    }

    override fun showWebSocketStatus(status: String, option: String) {
        // A no-op unless WalletCommon.isK1() is true.
        if (!WalletCommon.isK1()) return
        // Both updates are posted to the views' queues, so they are applied on the UI thread
        // whichever thread calls this method.
        homeWebsocketStatus?.post { homeWebsocketStatus?.text = "状態:$status" }
        homeWebsocketOption?.post { homeWebsocketOption?.text = "Opt:$option" }
    }

    override fun isShowingDialogs(): Boolean {
        // auPay利用ダイアログ、セキュリティーロック利用のお知らせダイアログのいずれかが表示中か否か
        return auPaySecurityDialog?.isShowing == true || auPayNoticeDialog?.isShowing == true
    }

    override fun showLoadingLayout() {
        // バーコードエリア以外が選択中の場合は何もしない
        if (!isCurrentViewBarcode) return
        presenter.run {
            // Loading mode is turned on before the layout is recomputed so that the new layout
            // reflects it.
            setLoadingModeOn()
            updateBarcodeLayout()
        }
    }

    override val physicalCardStatus: Int? get() {
        // Reads the DataType.NEW prepaid record from the database on every access; the result is
        // null when there is no record.
        val prepaidInfo = PrepaidInfoDao(DbManager(WalletApplication.getInstance())).getPrepaidInfo(DataType.NEW)
        return prepaidInfo?.physicalCardStatus
    }

    /**
     * 起動時のバーコードの表示切替処理
     */
    private fun startupBarcodeView() {
        viewSwitcher?.run {
            // Aligns the switcher with the saved flag and sets the screenshot rule to match the
            // side it ends on.
            if (PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "keyIsShowingBarcodeArea")) {
                if (!isCurrentViewBarcode) showNext()
                ScreenShotControlHelper.disableScreenShot(this@HomeBarcodeFragment)
            } else {
                if (isCurrentViewBarcode) showNext()
                ScreenShotControlHelper.enableScreenShot(this@HomeBarcodeFragment)
            }
        }
    }

    /**
     * WebSocket切断およびキャプチャ許可.
     */
    private fun wsDisconnectAndScEnable() {
        // Shared last step of the error layouts and of closeBarcodeArea.
        presenter.wsDisconnect()
        ScreenShotControlHelper.enableScreenShot(this)
    }

    /**
     * 「残高」、「バーコード」の表示切替エリアの設定.
     */
    private fun setUpViewFlipArea() {
        // 「残高」、「バーコード」のViewFlip領域を作成する
        viewSwitcher = view!!.findViewById(R.id.prepaidSwitchArea)
        // 各種ボタンの設定
        prepaidSwitchingContents.setOnClickListener {
            // Until the notice dialog's OK button saves "isShownNoticeDialogHomeFlg", each tap
            // shows the dialog; once it is saved, taps flip straight to the barcode side.
            if (!PrefUtil.getSpValBoolean(context, "isShownNoticeDialogHomeFlg")) {
                showBarcodeNotifyDialog()
            } else {
                flipToBarcodeView()
            }
        }
        balanceArea.setOnClickListener {
            // Taps on the balance area are ignored while the loading message is visible.
            if (!loadingMessageArea.isVisible) { flipToBalanceView() }
        }
        // 前回の表示状態を復元
        startupBarcodeView()
    }

    /**
     * auPay残高のオートチャージ設定 WebView起動 を設定
     */
    private fun updateBalanceAutoChargeSettings() {
        // The info is read once per call and captured by the click listener below, so a tap uses
        // what was cached at the last refresh, usually the last onResume.
        val autoChargeInfo = AutoChargeInfoHelper.getAutoChargeInfo(WalletApplication.getInstance())
        view!!.findViewById<TextView>(R.id.autoChargeMeansText).text = getBalanceAutoChargeText(autoChargeInfo)
        prepaidAutoChargeIcon.setImageResource(getAutoChargeSettingsIcon(autoChargeInfo))
        prepaidAutoChargeContents.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            // Opens the URL resource picked by getAutoChargeUrl, and logs the tap with the charge
            // type, which may be null.
            WebViewBrowserTransHelper.moveWebView(context, getAutoChargeUrl(autoChargeInfo))
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.BALANCE_AUTO_CHARGE_SETTINGS.actionName,
                autoChargeInfo?.chargeType
            )
        }
    }

    /**
     * 「バーコード」表示前のお知らせダイアログを表示.
     */
    private fun showBarcodeNotifyDialog() {
        val builder = AlertDialog.Builder(activity)
        // The dialog cannot be cancelled, so closing it is always done through OK.
        builder.setCancelable(false)
        builder.setMessage(getString(R.string.home_barcode_notice_pop_up_dialog_message))
        // OK saves the seen flag first, so the dialog is not shown again, and then flips to the
        // barcode side.
        builder.setPositiveButton(getString(R.string.dialog_ok)) { dialog: DialogInterface?, which: Int ->
            PrefUtil.putSpValBoolean(context, "isShownNoticeDialogHomeFlg", true)
            flipToBarcodeView()
        }
        // Only on devices that are security lock targets. Dismissal follows the OK click, so the
        // security dialog can follow the flip to the barcode side, but only while neither
        // "isShownSecurityLockDialogHome" nor "security_lock_using_for_launch" is set.
        if (WalletUtil.isSecurityLockTargetDevice()) {
            builder.setOnDismissListener { dialogInterface: DialogInterface? ->
                // セキュリティーロック案内が未表示、かつ、起動時のセキュリティーロックが未使用の場合は案内ダイアログを表示
                if (!PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "isShownSecurityLockDialogHome") &&
                        !PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "security_lock_using_for_launch")
                ) {
                    showSecurityDialog()
                }
            }
        }
        auPayNoticeDialog = builder.create()
        // Shown only while the activity is alive; otherwise the field is cleared so
        // isShowingDialogs does not count a dialog that was never shown.
        if (!(activity == null || activity!!.isFinishing)) {
            auPayNoticeDialog?.show()
        } else {
            auPayNoticeDialog = null
        }
    }

    /**
     * 「セキュリティーロック利用の案内」ダイアログを表示.
     */
    private fun showSecurityDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        builder.setMessage(getString(R.string.home_security_lock_pop_up_dialog_message))
        // OK saves the flag, so this dialog is never offered again.
        builder.setPositiveButton(getString(R.string.dialog_ok)) { dialog: DialogInterface?, which: Int ->
            PrefUtil.putSpValBoolean(
                WalletApplication.getInstance(),
                "isShownSecurityLockDialogHome",
                true
            )
        }
        auPaySecurityDialog = builder.create()
        if (!(activity == null || activity!!.isFinishing)) {
            // Shown 1000 ms later, and the activity is checked again at that moment. If there is
            // no view, nothing is posted, but the dialog field stays set.
            view?.postDelayed({
                if (activity?.isFinishing == false) auPaySecurityDialog?.show()
            }, 1000)
        } else {
            auPaySecurityDialog = null
        }
    }

    /**
     * GA計測出力.
     * 表示中でない場合、バーコード表示でない場合は出力しない.
     * 前回出力したものと同じイベントの場合出力しない.
     */
    private fun sendGaCxaDispLog() {
        // Does nothing until setInfo has set a user status. It also needs the page to be visible,
        // the barcode side to be shown and the event to differ from the last one sent. For
        // example, status PREPAID_IN_USE with TIMEOUT_LAYOUT sends PREPAID_IN_USE_BARCODE_TIME_OUT
        // once; the same pair again sends nothing.
        gaUserStatusScreen?.let {
            val gaBarcodeScreen = getGaBarcodeScreen(presenter.getBarcodeArea())
            if (userVisibleHint && isCurrentViewBarcode && isNotDuplication(gaBarcodeScreen)) {
                (parentFragment as? PrepaidFragment)?.let { prepaidFragment ->
                    prepaidFragment.sendGaCxaDispLog(gaBarcodeScreen)
                    // Recorded only when a PrepaidFragment parent actually received the event.
                    oldGaScreen = gaBarcodeScreen
                }
            }
        }
    }

    /**
     * 変更判定.
     * @return 変更あり：true、変更なし：false
     */
    private fun isNotDuplication(gaScreen: GaFbConstants.Screen): Boolean {
        // oldGaScreen is null after setInfo or when the page becomes visible, so the first event
        // after either always counts as a change.
        return gaScreen != oldGaScreen
    }

    /**
     * GA測定画面の利用者状態を設定
     */
    private fun setUserStatusScreen(walletInfo: WalletInfo?) {
        // Card status is checked before bank status, so a card in ERROR gives PREPAID_ERROR
        // whatever the bank status is. A null walletInfo leaves the status null, which turns
        // screen events off.
        gaUserStatusScreen = walletInfo?.run {
            when {
                // エラー
                prepaid.prepaidCardStatus == PrepaidCardStatus.ERROR -> GaFbConstants.Screen.PREPAID_ERROR
                // 残高使用制限
                prepaid.prepaidCardStatus == PrepaidCardStatus.USE_RESTRICTION -> GaFbConstants.Screen.PREPAID_RESTRICTED
                // 本人確認未完了・申請中・確認済・口座振替不可
                jbankInfo.jbankStatus == JbankStatus.IDENTITY_UNCONFIRMED -> GaFbConstants.Screen.PREPAID_UNCONFIRMED
                jbankInfo.jbankStatus == JbankStatus.IDENTITY_APPLY -> GaFbConstants.Screen.PREPAID_APPLYING
                jbankInfo.jbankStatus == JbankStatus.IDENTITY_CONFIRMED -> GaFbConstants.Screen.PREPAID_IN_USE
                jbankInfo.jbankStatus == JbankStatus.ACCOUNT_TRANSFER_IMPOSSIBLE -> GaFbConstants.Screen.PREPAID_IMPOSSIBLE
                else -> GaFbConstants.Screen.PREPAID
            }
        }
    }

    /**
     * GA測定画面のバーコード機能の状態を返す
     * @param barcodeArea バーコード機能の状態
     * @return
     */
    private fun getGaBarcodeScreen(barcodeArea: BarcodeArea?): GaFbConstants.Screen {
        // A null status returns PREPAID_ERROR at once. Each known status is split by barcode area,
        // with the bare status used for any other area. A status not listed here, including the
        // plain PREPAID fallback from setUserStatusScreen, gives PREPAID_ERROR.
        return when (gaUserStatusScreen ?: return GaFbConstants.Screen.PREPAID_ERROR) {
            GaFbConstants.Screen.PREPAID_RESTRICTED ->
                when (barcodeArea) {
                    BarcodeArea.BARCODE_LAYOUT -> GaFbConstants.Screen.PREPAID_RESTRICTED_BARCODE
              BarcodeArea.NOT_AGREED_LAYOUT -> GaFbConstants.Screen.PREPAID_RESTRICTED_BARCODE_NOT_AGREEMENT
              BarcodeArea.TIMEOUT_LAYOUT -> GaFbConstants.Screen.PREPAID_RESTRICTED_BARCODE_TIME_OUT
              BarcodeArea.COUPON_ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_RESTRICTED_BARCODE_COUPON_ERROR
              BarcodeArea.ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_RESTRICTED_BARCODE_ERROR
                    else -> GaFbConstants.Screen.PREPAID_RESTRICTED
                }
            GaFbConstants.Screen.PREPAID_UNCONFIRMED ->
                when (barcodeArea) {
                    BarcodeArea.BARCODE_LAYOUT -> GaFbConstants.Screen.PREPAID_UNCONFIRMED_BARCODE
              BarcodeArea.NOT_AGREED_LAYOUT -> GaFbConstants.Screen.PREPAID_UNCONFIRMED_BARCODE_NOT_AGREEMENT
              BarcodeArea.TIMEOUT_LAYOUT -> GaFbConstants.Screen.PREPAID_UNCONFIRMED_BARCODE_TIME_OUT
              BarcodeArea.COUPON_ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_UNCONFIRMED_BARCODE_COUPON_ERROR
              BarcodeArea.ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_UNCONFIRMED_BARCODE_ERROR
                    else -> GaFbConstants.Screen.PREPAID_UNCONFIRMED
                }
            GaFbConstants.Screen.PREPAID_APPLYING ->
                when (barcodeArea) {
                    BarcodeArea.BARCODE_LAYOUT -> GaFbConstants.Screen.PREPAID_APPLYING_BARCODE
              BarcodeArea.NOT_AGREED_LAYOUT -> GaFbConstants.Screen.PREPAID_APPLYING_BARCODE_NOT_AGREEMENT
              BarcodeArea.TIMEOUT_LAYOUT -> GaFbConstants.Screen.PREPAID_APPLYING_BARCODE_TIME_OUT
              BarcodeArea.COUPON_ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_APPLYING_BARCODE_COUPON_ERROR
              BarcodeArea.ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_APPLYING_BARCODE_ERROR
                    else -> GaFbConstants.Screen.PREPAID_APPLYING
                }
            GaFbConstants.Screen.PREPAID_IN_USE ->
                when (barcodeArea) {
                    BarcodeArea.BARCODE_LAYOUT -> GaFbConstants.Screen.PREPAID_IN_USE_BARCODE
              BarcodeArea.NOT_AGREED_LAYOUT -> GaFbConstants.Screen.PREPAID_IN_USE_BARCODE_NOT_AGREEMENT
              BarcodeArea.TIMEOUT_LAYOUT -> GaFbConstants.Screen.PREPAID_IN_USE_BARCODE_TIME_OUT
              BarcodeArea.COUPON_ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_IN_USE_BARCODE_COUPON_ERROR
              BarcodeArea.ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_IN_USE_BARCODE_ERROR
                    else -> GaFbConstants.Screen.PREPAID_IN_USE
                }
            GaFbConstants.Screen.PREPAID_IMPOSSIBLE ->
                when (barcodeArea) {
                    BarcodeArea.BARCODE_LAYOUT -> GaFbConstants.Screen.PREPAID_IMPOSSIBLE_BARCODE
              BarcodeArea.NOT_AGREED_LAYOUT -> GaFbConstants.Screen.PREPAID_IMPOSSIBLE_BARCODE_NOT_AGREEMENT
              BarcodeArea.TIMEOUT_LAYOUT -> GaFbConstants.Screen.PREPAID_IMPOSSIBLE_BARCODE_TIME_OUT
              BarcodeArea.COUPON_ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_IMPOSSIBLE_BARCODE_COUPON_ERROR
              BarcodeArea.ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_IMPOSSIBLE_BARCODE_ERROR
                    else -> GaFbConstants.Screen.PREPAID_IMPOSSIBLE
                }
            GaFbConstants.Screen.PREPAID_ERROR ->
                when (barcodeArea) {
                    BarcodeArea.BARCODE_LAYOUT -> GaFbConstants.Screen.PREPAID_ERROR_BARCODE
              BarcodeArea.NOT_AGREED_LAYOUT -> GaFbConstants.Screen.PREPAID_ERROR_BARCODE_NOT_AGREEMENT
              BarcodeArea.TIMEOUT_LAYOUT -> GaFbConstants.Screen.PREPAID_ERROR_BARCODE_TIME_OUT
              BarcodeArea.COUPON_ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_ERROR_BARCODE_COUPON_ERROR
              BarcodeArea.ERROR_LAYOUT -> GaFbConstants.Screen.PREPAID_ERROR_BARCODE_ERROR
                    else -> GaFbConstants.Screen.PREPAID_ERROR
                }
            else -> GaFbConstants.Screen.PREPAID_ERROR
        }
    }

    /**
     * バーコード表示中のオートチャージ設定エリアを状態に応じて更新.
     */
    private fun updateBarcodeAutoChargeSettings() {
        // Only runs on the barcode side; on the balance side it leaves the views as they are.
        if (!isCurrentViewBarcode) return
        autoChargeSettingsArea.visible()
        balanceArea.visible()

        val autoChargeInfo = AutoChargeInfoHelper.getAutoChargeInfo(
            WalletApplication.getInstance())

        // The icon and the "not set" label come from the same rules as the balance side, so both
        // sides agree.
        autoChargeSettingsIcon.setImageResource(getAutoChargeSettingsIcon(autoChargeInfo))
        updateChargeSettingsVisibility(autoChargeInfo)

        // The default text is used in fixed layout, and also when there is no info or its charge
        // means value is null.
        chargeMeans.text = when {
            isAutoChargeFixedLayout() -> getString(R.string.message_prepaid_auto_charge_text)
            autoChargeInfo != null -> autoChargeInfo.getChargeMeansValue() ?: getString(R.string.message_prepaid_auto_charge_text)
            else -> getString(R.string.message_prepaid_auto_charge_text)
        }

        // As on the balance side, the listener captures this call's info and logs the tap with its
        // charge type.
        autoChargeSettingsArea.setOnClickListener {
            if (CoreSupport.isFastDoubleClick()) return@setOnClickListener
            WebViewBrowserTransHelper.moveWebView(context, getAutoChargeUrl(autoChargeInfo))
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                GaFbConstants.Action.BARCODE_AUTO_CHARGE_SETTINGS.actionName,
                autoChargeInfo?.chargeType
            )
        }
    }

    /**
     * オートチャージアイコンのリソースIDを取得
     */
    private fun getAutoChargeSettingsIcon(autoChargeInfo: AutoChargeUseInquiry.AutoChargeInfo?): Int {
        // 常時表示の設定の場合はオートチャージ未設定のアイコンで固定
        return if (!isAutoChargeFixedLayout() && autoChargeInfo != null && autoChargeInfo.isUsable()) {
            // The "on" icon appears only when the fixed layout is off, the info exists and it is
            // usable; all other cases use the plain icon.
            R.drawable.auto_charge_home_on
        } else {
            R.drawable.auto_charge_home
        }
    }

    /**
     * 利用可否がfalseの時はオートチャージ設定のテキストを表示する
     */
    private fun updateChargeSettingsVisibility(autoChargeInfo: AutoChargeUseInquiry.AutoChargeInfo?) {
        // The label is shown only when usability is known and false. A null usable value, missing
        // info or the fixed layout all hide it.
        if (!isAutoChargeFixedLayout() && autoChargeInfo != null && autoChargeInfo.usable != null && !autoChargeInfo.isUsable()) {
            chargeSettings.visible()
        } else {
            chargeSettings.gone()
        }
    }

    // Returns a string resource id. The order of the checks matters: maintenance comes first,
    // overriding even a usable setting, then the fixed layout, then missing info or unknown
    // usability, which lead to the unknown page. Only after that do usable and not usable get
    // their own pages.
    private fun getAutoChargeUrl(autoChargeInfo: AutoChargeUseInquiry.AutoChargeInfo?): Int {
        return when {
            // メンテナンス中
            isAutoChargeMaintenance() -> R.string.home_auto_charge_limit_url
            // 常時表示時は利用状態不明ページ
            isAutoChargeFixedLayout() -> presenter.getAutoChargeUnknownUrl()
            // 利用情報なしの場合は利用状態不明ページ
            autoChargeInfo == null -> presenter.getAutoChargeUnknownUrl()
            // 利用可否不明の場合は利用状態不明ページ
            autoChargeInfo.usable == null -> presenter.getAutoChargeUnknownUrl()
            // オートチャージ設定済の場合
            autoChargeInfo.isUsable() -> R.string.home_auto_charge_set_url
            // オートチャージ利用不可の場合
            else -> presenter.getAutoChargeUnusableUrl()
        }
    }

    private fun getBalanceAutoChargeText(autoChargeInfo: AutoChargeUseInquiry.AutoChargeInfo?): String {

        // Gives an empty string in the fixed layout or when usable is null or empty. Otherwise it
        // shows the charge means, or an empty string if that is null, when usable, and the "not
        // set" text when not usable.
        return if (!isAutoChargeFixedLayout() && !autoChargeInfo?.usable.isNullOrEmpty() && autoChargeInfo != null) {
            if (autoChargeInfo.isUsable()) {
                autoChargeInfo.getChargeMeansValue() ?: ""
            } else {
                getString(R.string.message_prepaid_auto_charge_not_set_text)
            }
        } else {
            ""
        }
    }

    /**
     * 現在の画面がオートチャージの常時表示設定かどうか
     */
    private fun isAutoChargeFixedLayout(): Boolean {
        // Missing control info counts as the fixed layout, as does control info without the
        // "auto_charge_control_enabled" entry.
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
        // NULLの場合もオートチャージの常時表示
        return controlUrlInfo == null || !controlUrlInfo.hasWhiteList("auto_charge_control_enabled")
    }

    /**
     * オートチャージがメンテナンス中かどうか
     */
    private fun isAutoChargeMaintenance(): Boolean {
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
        // The opposite default from the fixed layout check: missing control info means no
        // maintenance.
        return controlUrlInfo != null && controlUrlInfo.hasWhiteList("auto_charge_maintenance")
    }

    // PAGE_TITLE is a constant string, and newInstance takes no arguments.
    companion object {
        /**
         * ページのタイトル
         */
        const val PAGE_TITLE = "au WALLET"

        /**
         * HomeBarcodeFragmentのインスタンスを取得.
         * @return HomeBarcodeFragment
         */
        fun newInstance(): HomeBarcodeFragment {
            // No arguments bundle is set, so the fragment's state comes only from the presenter,
            // the preferences and the stored records it reads.
            return HomeBarcodeFragment()
        }
    }
}
