/*
 * Declares suspend operations to fetch an AdGenerationRecommend wrapped in Result, optionally with
 * a RequestParameter, plus sendBeacon for one Recommend.RecommendItem, cancel and refresh.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.AdGenerationRecommend
import jp.bravovel.wallet.data.source.remote.api.model.Recommend
import jp.bravovel.wallet.model.RequestParameter

interface AdGenerationRecommendDataSource {
    suspend fun getAdGenerationRecommendInfo(requestParameter: RequestParameter? = null): Result<AdGenerationRecommend>
    suspend fun sendBeacon(recommendItem: Recommend.RecommendItem)
    suspend fun cancel()
    suspend fun refresh()
}
