/*
 * Reads the WowPoint entity from a single cache data source, with one instance shared through the
 * companion object. A success is unwrapped and returned, and any failure is reported as
 * CacheDataNotFoundException.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WowPointInfoDataSource
import jp.bravovel.wallet.db.entity.WowPointEntity

class WowPointInfoRepository(
    private val wowPointInfoCacheDataSource: WowPointInfoDataSource
) : WowPointInfoDataSource {

    companion object {
        private var instance: WowPointInfoRepository? = null

        @JvmStatic
        fun getInstance(wowPointInfoCacheDataSource: WowPointInfoDataSource): WowPointInfoRepository {
            // If an instance already exists, the passed source is ignored until clearInstance is
            // called.
            return instance ?: WowPointInfoRepository(wowPointInfoCacheDataSource).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    override suspend fun getWowPointInfo(): Result<WowPointEntity> {
        val result = wowPointInfoCacheDataSource.getWowPointInfo()

        // The source's own exception is discarded, so callers cannot tell one kind of failure from
        // another.
        return when (result) {
            is Result.Success -> Result.Success(result.data!!)
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    override suspend fun cancel() {
        wowPointInfoCacheDataSource.cancel()
    }
}
