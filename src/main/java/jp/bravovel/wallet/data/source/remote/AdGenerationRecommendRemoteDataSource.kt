package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.AdGenerationRecommendDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.AdGenerationApi
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.model.AdGenerationRecommend
import jp.bravovel.wallet.data.source.remote.api.model.Recommend
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls AdGenerationApi. A null parameter or a null answer becomes
 * Error(RemoteDataNotFoundException).
 */
class AdGenerationRecommendRemoteDataSource private constructor() : AdGenerationRecommendDataSource {
    override suspend fun getAdGenerationRecommendInfo(requestParameter: RequestParameter?): Result<AdGenerationRecommend> {
        return withContext(Dispatchers.Default) {
            requestParameter?.let { AdGenerationApi().getRecommend(it) }?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    /**
     * Requests every impression tracker and impression URL of the item once; the item is then
     * marked as sent.
     */
    override suspend fun sendBeacon(recommendItem: Recommend.RecommendItem) {
        if (recommendItem.isBeaconSent) return
        recommendItem.isBeaconSent = true
        withContext(Dispatchers.Default) {
            (recommendItem.imptrackers + recommendItem.imp).forEach { AdGenerationApi().sendBeacon(it) }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.AD_GENERATION_RECOMMEND)
    }

    override suspend fun refresh() {
        // Nothing is held here; the repository keeps the cached answer.
    }

    companion object {

        private var instance: AdGenerationRecommendRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): AdGenerationRecommendRemoteDataSource {
            return instance ?: run { AdGenerationRecommendRemoteDataSource().also { instance = it } }
        }
    }
}
