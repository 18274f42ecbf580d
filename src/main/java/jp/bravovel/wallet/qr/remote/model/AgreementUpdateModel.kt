/*
 * Sends an agreement-state update through a Core task run with Action.UPDATE_AGREEMENT_STATE and
 * passes the returned BaseParameter to the caller's callback unchanged. It holds one task at a
 * time, cancelling the stored one before starting a new one, and both methods are synchronized on
 * the instance.
 */
package jp.bravovel.wallet.qr.remote.model

import android.content.Context
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.logic.param.UpdateAgreementStateParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.Core

class AgreementUpdateModel {

    private var  mAgreementUpdateRequestTask: Core? = null

    interface AgreementUpdateCallback {
        fun onFinish(result: BaseParameter)
    }

    @Synchronized
    fun updateAgreementStatusAsync(
            appContext: Context,
            param: UpdateAgreementStateParam,
            callback: AgreementUpdateCallback) {

        cancel()

        mAgreementUpdateRequestTask =
                Core(appContext,
                        null,
                        object : Core.FinishedListener {
                            override fun finished(out: BaseParameter) {
                                callback.onFinish(out)
                            }
                        },
                        Action.UPDATE_AGREEMENT_STATE)

        mAgreementUpdateRequestTask?.executeWithParameter(param)
    }

    @Synchronized
    fun cancel() {
        mAgreementUpdateRequestTask?.cancel()
    }

}
