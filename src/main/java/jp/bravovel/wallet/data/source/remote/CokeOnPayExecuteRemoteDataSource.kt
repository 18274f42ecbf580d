package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.CokeOnPayExecuteDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.CokeOnPayExecuteApi
import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayExecute
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls CokeOnPayExecuteApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class CokeOnPayExecuteRemoteDataSource private constructor() : CokeOnPayExecuteDataSource {
    override suspend fun getCokeOnPayExecuteInfo(requestParameter: RequestParameter): Result<CokeOnPayExecute> {
        return withContext(Dispatchers.Default) {
            CokeOnPayExecuteApi().getCokeOnPayExecuteInfo(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.COKE_ON_PAY_EXECUTE)
    }

    companion object {

        private var instance: CokeOnPayExecuteRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): CokeOnPayExecuteRemoteDataSource {
            return instance ?: run { CokeOnPayExecuteRemoteDataSource().also { instance = it } }
        }
    }
}
