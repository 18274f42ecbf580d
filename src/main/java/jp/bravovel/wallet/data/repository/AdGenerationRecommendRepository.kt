/*
 * Wraps a remote recommend source with one in-memory cache and a dirty flag, and is shared through
 * a lazily created singleton. A fetch returns the cache when no request parameter is given, or
 * when the cache has results and is not dirty. Otherwise it calls the remote source and, on
 * success, replaces the cache. refresh only marks the cache dirty, so the next fetch with a
 * parameter goes to the remote source; beacons and cancel pass straight through.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.AdGenerationRecommendDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.AdGenerationRecommend
import jp.bravovel.wallet.data.source.remote.api.model.Recommend
import jp.bravovel.wallet.model.RequestParameter

class AdGenerationRecommendRepository(
    private val adGenerationRemoteDataSource: AdGenerationRecommendDataSource
) : AdGenerationRecommendDataSource {

    /**
     * Starts as a default-constructed object, so a null-parameter call before any fetch returns it
     * as a Success.
     */
    private var cachedAdGenerationRecommend = AdGenerationRecommend()
    private var cacheIsDirty = false

    override suspend fun getAdGenerationRecommendInfo(
        requestParameter: RequestParameter?
    ): Result<AdGenerationRecommend> {
        // For example, after refresh with a non-empty cache the flag is true, so a non-null
        // parameter triggers a fetch. A null parameter always returns the cache, even when it is
        // dirty or empty.
        if (requestParameter == null ||
            (!cachedAdGenerationRecommend.results.isNullOrEmpty() && !cacheIsDirty)
        ) {
            return Result.Success(cachedAdGenerationRecommend)
        }

        val result = adGenerationRemoteDataSource.getAdGenerationRecommendInfo(requestParameter)

        // On error the cache and the dirty flag stay as they were, so a later call still retries
        // the remote source.
        return when (result) {
            is Result.Success -> {
                refreshCache(result.data)
                Result.Success(cachedAdGenerationRecommend)
            }
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun sendBeacon(recommendItem: Recommend.RecommendItem) {
        adGenerationRemoteDataSource.sendBeacon(recommendItem)
    }

    override suspend fun cancel() {
        adGenerationRemoteDataSource.cancel()
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    private fun refreshCache(adGenerationRecommend: AdGenerationRecommend) {
        cachedAdGenerationRecommend = adGenerationRecommend
        cacheIsDirty = false
    }

    companion object {
        /**
         * The data source passed on the first getInstance call is kept; later arguments are
         * ignored until clearInstance resets this.
         */
        private var instance: AdGenerationRecommendRepository? = null

        @JvmStatic
        fun getInstance(
            adGenerationRemoteDataSource: AdGenerationRecommendDataSource
        ): AdGenerationRecommendRepository {
            if (instance == null) {
                instance = AdGenerationRecommendRepository(adGenerationRemoteDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
