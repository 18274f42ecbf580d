/*
 * Puts a one-entry memory cache in front of a remote VersionInfoDataSource and implements the same
 * interface, so callers can use it in place of the remote source. getVersionInfo serves the cached
 * value while it has a non-empty appVersion and is not marked dirty. Otherwise it fetches from the
 * remote source and caches a successful result. refreshVersionInfo only sets the dirty flag, so
 * the fetch happens on the next get.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.VersionInfoDataSource
import jp.bravovel.wallet.model.VersionInfo

class VersionInfoRepository(
    private val versionInfoRemoteDataSource: VersionInfoDataSource
) : VersionInfoDataSource {

    /**
     * A value whose appVersion is empty counts as not cached, so this initial value is never
     * returned from the cache.
     */
    private var cachedVersionInfo = VersionInfo()
    private var cacheIsDirty = false

    companion object {
        private var instance: VersionInfoRepository? = null

        @JvmStatic
        fun getInstance(versionInfoRemoteDataSource: VersionInfoDataSource): VersionInfoRepository {
            // If an instance already exists, the argument is ignored; clearInstance lets the next
            // call build a fresh one.
            return instance ?: VersionInfoRepository(versionInfoRemoteDataSource).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    override suspend fun getVersionInfo(): Result<VersionInfo> {
        //load from cache first
        if (cachedVersionInfo.appVersion.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedVersionInfo)
        }

        //load from remote second
        val result = versionInfoRemoteDataSource.getVersionInfo()
        // On error the cache and the dirty flag stay unchanged and only the remote exception is
        // passed on.
        return when (result) {
            is Result.Success -> {
                refreshCache(result.data)
                Result.Success(cachedVersionInfo)
            }
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun cancel() {
        versionInfoRemoteDataSource.cancel()
    }

    override suspend fun refreshVersionInfo() {
        cacheIsDirty = true
    }

    private fun refreshCache(versionInfo: VersionInfo) {
        cachedVersionInfo = versionInfo
        cacheIsDirty = false
    }
}
