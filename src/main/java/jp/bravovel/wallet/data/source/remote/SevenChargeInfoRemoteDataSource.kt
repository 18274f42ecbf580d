package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SevenChargeInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.SevenChargeApi
import jp.bravovel.wallet.data.source.remote.api.model.SevenCharge
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls SevenChargeApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class SevenChargeInfoRemoteDataSource private constructor() : SevenChargeInfoDataSource {
    override suspend fun getSevenChargeInfo(requestParameter: RequestParameter): Result<SevenCharge> {
        return withContext(Dispatchers.Default) {
            SevenChargeApi().getSevenChargeInfo(requestParameter)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun refreshSevenChargeInfo() {
        // Nothing is held here; the repository keeps the cached answer.
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.SEVEN_CHARGE)
    }

    companion object {

        private var instance: SevenChargeInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): SevenChargeInfoRemoteDataSource {
            return instance ?: run { SevenChargeInfoRemoteDataSource().also { instance = it } }
        }
    }
}
