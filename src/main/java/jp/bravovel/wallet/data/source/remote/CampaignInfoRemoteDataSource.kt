package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.CampaignInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CampaignDao
import jp.bravovel.wallet.db.entity.CampAdgeneEntity
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the campaigns with UpdateTopScreenInfoLogic, which stores them in the Campaign table.
 * Only getCampaignInfo goes to the server; the other reads and the read flags belong to the cache
 * source, so here they answer Error or do nothing.
 */
class CampaignInfoRemoteDataSource private constructor(val context: Application) :
    CampaignInfoDataSource {
    override suspend fun getCampaignInfo(requestParameter: RequestParameter?): Result<List<CampaignEntity>> {
        return withContext(Dispatchers.Default) {
            UpdateTopScreenInfoLogic(context, requestParameter).execute()?.let {
                Result.Success(CampaignDao(DbManager(context)).getCampaigns() ?: emptyList())
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun getCampAdgeneInfo(campaignId: String?): Result<List<CampAdgeneEntity>> =
        Result.Error(RemoteDataNotFoundException())

    override suspend fun getCouponCampaignInfo(): Result<List<CampaignEntity>> =
        Result.Error(RemoteDataNotFoundException())

    override suspend fun getPointCampaignInfo(): Result<List<CampaignEntity>> =
        Result.Error(RemoteDataNotFoundException())

    override suspend fun getOtherCampaignInfo(): Result<List<CampaignEntity>> =
        Result.Error(RemoteDataNotFoundException())

    override suspend fun updateCampaignInfoReadFlg(campaigns: List<CampaignEntity>) {}

    override suspend fun updateCampAdgeneInfoReadFlg(campadgenes: List<CampAdgeneEntity>) {}

    override suspend fun updateCampaignInfoReadFlg(campaign: CampaignEntity) {}

    override suspend fun updateCampAdgeneInfoReadFlg(campadgene: CampAdgeneEntity) {}

    override suspend fun refreshCampaignInfo() {}

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.TOP_SCREEN)
    }

    companion object {

        private var instance: CampaignInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): CampaignInfoRemoteDataSource {
            return instance ?: run { CampaignInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
