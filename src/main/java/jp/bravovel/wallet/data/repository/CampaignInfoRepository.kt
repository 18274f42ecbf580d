/*
 * Chooses where campaign ad data comes from: a remote source or a cache source, both behind the
 * same CampaignInfoDataSource interface that this repository also implements. Campaign lists are
 * read from the cache until refreshCampaignInfo marks it dirty. The next getCampaignInfo then
 * downloads through the remote source and answers by re-reading the cache, clearing the flag on
 * success. Every other read and every read-flag update goes straight to the cache source, and
 * cancel reaches only the remote source. A companion object holds one shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.CampaignInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.CampAdgeneEntity
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.model.RequestParameter

class CampaignInfoRepository constructor(
    private val campaignInfoRemoteDataSource: CampaignInfoDataSource,
    private val campaignInfoCacheDataSource: CampaignInfoDataSource
) : CampaignInfoDataSource {

    /**
     * Starts false, so campaign reads use the cache until refreshCampaignInfo sets this. Only a
     * successful cache read in getCampaignInfoFromCacheDataSource resets it.
     */
    private var cacheIsDirty = false

    /**
     * When the flag is dirty, requestParameter is passed on to the remote download. On the cache
     * path it is ignored.
     */
    override suspend fun getCampaignInfo(requestParameter: RequestParameter?): Result<List<CampaignEntity>> {
        return if (cacheIsDirty) {
            getCampaignInfoFromRemoteDataSource(requestParameter)
        } else {
            //前回ダウンロードした広告を表示
            getCampaignInfoFromCacheDataSource()
        }
    }

    override suspend fun getCampAdgeneInfo(campaignId: String?): Result<List<CampAdgeneEntity>> {
        return getCampAdgeneInfoCacheDataSource(campaignId)
    }

    override suspend fun getPointCampaignInfo(): Result<List<CampaignEntity>> {
        return getPointCampaignInfoCacheDataSource()
    }

    override suspend fun getCouponCampaignInfo(): Result<List<CampaignEntity>> {
        return getCouponCampaignInfoCacheDataSource()
    }

    override suspend fun getOtherCampaignInfo(): Result<List<CampaignEntity>> {
        return getOtherCampaignInfoCacheDataSource()
    }

    override suspend fun updateCampAdgeneInfoReadFlg(campadgene: CampAdgeneEntity) {
        updateCampAdgeneInfoReadFlgCacheDataSource(campadgene)
    }

    override suspend fun updateCampAdgeneInfoReadFlg(campadgenes: List<CampAdgeneEntity>) {
        updateCampAdgeneInfoReadFlgCacheDataSource(campadgenes)
    }

    override suspend fun updateCampaignInfoReadFlg(campaign: CampaignEntity) {
        updateCampaignInfoReadFlgCacheDataSource(campaign)
    }

    override suspend fun updateCampaignInfoReadFlg(campaigns: List<CampaignEntity>) {
        updateCampaignInfoReadFlgCacheDataSource(campaigns)
    }

    /**
     * Only the remote source is told to cancel, because the cache source has no download to stop.
     */
    override suspend fun cancel() {
        campaignInfoRemoteDataSource.cancel()
    }

    /**
     * Nothing is fetched here. The download happens on the next getCampaignInfo call.
     */
    override suspend fun refreshCampaignInfo() {
        cacheIsDirty = true
    }

    private suspend fun getCampaignInfoFromRemoteDataSource(
        requestParameter: RequestParameter?
    ): Result<List<CampaignEntity>> {
        // The downloaded data is never returned directly. On success the list is read back from
        // the cache source. On failure the original error is dropped and replaced with
        // RemoteDataNotFoundException. The dirty flag then stays true, so the next getCampaignInfo
        // tries the remote source again.
        return when (campaignInfoRemoteDataSource.getCampaignInfo(
            requestParameter
        )) {
            //キャンペーン広告情報ダウンロード成功
            is Result.Success -> getCampaignInfoFromCacheDataSource()
            //キャンペーン広告情報ダウンロード失敗
            is Result.Error -> Result.Error(RemoteDataNotFoundException())
        }
    }

    /**
     * The cache read passes no request parameter. Success with null data becomes an empty list, so
     * callers only need to check Success versus Error, not null.
     */
    private suspend fun getCampaignInfoFromCacheDataSource(): Result<List<CampaignEntity>> {
        return when (val result = campaignInfoCacheDataSource.getCampaignInfo()) {
            //キャンペーン広告情報取得成功
            is Result.Success -> {
                //キャッシュデータ取得成功
                cacheIsDirty = false
                Result.Success(result.data ?: emptyList())
            }
            //キャンペーン広告情報取得失敗
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    /**
     * Same mapping as the other cache reads: null data becomes an empty list, and any cache error
     * becomes a fresh CacheDataNotFoundException. None of these cache reads touch the dirty flag.
     */
    private suspend fun getCampAdgeneInfoCacheDataSource(campaignId: String?): Result<List<CampAdgeneEntity>> {
        return when (val result = campaignInfoCacheDataSource.getCampAdgeneInfo(campaignId)) {
            is Result.Success -> {
                Result.Success(result.data ?: emptyList())
            }
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    private suspend fun getPointCampaignInfoCacheDataSource(): Result<List<CampaignEntity>> {
        return when (val result = campaignInfoCacheDataSource.getPointCampaignInfo()) {
            is Result.Success -> {
                Result.Success(result.data ?: emptyList())
            }
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    private suspend fun getCouponCampaignInfoCacheDataSource(): Result<List<CampaignEntity>> {
        return when (val result = campaignInfoCacheDataSource.getCouponCampaignInfo()) {
            is Result.Success -> {
                Result.Success(result.data ?: emptyList())
            }
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    private suspend fun getOtherCampaignInfoCacheDataSource(): Result<List<CampaignEntity>> {
        return when (val result =
            campaignInfoCacheDataSource.getOtherCampaignInfo()) {
            is Result.Success -> {
                Result.Success(result.data ?: emptyList())
            }
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    /**
     * The read-flag updates pass straight through to the cache source, so they change only cached
     * entities.
     */
    private suspend fun updateCampAdgeneInfoReadFlgCacheDataSource(campadgene: CampAdgeneEntity) {
        return campaignInfoCacheDataSource.updateCampAdgeneInfoReadFlg(campadgene)
    }

    private suspend fun updateCampAdgeneInfoReadFlgCacheDataSource(campadgenes: List<CampAdgeneEntity>) {
        return campaignInfoCacheDataSource.updateCampAdgeneInfoReadFlg(campadgenes)
    }

    private suspend fun updateCampaignInfoReadFlgCacheDataSource(campaign: CampaignEntity) {
        return campaignInfoCacheDataSource.updateCampaignInfoReadFlg(campaign)
    }

    private suspend fun updateCampaignInfoReadFlgCacheDataSource(campaigns: List<CampaignEntity>) {
        return campaignInfoCacheDataSource.updateCampaignInfoReadFlg(campaigns)
    }

    companion object {
        /**
         * Shared across callers until clearInstance resets it to null.
         */
        private var instance: CampaignInfoRepository? = null

        @JvmStatic
        fun getInstance(
            campaignInfoRemoteDataSource: CampaignInfoDataSource,
            campaignInfoCacheDataSource: CampaignInfoDataSource
        ): CampaignInfoRepository {
            // The two source arguments are used only when no instance exists yet. Later calls
            // return the first instance with its original sources and its current dirty flag.
            return instance ?: CampaignInfoRepository(
                campaignInfoRemoteDataSource,
                campaignInfoCacheDataSource
            ).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            // After this, the next getInstance builds a new repository whose dirty flag starts
            // false again.
            instance = null
        }
    }
}
