package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.CheckSMSOneTimeCodeInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.CheckSMSOneTimeCodeApi
import jp.bravovel.wallet.data.source.remote.api.model.CheckSMSOneTimeCode
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls CheckSMSOneTimeCodeApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class CheckSMSOneTimeCodeInfoRemoteDataSource private constructor() : CheckSMSOneTimeCodeInfoDataSource {
    override suspend fun checkSMSOneTimeCodeInfo(requestParameter: RequestParameter): Result<CheckSMSOneTimeCode> {
        return withContext(Dispatchers.Default) {
            CheckSMSOneTimeCodeApi().checkSMSOneTimeCodeInfo(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.CHECK_SMS_ONE_TIME_CODE)
    }

    companion object {

        private var instance: CheckSMSOneTimeCodeInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): CheckSMSOneTimeCodeInfoRemoteDataSource {
            return instance ?: run { CheckSMSOneTimeCodeInfoRemoteDataSource().also { instance = it } }
        }
    }
}
