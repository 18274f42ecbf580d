/*
 * Fetches QR agreement info asynchronously through a Core task run with Action.GET_QR_AGREEMENT
 * and hands the result to the caller's callback. Only one task is held at a time: each new request
 * cancels the one stored earlier before replacing it, and both the start and cancel methods are
 * synchronized on the instance so they cannot interleave.
 */
package jp.bravovel.wallet.qr.remote.model

import android.content.Context
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.qr.remote.model.response.QrAgreementInfo
import jp.bravovel.wallet.util.LogUtil

class AgreementContractTextModel {

    private var mAgreementContractTextTask : Core? = null

    interface QrAgreementTextCallback {
        fun onFinish(result: QrAgreementInfo)
    }

    @Synchronized
    fun getQrAgreementTextAsync(
            appContext: Context,
            callback: QrAgreementTextCallback) {

        // Cancels any task left from an earlier call before the field is overwritten, so the
        // latest request is the one cancel() can still reach.
        cancel()

        mAgreementContractTextTask =
                Core(appContext,
                        null,
                        object : Core.FinishedListener {
                            override fun finished(parameter: BaseParameter?) {
                                // The parameter is cast without a check, so the callback is only
                                // called with a QrAgreementInfo.
                                val info: QrAgreementInfo = parameter as QrAgreementInfo

                                LogUtil.d("getQrAgreementInfoAsync $info")

                                callback.onFinish(info)
                            }
                        },
                        Action.GET_QR_AGREEMENT)

        mAgreementContractTextTask?.execute()
    }

    @Synchronized
    fun cancel() {
        // Does nothing if no request was started; the field is not cleared afterwards.
        mAgreementContractTextTask?.cancel()
    }
}
