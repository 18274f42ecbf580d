/*
 * Declares suspend access to CampaignEntity and CampAdgeneEntity lists wrapped in Result, with
 * separate coupon, point and other campaign queries. CampAdgeneEntity lookups take an optional
 * campaignId. Read-flag updates come as overloads taking either a list or a single entity for both
 * entity types, and refreshCampaignInfo and cancel complete the contract.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.CampAdgeneEntity
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.model.RequestParameter

interface CampaignInfoDataSource {
    suspend fun getCampaignInfo(requestParameter: RequestParameter? = null): Result<List<CampaignEntity>>
    suspend fun getCampAdgeneInfo(campaignId: String? = null): Result<List<CampAdgeneEntity>>
    suspend fun getCouponCampaignInfo(): Result<List<CampaignEntity>>
    suspend fun getPointCampaignInfo(): Result<List<CampaignEntity>>
    suspend fun getOtherCampaignInfo(): Result<List<CampaignEntity>>
    suspend fun updateCampaignInfoReadFlg(campaigns: List<CampaignEntity>)
    suspend fun updateCampAdgeneInfoReadFlg(campadgenes: List<CampAdgeneEntity>)
    suspend fun updateCampaignInfoReadFlg(campaign: CampaignEntity)
    suspend fun updateCampAdgeneInfoReadFlg(campadgene: CampAdgeneEntity)
    suspend fun refreshCampaignInfo()
    suspend fun cancel()
}
