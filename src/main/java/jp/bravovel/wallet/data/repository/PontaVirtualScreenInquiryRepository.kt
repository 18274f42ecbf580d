/*
 * Serves the Pontaバーチャル画面照会 result from an in-memory cache, falling back to the wrapped data
 * source when the cache is empty or marked dirty. A successful fetch replaces the cache and clears
 * the dirty flag through refreshCache, while an error is passed on and leaves the cache as it was.
 * refresh only sets the flag, so the next getPontaVirtualScreenInquiry call does the fetch. One
 * shared instance comes from getInstance until clearInstance drops it.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.PontaVirtualScreenInquiryDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.PontaVirtualScreenInquiryRemoteDataSource
import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenInquiry
import jp.bravovel.wallet.model.RequestParameter

/**
 *
 * Pontaバーチャル画面照会
 */
class PontaVirtualScreenInquiryRepository(
    private val pontaVirtualScreenInquiryRemoteDataSource: PontaVirtualScreenInquiryDataSource
) : PontaVirtualScreenInquiryDataSource {

    /**
     * Holds the last successful fetch; a value whose createDate is empty is treated as no cache at
     * all.
     */
    private var cachedPontaVirtualScreenInquiry: PontaVirtualScreenInquiry = PontaVirtualScreenInquiry()
    private var cacheIsDirty: Boolean = false

    companion object {
        private var INSTANCE: PontaVirtualScreenInquiryRepository? = null

        /**
         * Clear API.
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }

        /**
         * Returns the single instance of this class.
         */
        @JvmStatic
        fun getInstance(
            pontaVirtualScreenInquiryRemoteDataSource: PontaVirtualScreenInquiryRemoteDataSource
        ): PontaVirtualScreenInquiryRepository {
            // The argument is used only when no instance exists yet; later calls return the
            // existing one and ignore it.
            return INSTANCE ?: PontaVirtualScreenInquiryRepository(pontaVirtualScreenInquiryRemoteDataSource)
                .apply { INSTANCE = this }
        }
    }

    override suspend fun getPontaVirtualScreenInquiry(requestParameter: RequestParameter): Result<PontaVirtualScreenInquiry> {
        // A hit returns the cached value whatever requestParameter is passed.
        if (cachedPontaVirtualScreenInquiry.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedPontaVirtualScreenInquiry)
        }

        when (val newContent = pontaVirtualScreenInquiryRemoteDataSource.getPontaVirtualScreenInquiry(requestParameter)) {
            is Result.Success -> {
                refreshCache(newContent.data)
                return Result.Success(cachedPontaVirtualScreenInquiry)
            }
            is Result.Error -> {
                return Result.Error(newContent.exception)
            }
        }
    }

    override suspend fun cancel() {
        pontaVirtualScreenInquiryRemoteDataSource.cancel()
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    private fun refreshCache(pontaVirtualScreenInquiry: PontaVirtualScreenInquiry) {
        cachedPontaVirtualScreenInquiry = pontaVirtualScreenInquiry
        cacheIsDirty = false
    }
}
