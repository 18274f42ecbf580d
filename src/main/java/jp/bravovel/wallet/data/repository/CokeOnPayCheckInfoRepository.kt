package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CokeOnPayCheckDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayCheck

/**
 * Concrete implementation to load CokeOnPayCheckInfo from the data sources into a cache.
 */
class CokeOnPayCheckInfoRepository(
    private val cokeOnPayCheckRemoteDataSource: CokeOnPayCheckDataSource
) : CokeOnPayCheckDataSource {

    private var cachedCokeOnPayCheck: CokeOnPayCheck = CokeOnPayCheck()

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    private var cacheIsDirty = false

    /**
     * A stored result with an empty createDate never counts as cached, so each call reaches the
     * remote source until one with a createDate is stored.
     */
    override suspend fun getCokeOnPayCheckInfo(): Result<CokeOnPayCheck> {
        // Respond immediately with cache if available and not dirty
        if (cachedCokeOnPayCheck.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedCokeOnPayCheck)
        }

        // Load from remote if needed
        val newCokeOnPayCheckInfo = cokeOnPayCheckRemoteDataSource.getCokeOnPayCheckInfo()

        (newCokeOnPayCheckInfo as? Result.Success)?.let { refreshCache(it.data) }

        // On error the old cache and dirty flag are kept; success returns the value just stored.
        return when (newCokeOnPayCheckInfo) {
            is Result.Error -> Result.Error(newCokeOnPayCheckInfo.exception)
            is Result.Success -> Result.Success(cachedCokeOnPayCheck)
        }
    }

    override suspend fun refresh() {
        // Only marks the cache; no fetch happens here.
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        cokeOnPayCheckRemoteDataSource.cancel()
    }

    private fun refreshCache(cokeOnPayCheck: CokeOnPayCheck) {
        cachedCokeOnPayCheck = cokeOnPayCheck
        cacheIsDirty = false
    }

    companion object {

        private var instance: CokeOnPayCheckInfoRepository? = null

        fun getInstance(cokeOnPayCheckRemoteDataSource: CokeOnPayCheckDataSource): CokeOnPayCheckInfoRepository {
            // Later arguments are ignored while an instance exists.
            return instance ?: CokeOnPayCheckInfoRepository(
                cokeOnPayCheckRemoteDataSource
            ).apply { instance = this }
        }

        fun clearInstance() {
            instance = null
        }
    }
}
