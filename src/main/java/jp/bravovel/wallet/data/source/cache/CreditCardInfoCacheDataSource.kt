package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.CreditCardInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.logic.GetWalletInfoLogic
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the wallet info from the local tables with GetWalletInfoLogic. The request parameter only
 * matters to the remote source. A stored top-screen error shows as resultCode 200 and a missing
 * prepaid row as 100, as the logic sets them.
 */
class CreditCardInfoCacheDataSource private constructor(val context: Application) : CreditCardInfoDataSource {
    override suspend fun getCreditCardInfo(requestParameter: RequestParameter): Result<WalletInfo> {
        return withContext(Dispatchers.Default) {
            (GetWalletInfoLogic(context).execute(null) as? WalletInfo)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(CacheDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        // A table read is not cancelled; it ends on its own.
    }

    companion object {

        private var instance: CreditCardInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): CreditCardInfoCacheDataSource {
            return instance ?: run { CreditCardInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
