package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.TwoStepSendMailReserveInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.TwoStepSendMailReserveApi
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepSendMailReserve
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls TwoStepSendMailReserveApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class TwoStepSendMailReserveInfoRemoteDataSource private constructor() : TwoStepSendMailReserveInfoDataSource {
    override suspend fun getTwoStepSendMailReserveInfo(requestParameter: RequestParameter): Result<TwoStepSendMailReserve> {
        return withContext(Dispatchers.Default) {
            TwoStepSendMailReserveApi().getTwoStepSendMailReserveInfo(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.TWO_STEP_SEND_MAIL_RESERVE)
    }

    companion object {

        private var instance: TwoStepSendMailReserveInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): TwoStepSendMailReserveInfoRemoteDataSource {
            return instance ?: run { TwoStepSendMailReserveInfoRemoteDataSource().also { instance = it } }
        }
    }
}
