/*
 * Keeps one point info value in memory in front of another data source, and hands it back
 * unchanged unless the caller asks for a refresh. The companion object hands out one shared
 * repository instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.PointInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.PointInfoEntity

class PointInfoRepository(private val pointInfoCacheDataSource: PointInfoDataSource) :
        PointInfoDataSource {

    /**
     * Starts as a default entity, so a call without refresh before any successful load returns
     * that default rather than an error.
     */
    private var cachedPointInfo = PointInfoEntity()

    override suspend fun getPointInfo(refreshCache: Boolean): Result<PointInfoEntity> {
        return if (!refreshCache) {
            Result.Success(cachedPointInfo)
        } else {
            // On error the cached value is left as it was, so the next call without refresh still
            // returns the last good data.
            val newPointInfo = pointInfoCacheDataSource.getPointInfo()
            return when (newPointInfo) {
                is Result.Success -> {
                    cachedPointInfo = newPointInfo.data
                    Result.Success(cachedPointInfo)
                }
                is Result.Error -> Result.Error(newPointInfo.exception)
            }
        }
    }

    companion object {
        private var instance: PointInfoRepository? = null

        @JvmStatic
        fun getInstance(pointInfoCacheDataSource: PointInfoDataSource): PointInfoRepository {
            // Later calls return the existing instance and ignore the passed data source until
            // clearInstance() resets it.
            return (instance ?: PointInfoRepository(pointInfoCacheDataSource)).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
