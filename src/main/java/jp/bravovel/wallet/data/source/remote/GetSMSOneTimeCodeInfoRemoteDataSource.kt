package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.GetSMSOneTimeCodeInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.GetSMSOneTimeCodeApi
import jp.bravovel.wallet.data.source.remote.api.model.GetSMSOneTimeCode
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls GetSMSOneTimeCodeApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class GetSMSOneTimeCodeInfoRemoteDataSource private constructor() : GetSMSOneTimeCodeInfoDataSource {
    override suspend fun getSMSOneTimeCodeInfo(requestParameter: RequestParameter): Result<GetSMSOneTimeCode> {
        return withContext(Dispatchers.Default) {
            GetSMSOneTimeCodeApi().getSMSOneTimeCodeInfo(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.GET_SMS_ONE_TIME_CODE)
    }

    companion object {

        private var instance: GetSMSOneTimeCodeInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): GetSMSOneTimeCodeInfoRemoteDataSource {
            return instance ?: run { GetSMSOneTimeCodeInfoRemoteDataSource().also { instance = it } }
        }
    }
}
