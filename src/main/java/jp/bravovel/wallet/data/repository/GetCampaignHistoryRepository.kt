/*
 * Wraps a campaign history data source with a one-entry in-memory cache held by a shared instance.
 * getCampaignHistoryInfo serves the cache when it holds data and is not dirty; otherwise it
 * fetches from the remote source and stores a success through refreshCache. refresh only marks the
 * cache dirty, so the next read goes to the remote source.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.GetCampaignHistoryInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.GetCampaignHistory
import jp.bravovel.wallet.model.RequestParameter

/**
 * ご利用履歴キャンペーン検索情報 API呼び出しリポジトリ
 */
class GetCampaignHistoryRepository(
        private val getCampaignHistoryRemoteDataSource: GetCampaignHistoryInfoDataSource): GetCampaignHistoryInfoDataSource {

    /**
     * Set by refresh and cleared only by a successful fetch, so after a failed fetch every later
     * read retries the remote source.
     */
    private var cacheIsDirty: Boolean = false
    private var cachedCampaignHistoryDetail = GetCampaignHistory()

    override suspend fun getCampaignHistoryInfo(requestParameter: RequestParameter): Result<GetCampaignHistory> {

        // An empty createDate means nothing is cached yet; the cached value is returned whatever
        // requestParameter is passed, so a different request gets the earlier result until refresh
        // is called.
        if(cachedCampaignHistoryDetail.createDate.isNotEmpty() && !cacheIsDirty){
            return Result.Success(cachedCampaignHistoryDetail)
        }

        return when (val result = getCampaignHistoryRemoteDataSource.getCampaignHistoryInfo(requestParameter = requestParameter)){
            is Result.Success -> {
                refreshCache(result.data)
                Result.Success(cachedCampaignHistoryDetail)
            }
            is Result.Error -> Result.Error(result.exception)
        }

    }

    override suspend fun cancel() {
        getCampaignHistoryRemoteDataSource.cancel()
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    private fun refreshCache(getCampaignHistory: GetCampaignHistory){
        cachedCampaignHistoryDetail = getCampaignHistory
        cacheIsDirty = false
    }

    companion object {

        private var instance: GetCampaignHistoryRepository? = null

        @JvmStatic
        fun getInstance(
                campaignHistoryDetailRemoteDataSource: GetCampaignHistoryInfoDataSource): GetCampaignHistoryRepository {
            return instance ?: GetCampaignHistoryRepository(campaignHistoryDetailRemoteDataSource).apply { instance = this }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
