package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.TwoStepAuthSetInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.TwoStepAuthSetApi
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthSet
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls TwoStepAuthSetApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class TwoStepAuthSetInfoRemoteDataSource private constructor() : TwoStepAuthSetInfoDataSource {
    override suspend fun getTwoStepAuthSetInfo(): Result<TwoStepAuthSet> {
        return withContext(Dispatchers.Default) {
            TwoStepAuthSetApi().getTwoStepAuthSetInfo()?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.TWO_STEP_AUTH_SET)
    }

    companion object {

        private var instance: TwoStepAuthSetInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): TwoStepAuthSetInfoRemoteDataSource {
            return instance ?: run { TwoStepAuthSetInfoRemoteDataSource().also { instance = it } }
        }
    }
}
