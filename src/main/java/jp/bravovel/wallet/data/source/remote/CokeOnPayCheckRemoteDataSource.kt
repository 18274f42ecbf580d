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
 * Calls CokeOnPayCheckApi and hands its answer to the repository. A null answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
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
