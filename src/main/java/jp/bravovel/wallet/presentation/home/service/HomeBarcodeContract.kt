/*
 * Defines the contract for the home screen's barcode area. The View side is a set of layouts the
 * Presenter switches between: barcode, timeout, error, not-agreed, loading and coupons error. It
 * can also flip between a barcode side and a balance side. The Presenter side takes lifecycle and
 * loading events from the View and controls a WebSocket connection. The View is a
 * BaseView<Presenter>, so each implementation is paired with one Presenter of this contract.
 */
package jp.bravovel.wallet.presentation.home.service

import android.app.Activity
import android.graphics.Bitmap

import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo

interface HomeBarcodeContract {
    interface View : BaseView<Presenter> {
        val isCurrentViewBarcode: Boolean
        val parentActivity: Activity?
        val physicalCardStatus: Int?
        fun isShowingDialogs(): Boolean
        fun setInfo(walletInfo: WalletInfo?)
        fun setBarcodeLayout()
        fun setBarcodeTimeoutLayout()
        fun setBarcodeErrorLayout()
        fun setBarcodeNotAgreedLayout()
        fun setLoadingLayout(loading: Boolean)
        fun setBarcodeAreaBalance(balance: Int, partnerUnenrolled: Boolean)
        fun showLoadingLayout()
        /**
         * The image is nullable and comes with the code text and pay serial number, the same pair
         * that the two-argument wsConnect accepts.
         */
        fun updateBarcode(barcodeImg: Bitmap?, code: String, paySerNo: String?)
        fun flipToBarcodeView()
        fun flipToBalanceView()
        fun closeBarcodeArea()
        fun setCouponsErrorLayout()
        fun showWebSocketStatus(status: String, option: String)
        fun showQrSettlementActivity(qrSettlementInfo: QrSettlementInfo)
        fun reload()
    }

    interface Presenter : BasePresenter {
        /**
         * A call with no argument passes false for shouldUpdateBarcodeAreaBalance.
         */
        fun updateBarcodeLayout(shouldUpdateBarcodeAreaBalance: Boolean = false)
        fun setLoadingModeOn()
        fun notifySetInfo(walletInfo: WalletInfo?)
        fun onCancel()
        fun onDestroy()
        fun onLoad()
        fun getBarcodeArea(): BarcodeArea?
        fun getAutoChargeUnusableUrl(): Int
        fun getAutoChargeUnknownUrl(): Int
        fun wsConnect()
        /**
         * This overload takes the code and pay serial number that View.updateBarcode receives; the
         * no-argument overload takes neither.
         */
        fun wsConnect(code: String, paySerNo: String?)
        fun wsDisconnect()
    }
}
