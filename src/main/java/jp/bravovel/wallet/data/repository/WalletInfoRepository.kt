/*
 * Forwards wallet-info requests and cancellation to a single WalletInfoDataSource and implements
 * the same interface, with one instance shared through the companion object. getWalletInfo hands
 * the source two new callbacks. One relays each progress update to the caller's optional progress
 * callback, and the other relays the final result to the finish callback. cancel relays onCancel
 * in the same way. The class keeps no data of its own beyond the shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.model.WalletInfo

class WalletInfoRepository(
    private val walletInfoCacheDataSource: WalletInfoDataSource
) : WalletInfoDataSource{

    companion object {
        private var instance: WalletInfoRepository? = null

        @JvmStatic
        fun getInstance(walletInfoCacheDataSource: WalletInfoDataSource): WalletInfoRepository {
            // If an instance already exists, the given source is ignored until clearInstance
            // resets it.
            return instance ?: WalletInfoRepository(walletInfoCacheDataSource).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    override fun getWalletInfo(
        progressCallback: WalletInfoDataSource.WalletInfoProgressCallback<in WalletInfo>?,
        callback: WalletInfoDataSource.WalletInfoFinishedCallback<in WalletInfo>
    ) {
        getWalletInfoCacheDataSource(progressCallback, callback)
    }

    override fun cancel(callback: WalletInfoDataSource.CancelCallback) {
        cancelCache(callback)
    }

    private fun getWalletInfoCacheDataSource(
        progressCallback: WalletInfoDataSource.WalletInfoProgressCallback<in WalletInfo>?,
        finishedCallback: WalletInfoDataSource.WalletInfoFinishedCallback<in WalletInfo>
    ) {
        // These wrappers adapt the caller's in-projected callbacks to the WalletInfo-typed
        // callbacks the source expects. When the progress callback is null, progress updates are
        // silently dropped.
        walletInfoCacheDataSource.getWalletInfo(object :
            WalletInfoDataSource.WalletInfoProgressCallback<WalletInfo> {
            override fun progressUpdate(result: WalletInfo) {
                progressCallback?.progressUpdate(result)
            }
        }, object : WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
            override fun onFinish(result: WalletInfo) {
                finishedCallback.onFinish(result)
            }
        })
    }

    private fun cancelCache(callback: WalletInfoDataSource.CancelCallback) {
        // The caller learns of cancellation only when the source invokes onCancel on this wrapper.
        walletInfoCacheDataSource.cancel(object : WalletInfoDataSource.CancelCallback {
            override fun onCancel() {
                callback.onCancel()
            }
        })
    }
}
