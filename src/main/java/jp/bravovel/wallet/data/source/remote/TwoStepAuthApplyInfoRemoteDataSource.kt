package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.TwoStepAuthApplyInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.TwoStepAuthApplyApi
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthApply
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls TwoStepAuthApplyApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class TwoStepAuthApplyInfoRemoteDataSource private constructor() : TwoStepAuthApplyInfoDataSource {
    override suspend fun getTwoStepAuthApplyInfo(requestParameter: RequestParameter): Result<TwoStepAuthApply> {
        return withContext(Dispatchers.Default) {
            TwoStepAuthApplyApi().getTwoStepAuthApplyInfo(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.TWO_STEP_AUTH_APPLY)
    }

    companion object {

        private var instance: TwoStepAuthApplyInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): TwoStepAuthApplyInfoRemoteDataSource {
            return instance ?: run { TwoStepAuthApplyInfoRemoteDataSource().also { instance = it } }
        }
    }
}
