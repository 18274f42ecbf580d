package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.util.LogUtil

/**
 * Reads the wallet info from the local tables through Core (GET_WALLET_INFO, GetWalletInfoLogic)
 * in the background: the old balances come first as progress, the new ones at the end.
 */
class WalletInfoCacheDataSource private constructor(val context: Application) : WalletInfoDataSource {
    private var walletInfoCore: Core? = null

    @Synchronized
    override fun getWalletInfo(
        progressCallback: WalletInfoDataSource.WalletInfoProgressCallback<in WalletInfo>?,
        callback: WalletInfoDataSource.WalletInfoFinishedCallback<in WalletInfo>
    ) {
        walletInfoCore?.cancel()
        walletInfoCore = Core(context, Core.ProgressUpdateListener { param ->
            (param as? WalletInfo)?.let { progressCallback?.progressUpdate(it) }
        }, Core.FinishedListener { param ->
            LogUtil.d("getWalletInfo#Finished $param")
            // The task gives null only when the logic threw; that is reported as error 999.
            callback.onFinish(param as? WalletInfo ?: WalletInfo().apply { resultCode = 999 })
        }, Action.GET_WALLET_INFO)
        walletInfoCore?.execute()
    }

    /**
     * A read already running goes on, but its progress and result are no longer delivered.
     */
    @Synchronized
    override fun cancel(callback: WalletInfoDataSource.CancelCallback) {
        walletInfoCore?.cancel()
        walletInfoCore = null
        callback.onCancel()
    }

    companion object {

        private var instance: WalletInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): WalletInfoCacheDataSource {
            return instance ?: run { WalletInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
