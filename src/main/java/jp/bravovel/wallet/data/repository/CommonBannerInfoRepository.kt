/*
 * Holds the last common banner list read from a CommonBannerInfoDataSource. getCommonBannerInfo
 * returns that list unchanged unless refreshCache is true. In that case it reads the source and
 * replaces the list only on success.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CommonBannerInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.CommonBannerEntity

/**
 * Concrete implementation to load the common banner list from the data sources into a cache.
 */
class CommonBannerInfoRepository(
    private val commonBannerInfoCacheDataSource: CommonBannerInfoDataSource
) : CommonBannerInfoDataSource {

    /**
     * Stays empty until the first successful refreshing call, so a call with refreshCache false
     * before then returns an empty list.
     */
    private var cachedCommonBannerInfo: List<CommonBannerEntity> = emptyList()


    override suspend fun getCommonBannerInfo(refreshCache: Boolean): Result<List<CommonBannerEntity>> {
        // Respond immediately with cache unless a refresh is requested
        if (!refreshCache) {
            return Result.Success(cachedCommonBannerInfo)
        }

        val commonBannerInfo = commonBannerInfoCacheDataSource.getCommonBannerInfo()

        // On Error the earlier list is kept, and the exception is passed on in a new Error.
        return when (commonBannerInfo) {
            is Result.Error -> Result.Error(commonBannerInfo.exception)
            is Result.Success -> {
                cachedCommonBannerInfo = commonBannerInfo.data
                Result.Success(cachedCommonBannerInfo)
            }
        }
    }

    companion object {
        private var instance: CommonBannerInfoRepository? = null

        @JvmStatic
        fun getInstance(commonBannerInfoCacheDataSource: CommonBannerInfoDataSource): CommonBannerInfoRepository {
            // The argument is used only when no instance exists yet.
            return instance ?: CommonBannerInfoRepository(
                commonBannerInfoCacheDataSource
            ).apply { instance = this }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
