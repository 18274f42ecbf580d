package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.CokeOnPayCheckDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.CokeOnPayCheckApi
import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayCheck
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls CokeOnPayCheckApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class CokeOnPayCheckRemoteDataSource private constructor() : CokeOnPayCheckDataSource {
    override suspend fun getCokeOnPayCheckInfo(): Result<CokeOnPayCheck> {
        return withContext(Dispatchers.Default) {
            CokeOnPayCheckApi().getCokeOnPayCheckInfo()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun refresh() {
        // Nothing is held here; the repository keeps the cached answer.
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.COKE_ON_PAY_CHECK)
    }

    companion object {

        private var instance: CokeOnPayCheckRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): CokeOnPayCheckRemoteDataSource {
            return instance ?: run { CokeOnPayCheckRemoteDataSource().also { instance = it } }
        }
    }
}
