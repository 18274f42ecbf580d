package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.CampaignInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CampAdgeneDao
import jp.bravovel.wallet.db.dao.CampaignDao
import jp.bravovel.wallet.db.entity.CampAdgeneEntity
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.model.RequestParameter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads and marks the campaigns stored in the Campaign and CampAdgene tables. A failed query
 * (null from the DAO) gives Error(CacheDataNotFoundException).
 */
class CampaignInfoCacheDataSource private constructor(val context: Application) :
    CampaignInfoDataSource {
    override suspend fun getCampaignInfo(requestParameter: RequestParameter?): Result<List<CampaignEntity>> =
        read { campaignDao().getCampaigns() }

    override suspend fun getCampAdgeneInfo(campaignId: String?): Result<List<CampAdgeneEntity>> =
        read { CampAdgeneDao(DbManager(context)).getCampAdgenes(campaignId) }

    override suspend fun getCouponCampaignInfo(): Result<List<CampaignEntity>> =
        read { campaignDao().getCampaigns(CampaignDao.CampaignCategoryType.COUPON) }

    override suspend fun getPointCampaignInfo(): Result<List<CampaignEntity>> =
        read { campaignDao().getCampaigns(CampaignDao.CampaignCategoryType.POINT) }

    override suspend fun getOtherCampaignInfo(): Result<List<CampaignEntity>> =
        read { campaignDao().getCampaigns(CampaignDao.CampaignCategoryType.OTHER) }

    override suspend fun updateCampaignInfoReadFlg(campaigns: List<CampaignEntity>) {
        withContext(Dispatchers.Default) { campaignDao().updateReadFlg(campaigns) }
    }

    override suspend fun updateCampAdgeneInfoReadFlg(campadgenes: List<CampAdgeneEntity>) {
        withContext(Dispatchers.Default) { CampAdgeneDao(DbManager(context)).updateReadFlg(campadgenes) }
    }

    override suspend fun updateCampaignInfoReadFlg(campaign: CampaignEntity) {
        withContext(Dispatchers.Default) { campaignDao().updateReadFlg(campaign) }
    }

    override suspend fun updateCampAdgeneInfoReadFlg(campadgene: CampAdgeneEntity) {
        withContext(Dispatchers.Default) { CampAdgeneDao(DbManager(context)).updateReadFlg(campadgene) }
    }

    override suspend fun refreshCampaignInfo() {
        // The tables are refilled by the remote source; nothing is held here.
    }

    override suspend fun cancel() {
        // A table read is not cancelled; it ends on its own.
    }

    private fun campaignDao() = CampaignDao(DbManager(context))

    private suspend fun <T : Any> read(query: () -> T?): Result<T> {
        return withContext(Dispatchers.Default) {
            query()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(CacheDataNotFoundException())
            }
        }
    }

    companion object {

        private var instance: CampaignInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): CampaignInfoCacheDataSource {
            return instance ?: run { CampaignInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
