package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.PointConvertYenInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.PointConvertYenApi
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls PointConvertYenApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class PointConvertYenInfoRemoteDataSource private constructor() : PointConvertYenInfoDataSource {
    override suspend fun getPointConvertYen(): Result<PointConvertYen> {
        return withContext(Dispatchers.Default) {
            PointConvertYenApi().getPointConvertYenInfo()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.POINT_CONVERT_YEN_INQUIRY)
    }

    companion object {

        private var instance: PointConvertYenInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): PointConvertYenInfoRemoteDataSource {
            return instance ?: run { PointConvertYenInfoRemoteDataSource().also { instance = it } }
        }
    }
}
