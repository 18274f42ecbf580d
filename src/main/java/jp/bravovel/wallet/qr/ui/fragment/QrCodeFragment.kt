/*
 * Shows a payment QR code and barcode, switches to an error panel when codes are missing or
 * expired, and drives screen brightness while codes are shown. A parent fragment sets a pending
 * update kind and fetch flags through updateCurrentPageState. The next visible onResume turns that
 * into one QrCodePresenter request and then clears the pending kind. The presenter answers through
 * updateQrCode or showQrCodeError. Once both images are shown, the fragment opens a Wafers
 * WebSocket through WalletMainActivity and passes each settlement message to the presenter, along
 * with the debug toggle state.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.WafersWebSocketHelper
import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.qr.enums.QrWebSocketStatus
import jp.bravovel.wallet.qr.presentation.QrCodePresenter
import jp.bravovel.wallet.qr.presentation.QrGetViewInfoPresenter
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * QRコードの表示、更新に関するFragment
 */
class QrCodeFragment : Fragment() {

    /**
     * Built in onAttach from qrGetViewInfoPresenter, so it exists only after the fragment is
     * attached.
     */
    private lateinit var qrCodePresenter: QrCodePresenter
    private lateinit var qrGetViewInfoPresenter: QrGetViewInfoPresenter
    /**
     * Mirrors the debug toggle, which is wired only on K1 builds. It is passed with every
     * settlement message received over the WebSocket.
     */
    private var santarouFlag = false
    /**
     * These five string flags stay "0" until updateCurrentPageState overwrites them. They are only
     * read when onResume forwards them to the presenter.
     */
    private var memberStatusGetFlg: String = "0"
    private var qrCodeGetFlg: String = "0"
    private var campaignBannerGetFlg: String = "0"
    private var couponNumGetFlg: String = "0"
    private var couponBannerGetFlg: String = "0"

    /**
     * Holds the status value of a QrFragment.ChildUpdateState, not the enum itself. onResume
     * compares it against each status value and then resets it to NO_UPDATE.
     */
    private var qrCodeUpdateState = QrFragment.ChildUpdateState.NO_UPDATE.status
    private var appContext: Context? = null

