/*
 * Wraps a remote CokeOnPayExecuteDataSource with one in-memory cached result.
 * getCokeOnPayExecuteInfo returns the cached value while its createDate is non-empty and the dirty
 * flag is clear; otherwise it calls the remote source and stores any success. refresh sets the
 * flag, so the next call goes to the remote source.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CokeOnPayExecuteDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayExecute
import jp.bravovel.wallet.model.RequestParameter

/**
 * Concrete implementation to load CokeOnPayExecuteInfo from the data sources into a cache.
 */
class CokeOnPayExecuteRepository(
    private val cokeOnPayExecuteRemoteDataSource: CokeOnPayExecuteDataSource
) : CokeOnPayExecuteDataSource {

    /**
     * Starts as a default object and counts as empty until its createDate is non-empty.
     */
    private var cachedCokeOnPayExecute: CokeOnPayExecute = CokeOnPayExecute()

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    private var cacheIsDirty = false

    override suspend fun getCokeOnPayExecuteInfo(requestParameter: RequestParameter): Result<CokeOnPayExecute> {
        // Respond immediately with cache if available and not dirty
        if (cachedCokeOnPayExecute.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedCokeOnPayExecute)
        }

        // Load from remote if needed
        val newCokeOnPayExecuteInfo = cokeOnPayExecuteRemoteDataSource.getCokeOnPayExecuteInfo(requestParameter)

        (newCokeOnPayExecuteInfo as? Result.Success)?.let { refreshCache(it.data) }

        // An Error keeps the cached value and the flag unchanged, so a dirty cache stays dirty and
        // the next call tries the remote source again.
        return when (newCokeOnPayExecuteInfo) {
            is Result.Error -> Result.Error(newCokeOnPayExecuteInfo.exception)
            is Result.Success -> Result.Success(cachedCokeOnPayExecute)
        }
    }

    /**
     * Only marks the cache; no remote call happens until the next getCokeOnPayExecuteInfo.
     */
    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        cokeOnPayExecuteRemoteDataSource.cancel()
    }

    private fun refreshCache(cokeOnPayExecute: CokeOnPayExecute) {
        cachedCokeOnPayExecute = cokeOnPayExecute
        cacheIsDirty = false
    }

    companion object {

        private var instance: CokeOnPayExecuteRepository? = null

        /**
         * An existing instance is returned and the argument is ignored; a different source takes
         * effect only after clearInstance.
         */
        fun getInstance(cokeOnPayExecuteRemoteDataSource: CokeOnPayExecuteDataSource): CokeOnPayExecuteRepository {
            return instance ?: CokeOnPayExecuteRepository(
                cokeOnPayExecuteRemoteDataSource
            ).apply { instance = this }
        }

        fun clearInstance() {
            instance = null
        }
    }
}
