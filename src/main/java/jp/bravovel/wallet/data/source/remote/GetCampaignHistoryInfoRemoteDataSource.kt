package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.GetCampaignHistoryInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.GetCampaignHistoryApi
import jp.bravovel.wallet.data.source.remote.api.model.GetCampaignHistory
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls GetCampaignHistoryApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class GetCampaignHistoryInfoRemoteDataSource private constructor() : GetCampaignHistoryInfoDataSource {
    override suspend fun getCampaignHistoryInfo(requestParameter: RequestParameter): Result<GetCampaignHistory> {
        return withContext(Dispatchers.Default) {
            GetCampaignHistoryApi().getCampaignHistoryInfo(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.CAMPAIGN_HISTORY_DETAIL)
    }

    companion object {

        private var instance: GetCampaignHistoryInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): GetCampaignHistoryInfoRemoteDataSource {
            return instance ?: run { GetCampaignHistoryInfoRemoteDataSource().also { instance = it } }
        }
    }
}
