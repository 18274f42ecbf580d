package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.MynaPointGetTokenInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.MynaPointGetTokenApi
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointGetToken
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls MynaPointGetTokenApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class MynaPointGetTokenInfoRemoteDataSource private constructor() : MynaPointGetTokenInfoDataSource {
    override suspend fun getMynaPointGetTokenInfo(): Result<MynaPointGetToken> {
        return withContext(Dispatchers.Default) {
            MynaPointGetTokenApi().getMynaPointGetTokenInfo()?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.MYNA_POINT_GET_TOKEN)
    }

    companion object {

        private var instance: MynaPointGetTokenInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): MynaPointGetTokenInfoRemoteDataSource {
            return instance ?: run { MynaPointGetTokenInfoRemoteDataSource().also { instance = it } }
        }
    }
}
