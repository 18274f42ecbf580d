package jp.bravovel.wallet.presentation.paymentservice

import jp.bravovel.wallet.presentation.BaseView
import jp.bravovel.wallet.qr.remote.model.BuContract
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo

/**
 * This specifies the contract between the view and the presenter.
 */
interface PaymentServiceContract {
    /**
     * Implemented by the screen. The presenter registers itself through setPresenter on
     * construction. getCouponErrorMessage may return null or empty; the presenter treats both as
     * "no coupon error", and only then applies the coupon. setRetry and clearRetryInfo are driven
     * by isVTKTEnabled: a code that fails that check asks for a retry instead of an error.
     */
    interface View : BaseView<Presenter> {
        /**
         * Initialize the number of retries
         */
        fun clearRetryInfo()

        /**
         * Check if there are any coupons that can be used.
         * @param coupons        Discount coupon information
         * @param buContract     Booster coupon information
         * @return String Discount coupon error message
         */
        fun getCouponErrorMessage(coupons: Coupons?, buContract: BuContract?): String?

        /**
         * VTKTAPI result code check
         *
         * @param resultCode VTKTAPI result code
         * @return true: Result code is VTKTAPI normal
         */
        fun isVTKTEnabled(resultCode: Int): Boolean

        /**
         * Display/hide progress indicator
         * @param isShowingProgressIndicator true: Display progress indicator / false: Hide progress
         * indicator
         */
        fun setProgressIndicator(isShowingProgressIndicator: Boolean)

        /**
         * Keep the API type to retry
         * @param retryType retry type
         */
        fun setRetry(retryType: Int)

        /**
         * Display purchase confirmation dialog.
         * @param storeName       Store Name
         * @param payment         Payment amount
         * @param isInvoicePay    Invoice payment flag
         * @param handlingCharge  Handling fee
         * @param billingDate     Withdrawal date
         * @param couponName      Coupon name (empty : coupon not applied)
         * @param couponErrorMsg  Error Message
         */
        fun showConfirmDialog(storeName: String?, payment: String, isInvoicePay: String,
                              handlingCharge: Int?, billingDate: String?, couponName: String,
                              couponErrorMsg: String)

        /**
         * Display purchase confirmation dialog
         * @param storeName      Store Name
         * @param isInvoicePay   Invoice payment flag
         * @param couponName     Coupon name (empty : coupon not applied)
         * @param couponErrorMsg Error Message
         */
        fun showConfirmInput(storeName: String?, isInvoicePay: String, couponName: String,
                             couponErrorMsg: String)

        /**
         * Displays the error dialog.
         * @param errorType error dialog type
         */
        fun showErrorDialog(errorType: Int)

        /**
         * Activate the QR Payment Result Screen.
         * @param qrSettlementInfo Payment completion information
         */
        fun startQrSettlementActivity(qrSettlementInfo: QrSettlementInfo)
    }

    /**
     * start only delegates to readQrCode. pay depends on the result that readQrCode stored, so it
     * must follow a successful read. After onFinish cancels the presenter's job, stop no longer
     * runs.
     */
    interface Presenter {
        /**
         * Get store information and coupon information.
         * @param url URL read from QR code
         */
        fun readQrCode(url: String)

        /**
         * Purchase processing.
         * @param payAmt   Amount to Pay
         * @param couponId Coupon ID
         */
        fun pay(payAmt: String, couponId: String)

        /**
         * Start QR Payment.
         * @param settlementExecutionUrl Payment execution URL read from QR code
         */
        fun start(settlementExecutionUrl: String)

        /**
         * Stop QR Payment.
         */
        fun stop()

        /**
         * Do it when QR Payment ends.
         */
        fun onFinish()
    }
}
