/*
 * Declares a suspend fetch of GetCampaignHistory for a required RequestParameter, wrapped in
 * Result, along with cancel and refresh.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.GetCampaignHistory
import jp.bravovel.wallet.model.RequestParameter

interface GetCampaignHistoryInfoDataSource {
    suspend fun getCampaignHistoryInfo(requestParameter: RequestParameter): Result<GetCampaignHistory>
    suspend fun cancel()
    suspend fun refresh()
}
