/*
 * Runs the QR_USE_START action as a Core task and keeps the latest one so it can be cancelled,
 * with both calls synchronized on the model.
 */
package jp.bravovel.wallet.qr.remote.model

import android.content.Context
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.Core

class QrUserStartModel {

    private var mQrUserStartTask: Core? = null

    @Synchronized
    fun startQrUserAsync(appContext: Context, callback: QrUserStartCallback) {
        // Cancels the previous task before its reference is overwritten and lost.
        cancel()
        mQrUserStartTask = Core(
            appContext,
            null,
            { param -> callback.onFinish(param) },
            Action.QR_USE_START
        ).apply { execute() }
    }

    @Synchronized
    fun cancel() {
        mQrUserStartTask?.cancel()
    }

    interface QrUserStartCallback {
        fun onFinish(param: BaseParameter)
    }
}
