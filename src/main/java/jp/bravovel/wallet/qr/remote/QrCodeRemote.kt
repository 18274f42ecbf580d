/*
 * Wraps four QR-related server actions, each run through its own Core instance kept in a field.
 * Every request method first cancels the Core already in its field. It then builds a new one whose
 * finish listener casts the raw result to the expected response type, logs it and passes it to the
 * caller's callback, and starts it with a parameter object. A newer call therefore replaces the
 * tracked task of the same kind. cancelAllTasks cancels every stored task and, when scheme payment
 * info is cached, resets its API communication status.
 */
package jp.bravovel.wallet.qr.remote

import android.content.Context
import android.widget.Toast
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.logic.param.GetQrFinishParam
import jp.bravovel.wallet.logic.param.QrPayParam
import jp.bravovel.wallet.logic.param.QrScreenInquiryParam
import jp.bravovel.wallet.logic.param.ReadQrCodeParam
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.qr.remote.model.response.GetQrFinishInfo
import jp.bravovel.wallet.qr.remote.model.response.QrPayInfo
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.qr.remote.model.response.ReadQrCodeInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.StrUtil

@Suppress("UNUSED_PARAMETER")
class QrCodeRemote(val mContext: Context) {
    /**
     * One slot per action, holding the latest Core started for it, or null before the first call.
     */
    private var getQrFinishTask: Core? = null
    private var qrUseStartAsyncTask: Core? = null
    private var readQrCodeAsyncTask: Core? = null
    private var qrPayAsyncTask: Core? = null
    private var qrScreenInquiryAsyncTask: Core? = null

    /** API結果を受け取るコールバック */
    interface QrCodeCallback<in T> {
        /**
         * Receives the response after the Core finish listener has cast it to T.
         */
        fun onFinish(result: T)
    }

    /**
     * Synchronized on this instance, so the cancel-replace-execute sequence cannot interleave with
     * another call or with cancelAllTasks. merchantId defaults to empty, but the parameters after
     * it have no defaults, so omitting it requires named arguments.
     */
    @Synchronized
    fun getQrFinishAsync(
        callback: QrCodeCallback<GetQrFinishInfo>,
        payAmt: String,
        payDateTime: String,
        merchantId: String = "",
        paySerNo: String,
        userStatusCode: String,
        onetmQrCd: String,
        storeId: String
    ) {
        // The old task is cancelled before the field is overwritten, because once the reference is
        // replaced it can no longer be cancelled here or by cancelAllTasks.
        getQrFinishTask?.cancel()
        getQrFinishTask = Core(mContext, null, { result ->
            val info = result as GetQrFinishInfo
            LogUtil.d("getQrFinishAsync $info")
            callback.onFinish(info)
        }, Action.GET_QR_FINISH)
        // All arguments are positional Strings, so their order must match GetQrFinishParam's
        // constructor.
        getQrFinishTask?.executeWithParameter(GetQrFinishParam(
            payAmt, payDateTime, merchantId, paySerNo, userStatusCode, onetmQrCd, storeId
        ))
    }

    @Synchronized
    fun readQrCodeAsync(callback: QrCodeCallback<ReadQrCodeInfo>, qrCd: String) {
        readQrCodeAsyncTask?.cancel()
        readQrCodeAsyncTask = Core(mContext, null, { result ->
            val info = result as ReadQrCodeInfo
            LogUtil.d("readQrCodeAsync $info")
            callback.onFinish(info)
        }, Action.READ_QR_CODE)
        readQrCodeAsyncTask?.executeWithParameter(ReadQrCodeParam(qrCd))
    }

    /**
     * payAmt and cid default to empty, but isInvoicePay has no default and comes after them, so
     * callers skipping the defaults must use named arguments.
     */
    @Synchronized
    fun qrPayAsync(
        callback: QrCodeCallback<QrPayInfo>,
        procNo: String,
        onetmQrCd: String,
        payAmt: String = "",
        cid: String = "",
        isInvoicePay: String
    ) {
        qrPayAsyncTask?.cancel()
        qrPayAsyncTask = Core(mContext, null, { result ->
            val info = result as QrPayInfo
            LogUtil.d("qrPayAsync $info")
            callback.onFinish(info)
        }, Action.QR_PAY)
        qrPayAsyncTask?.executeWithParameter(QrPayParam(
            procNo, onetmQrCd, payAmt, cid, isInvoicePay
        ))
    }

    @Suppress("LongParameterList", "SameParameterValue")
    @Synchronized
    fun qrScreenInquiryAsync(
        callback: QrCodeCallback<QrScreenInquiryInfo>,
        cpnId: String?,
        getMemberStatusFlg: String?,
        getQrCodeFlg: String?,
        getCampaignBannerFlg: String?,
        getCouponBannerFlg: String?,
        couponNumFlg: String?
    ) {
        qrScreenInquiryAsyncTask?.cancel()
        qrScreenInquiryAsyncTask = Core(mContext, null, Core.FinishedListener { result ->
            val info = result as QrScreenInquiryInfo
            LogUtil.d("qrScreenInquiryAsync $info")
            // The debug toast runs inside the listener before the caller's callback is invoked.
            showK1DebugCid(info)
            callback.onFinish(info)
        }, Action.QR_SCREEN_INQUIRY)
        qrScreenInquiryAsyncTask?.executeWithParameter(QrScreenInquiryParam(
            cpnId, getMemberStatusFlg, getQrCodeFlg, getCampaignBannerFlg, getCouponBannerFlg, couponNumFlg
        ))
    }

    /* debug */private fun showK1DebugCid(result: QrScreenInquiryInfo) {
        // When WalletCommon.isK1() is false, the method returns without reading the result.
        if (!WalletCommon.isK1()) {
            return
        }
        // runCatching discards any exception from the null-safe chain or from showing the toast,
        // so the callback in qrScreenInquiryAsync still runs afterward.
        runCatching {
            val cid = result.couponif?.coupons?.cid
            if (!StrUtil.isEmpty(cid)) Toast.makeText(mContext, "cid=$cid", Toast.LENGTH_LONG).show()
        }
    }

    /** 非同期処理をキャンセルする */
    @Synchronized
    fun cancelAllTasks() {
        getQrFinishTask?.cancel()
        qrUseStartAsyncTask?.cancel()
        readQrCodeAsyncTask?.cancel()
        qrPayAsyncTask?.cancel()
        qrScreenInquiryAsyncTask?.cancel()
        // The status is written only when payment info is cached. Otherwise cancelling leaves the
        // cache untouched.
        if (SchemePaymentInfoCacheHelper.existsPaymentInfo())
            SchemePaymentInfoCacheHelper.setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.NO_COMMUNICATING)
    }
}
