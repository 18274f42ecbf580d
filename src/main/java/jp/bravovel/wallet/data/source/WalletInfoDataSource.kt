/*
 * Declares callback-based wallet information loading, with optional intermediate progress updates
 * and a final result.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.WalletInfo

interface WalletInfoDataSource {
    /**
     * The progress callback defaults to null, so callers may pass only the finishing callback;
     * cancellation reports back through its own callback.
     */
    fun getWalletInfo(
        progressCallback: WalletInfoProgressCallback<in WalletInfo>? = null,
        callback: WalletInfoFinishedCallback<in WalletInfo>
    )

    fun cancel(callback: CancelCallback)

    interface WalletInfoProgressCallback<T> {
        fun progressUpdate(result: T)
    }

    interface WalletInfoFinishedCallback<T> {
        fun onFinish(result: T)
    }

    interface CancelCallback {
        fun onCancel()
    }
}