    /**
     * コンストラクタ
     */
    companion object {
        // showQrCodeError のエラー種別
        private const val ERROR_READING_CODE_OR_SHOW_DUMMY = 0
        /**
         * showQrCodeError handles only this value and ERROR_READING_CODE_OR_SHOW_DUMMY. Any other
         * value still shows the error panel, but its text and button are left as they were.
         */
        private const val ERROR_BARCODE_EXPIRED = 6

        /**
         * Companion storage is shared by all instances, so the most recent newInstance call
         * decides which presenter the next attach picks up.
         */
        private var presenterInstance: QrGetViewInfoPresenter? = null
        fun newInstance(qrGetViewInfoInstance: QrGetViewInfoPresenter): QrCodeFragment {
            presenterInstance = qrGetViewInfoInstance
            return QrCodeFragment()
        }
    }
    /**
     * newInstance must have stored a presenter before attach. If it has not, the lateinit field is
     * read uninitialised when QrCodePresenter is built.
     */
    override fun onAttach(context: Context) {
        LogUtil.d("onAttach()")
        super.onAttach(context)
        appContext = context
        presenterInstance?.let {
            this.qrGetViewInfoPresenter = it
        }
        this.qrCodePresenter = QrCodePresenter(this.qrGetViewInfoPresenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.d("onCreate()")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle?): View {
        LogUtil.d("onCreateView()")
        return inflater.inflate(R.layout.fragment_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d("onViewCreated()")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        LogUtil.d("onResume()")
        super.onResume()
        LogUtil.d("shouldUpdate() :" + shouldUpdate(this.lifecycle))
        LogUtil.d("userVisibleHint :" + userVisibleHint)
        // The request runs only when shouldUpdate allows it and the page is visible. Otherwise the
        // pending state is kept, because the reset at the end is skipped.
        if (!shouldUpdate(this.lifecycle) || !userVisibleHint) {
            return
        }
        if (qrCodeUpdateState == QrFragment.ChildUpdateState.NO_UPDATE.status) {
            LogUtil.d("qrCodeUpdateState() : NO_UPDATE")
        } else if (qrCodeUpdateState == QrFragment.ChildUpdateState.SINGLE_UPDATE.status) {
            LogUtil.d("qrCodeUpdateState() : SINGLE_UPDATE")
            // SINGLE_UPDATE and ALL_UPDATE both hide the socket status and show the reading
            // message. They close the current Wafers connection before asking for a new code, so
            // the old code's socket does not outlive it. The coupon cid is null when no coupon is
            // cached.
            requireView().findViewById<LinearLayout>(R.id.websocketStatusArea).visibility = View.GONE
            showQrCodeError(ERROR_READING_CODE_OR_SHOW_DUMMY)
            this.disconnect()
            qrCodePresenter.updateQr(PaymentInfoCacheHelper.getCoupon()?.cid, memberStatusGetFlg, qrCodeGetFlg, campaignBannerGetFlg, couponBannerGetFlg, couponNumGetFlg)
        } else if (qrCodeUpdateState == QrFragment.ChildUpdateState.ALL_UPDATE.status) {
            LogUtil.d("qrCodeUpdateState() : ALL_UPDATE")
            requireView().findViewById<LinearLayout>(R.id.websocketStatusArea).visibility = View.GONE
            showQrCodeError(ERROR_READING_CODE_OR_SHOW_DUMMY)
            this.disconnect()
            // ALL_UPDATE forwards only couponNumGetFlg. The other stored flags are ignored on this
            // path.
            qrCodePresenter.updateAll(PaymentInfoCacheHelper.getCoupon()?.cid, couponNumGetFlg)
        } else if (qrCodeUpdateState == QrFragment.ChildUpdateState.CAMPAIGN_UPDATE.status) {
            LogUtil.d("qrCodeUpdateState() : CAMPAIGN_UPDATE")
            showQrCodeError(ERROR_READING_CODE_OR_SHOW_DUMMY)
            // CAMPAIGN_UPDATE keeps the socket open and passes a null cid. Its flag order puts
            // couponNumGetFlg before couponBannerGetFlg, which is the reverse of the updateQr call
            // above.
            qrCodePresenter.updateCampaign(null, memberStatusGetFlg, qrCodeGetFlg, campaignBannerGetFlg, couponNumGetFlg, couponBannerGetFlg)
        }
        // Clearing the state here makes later resumes with no new updateCurrentPageState call do
        // nothing.
        qrCodeUpdateState = QrFragment.ChildUpdateState.NO_UPDATE.status
    }

    override fun onPause() {
        LogUtil.d("onPause()")
        super.onPause()
        // Restores system brightness and pauses the presenter only under the same shouldUpdate
        // condition that onResume checks.
        if (shouldUpdate(this.lifecycle)) {
            brightState(false)
            qrCodePresenter.onPause()
        }
    }

    override fun onDestroy() {
        LogUtil.d("onDestroy()")
        super.onDestroy()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint() : " + isVisibleToUser)
        // The super call stores the hint first, so the onResume called here sees the new value.
        // Before the fragment is resumed, visibility changes are only recorded.
        if(isResumed){
            if(isVisibleToUser){
                onResume()
            } else {
                onPause()
            }
        }
    }

    /**
     * WebSocket接続状態を表示するデバッグ機能
     */
    private fun showDebugWebSocketStatus(status: String, option: String){
        LogUtil.d("showWebSocketStatus() " + status)
        // The work is posted to the activity's UI thread, so the WebSocket callback can call this
        // from any thread. An empty option keeps the previous option text. Nothing runs when the
        // fragment has no activity.
        runOnUiThread(Runnable {
            requireView().findViewById<TextView>(R.id.websocketStatus).text = status
            if (!"".equals(option)) {
                requireView().findViewById<TextView>(R.id.websocketOption).text = option
            }
        })
    }

    /**
     * QR画面の更新ボタン脇のタイマー表示処理
     */
    fun updateTimerText(timeVal: String) {
        val timerView = requireView()?.findViewById<TextView>(R.id.qrUpdate)
        timerView?.let {timerView.setText(timeVal)}
    }

    /**
     * エラーを表示するメソッド
     */
    fun showQrCodeError(errorType: Int) {
        // Does nothing when the fragment is not attached, because the views and resources below
        // would not be reachable.
        if (!isAdded) {
            return
        }
        LogUtil.d("showQrCodeError errorType:" + errorType.toString())
        when (errorType) {
            ERROR_READING_CODE_OR_SHOW_DUMMY -> {
                LogUtil.d("showQrCodeError READING_CODE_OR_SHOW_DUMMY")
                requireView().findViewById<Button>(R.id.errorBtn).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.errorTxt).text = getText(R.string.qr_reading_code_or_show_dummy)
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_READING_CODE_OR_SHOW_DUMMY.screenName)
            }
            ERROR_BARCODE_EXPIRED -> {
                LogUtil.d("showQrCodeError ERROR_BARCODE_EXPIRED")
                requireView().findViewById<TextView>(R.id.errorTxt).text = getText(R.string.qr_error_over_barcode_period_message)
                requireView().findViewById<Button>(R.id.errorBtn).text = getText(R.string.qr_error_over_barcode_period_btn_title)
                requireView().findViewById<Button>(R.id.errorBtn).setBackgroundResource(R.drawable.qr_update_barcode_expired_click)
                requireView().findViewById<Button>(R.id.errorBtn).visibility = View.VISIBLE
                // Each expiry error sets a new listener, replacing the old one. A fast double
                // click is dropped, so only one refresh request is sent.
                requireView().findViewById<Button>(R.id.errorBtn).setOnClickListener{
                    if (CoreSupport.isFastDoubleClick()) {
                        return@setOnClickListener
                    }
                    //GA/FBイベント送信
                    WalletLogger.sendEvent(GaFbConstants.Category.QR_CLICK.categoryName,
                        GaFbConstants.Action.QR_CODE_UPDATE.actionName)
                    //次のQR表示を発行
                    showQrCodeError(ERROR_READING_CODE_OR_SHOW_DUMMY)
                    // In updateQr's argument order these fixed values are memberStatus "1", qrCode
                    // "1", campaignBanner "0", couponBanner "0" and couponNum "1". The stored
                    // fields are not used here.
                    qrCodePresenter.updateQr(PaymentInfoCacheHelper.getCoupon()?.cid, "1", "1", "0",
                        "0", "1")
                }
                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_BARCODE_EXPIRED_ERROR.screenName)
                FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_BARCODE_EXPIRED_ERROR.screenName)
            }
        }
        // Runs for every errorType, swapping the qrCode container for the qrError panel.
        updateError(true)
    }



    private fun isSantarouDebug():Boolean {
        return santarouFlag;
    }

    /*
     * アップデートフラグを初期化
     */
    fun initUpdateState() {
        LogUtil.d("initUpdateState()")
        qrCodeUpdateState = QrFragment.ChildUpdateState.NO_UPDATE.status
    }

    /**
     * Only records the values. Nothing is requested until the next onResume that passes its
     * visibility checks.
     */
    fun updateCurrentPageState(updateState: QrFragment.ChildUpdateState, memberStatusFlg: String, qrCodeFlg: String, campaignBannerFlg: String, couponBannerFlg: String, couponNumFlg: String) {
        LogUtil.d("updateCurrentPageState() : " + updateState.status)
        qrCodeUpdateState = updateState.status
        memberStatusGetFlg = memberStatusFlg
        qrCodeGetFlg = qrCodeFlg
        campaignBannerGetFlg = campaignBannerFlg
        couponBannerGetFlg = couponBannerFlg
        couponNumGetFlg = couponNumFlg
    }

    /*
     * QRコードとバーコードを更新(nullのときエラー画面を表示)
     */
    fun updateQrCode(qr: Bitmap?, barCode: Bitmap?, code: String, paySerNo: String?) {
        LogUtil.d("updateQrCode()")
        // Hides the error panel first, so a null bitmap leaves the code container visible with
        // only the QR image hidden.
        updateError(false)
        // Both bitmaps must be present. If only one of them is non-null, the method takes the
        // error branch.
        if (qr != null && barCode != null) {
            //k1の場合だけステータスエリアを表示させる
            if (WalletCommon.isK1()) {
                requireView().findViewById<LinearLayout>(R.id.websocketStatusArea).visibility = View.VISIBLE
                //接続ステータス表示
                requireView().findViewById<TextView>(R.id.websocketStatus).text = QrWebSocketStatus.NONE.state
                requireView().findViewById<TextView>(R.id.websocketOption).text = ""
                // The listener is set again on every successful update, so only the toggle's
                // latest state is stored in santarouFlag.
                requireView().findViewById<ToggleButton>(R.id.SantarouDebugToggle).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    santarouFlag = isChecked
                })
            }else{
                requireView().findViewById<LinearLayout>(R.id.websocketStatusArea).visibility = View.GONE
            }
            requireView().findViewById<ImageView>(R.id.qrCodeView).setImageBitmap(qr)
            requireView().findViewById<ImageView>(R.id.barCodeView).setImageBitmap(barCode)
            requireView().findViewById<TextView>(R.id.barCodeNumberView).text = code
            brightState(true)
            requireView().findViewById<LinearLayout>(R.id.codeView).setOnClickListener{
                if (CoreSupport.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                // Tapping the codes switches brightness. Any brightness other than exactly 1.0
                // (for example -1, meaning the system value) goes to full brightness, and 1.0 goes
                // back to the system value.
                brightState(activity?.window?.attributes?.screenBrightness != 1.0f)
            }
            requireView().findViewById<ImageView>(R.id.qrCodeView).visibility = View.VISIBLE
            // パフォーマンス計測のための処理
            FirebasePerformanceHelper.stopTrace(FirebaseCustomTrace.MOVE_FOOTER_TO_QR_CODE)
            FirebasePerformanceHelper.stopTrace(FirebaseCustomTrace.SHORTCUT_APP_START_QR)
            FirebasePerformanceHelper.stopTrace(FirebaseCustomTrace.RETURN_BG_QR)

            // The socket is opened only after the code is shown, and connectWafers may return
            // without connecting.
            connectWafers()
        } else {
            requireView().findViewById<ImageView>(R.id.qrCodeView).visibility = View.GONE
            brightState(false)
        }
    }

    /**
     * 画面の明るさを変える
     */
    fun brightState(brightflg: Boolean) {
        LogUtil.d("brightState()")
        var window = activity?.window
        var lp = window?.attributes
        lp?.let {
            // 1f forces full brightness, and -1f removes the override so the system setting
            // applies again.
            it.screenBrightness = if (brightflg) 1f else -1f
        }
        // The attributes must be written back with setAttributes to take effect. With no activity
        // this line and the ones above do nothing.
        activity?.window?.setAttributes(lp)
    }

    /**
     * エラーの表示・非表示を切り替える
     */
    private fun updateError(showFlag: Boolean) {
        LogUtil.d("updateError() "+ showFlag)
        // qrError and qrCode are always set to opposite visibility, so exactly one of them is
        // shown.
        if (showFlag) {
            requireView().findViewById<ConstraintLayout>(R.id.qrError).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.qrCode).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.qrError).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.qrCode).visibility = View.VISIBLE
        }
    }

    /**
     * on UIスレッドを動作させる
     */
    private fun runOnUiThread(action: Runnable) {
        activity?.runOnUiThread(action)
    }

    /**
     * wafers接続・通知時処理
     */
    private fun connectWafers() {
        LogUtil.d("connectWafers()")
        val payCodeInfo = PaymentInfoCacheHelper.getPayCodeInfo()
        // The method stops without connecting when no pay code info is cached, when it has no
        // one-time barcode, or when the host activity is not WalletMainActivity.
        if(payCodeInfo == null){
            return
        }
        if (payCodeInfo?.oneTimeBarcode == null ) {
            // ワンタイムコードが取れないかった場合は接続しない
            LogUtil.d("connectWafers() oneTimeCode null")
            return
        }
        var walletMainActivity = activity as? WalletMainActivity? ?: return
        walletMainActivity.wafersConnect(payCodeInfo.oneTimeBarcode, payCodeInfo.paySerNo,
            object : WafersWebSocketHelper.WebSocketCallback {
                override fun recvQuicheMessage(qrSettlementInfo: QrSettlementInfo) {
                    LogUtil.d("recvQuicheMessage()")
                    // Every settlement message goes to the presenter with the current debug toggle
                    // value, which is read when the message arrives rather than when the
                    // connection opened.
                    qrCodePresenter.notificationQrSettlementInfo(qrSettlementInfo, isSantarouDebug())
                }
                override fun showWebSocketStatus(status: String, option: String) {
                    LogUtil.d("showWebSocketStatus() " + status)
                    showDebugWebSocketStatus(status, option)
                }
            }, WafersWebSocketHelper.RequestedScreen.QR)
    }

    /**
     * Wafers切断
     */
    private fun disconnect() {
        LogUtil.d("QrCodeFragment disconnect()")
        // The connection is owned by the parent QrFragment. If the parent is a different type,
        // nothing is disconnected.
        val parent = parentFragment as? QrFragment
        parent?.disconnectWafers()
    }

}
