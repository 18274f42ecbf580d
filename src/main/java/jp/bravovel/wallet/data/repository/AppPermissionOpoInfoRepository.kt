/*
 * Passes OPOInfo requests and cancel through to the data source it wraps, adding no caching, and
 * is reached through a lazily created singleton.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.AppPermissionOpoInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.OPOInfo

class AppPermissionOpoInfoRepository(
    private val appPermissionOpoInfoRemoteDataSource: AppPermissionOpoInfoDataSource
) : AppPermissionOpoInfoDataSource {

    override suspend fun getAppPermissionOpoInfo(): Result<OPOInfo> {
        // A success is returned as the same object. An error is rebuilt as a new Result.Error
        // carrying the same exception, so callers see the source's outcome with the same content.
        return when (val result = appPermissionOpoInfoRemoteDataSource.getAppPermissionOpoInfo()) {
            is Result.Success -> {
                result
            }

            is Result.Error -> {
                Result.Error(result.exception)
            }
        }
    }

    override suspend fun cancel() {
        appPermissionOpoInfoRemoteDataSource.cancel()
    }

    companion object {
        private var instance: AppPermissionOpoInfoRepository? = null

        @JvmStatic
        fun getInstance(appPermissionOpoInfoRemoteDataSource: AppPermissionOpoInfoDataSource): AppPermissionOpoInfoRepository {
            // Not synchronized; the first call fixes the data source, and later calls return that
            // instance whatever they pass.
            if (instance == null) {
                instance =
                    AppPermissionOpoInfoRepository(appPermissionOpoInfoRemoteDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            // Lets the next getInstance call build a fresh instance around a new data source.
            instance = null
        }
    }
}
