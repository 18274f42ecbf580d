/*
 * Serves point use inquiry results from an in-memory copy, and fetches from the remote source when
 * the copy has no createDate or refresh() has marked it dirty. A second data source receives each
 * fetched result only after refreshCache() has set a flag. Callers can also write to that second
 * source directly. cancel() reaches only the remote source, and the companion object keeps one
 * shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.PontaPointUseInquiryInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.model.RequestParameter

class PontaPointUseInquiryInfoRepository(
    private val pontaPointUseInquiryInfoRemoteDataSource: PontaPointUseInquiryInfoDataSource,
    private val pontaPointUseInquiryInfoCacheDataSource: PontaPointUseInquiryInfoDataSource
) : PontaPointUseInquiryInfoDataSource {

    private var cachedPontaPointUseInquiry: PontaPointUseInquiry = PontaPointUseInquiry()
    private var cacheIsDirty = false
    /**
     * Set by refreshCache() and never cleared in this class, so once it is set, every later
     * successful remote fetch is also written to the cache source.
     */
    private var shouldRefreshDatabaseCache = false


    override suspend fun getPontaPointUseInquiryInfo(requestParameter: RequestParameter): Result<PontaPointUseInquiry> {
        // Answers from memory without touching either source; an empty createDate means nothing
        // usable is cached yet.
        if (cachedPontaPointUseInquiry.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedPontaPointUseInquiry)
        }

        // On failure the in-memory copy and the dirty flag stay as they were, and nothing is
        // written to the cache source.
        when (val newPontaPointUseInquiryInfo =
                pontaPointUseInquiryInfoRemoteDataSource.getPontaPointUseInquiryInfo(
                        requestParameter
                )) {
            is Result.Success -> {
                // Updates the memory copy first, so the cache write below receives the same object
                // that is returned.
                refreshPontaPointUseInquiryCache(newPontaPointUseInquiryInfo.data)

                // Persist the fresh result only when a database cache refresh was requested
                if (shouldRefreshDatabaseCache) {
                    pontaPointUseInquiryInfoCacheDataSource.refreshCachePointInfo(
                            cachedPontaPointUseInquiry
                    )
                }

            }
            is Result.Error ->
                return Result.Error(newPontaPointUseInquiryInfo.exception)
        }

        return Result.Success(cachedPontaPointUseInquiry)
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun refreshCache() {
        shouldRefreshDatabaseCache = true
    }

    /**
     * Writes straight to the cache source whatever the flag says, and leaves the in-memory copy
     * and the dirty flag unchanged.
     */
    override suspend fun refreshCachePointInfo(pontaPointUseInquiry: PontaPointUseInquiry) {
        pontaPointUseInquiryInfoCacheDataSource.refreshCachePointInfo(pontaPointUseInquiry)
    }

    override suspend fun cancel() {
        pontaPointUseInquiryInfoRemoteDataSource.cancel()
    }

    private fun refreshPontaPointUseInquiryCache(pontaPointUseInquiry: PontaPointUseInquiry) {
        cachedPontaPointUseInquiry = pontaPointUseInquiry
        cacheIsDirty = false
    }

    companion object {
        private var instance: PontaPointUseInquiryInfoRepository? = null

        @JvmStatic
        fun getInstance(pontaPointUseInquiryInfoRemoteDataSource: PontaPointUseInquiryInfoDataSource, pontaPointUseInquiryInfoCacheDataSource: PontaPointUseInquiryInfoDataSource): PontaPointUseInquiryInfoRepository {
            // Later calls return the existing instance and ignore both passed data sources until
            // clearInstance() resets it.
            return (instance ?: PontaPointUseInquiryInfoRepository(
                    pontaPointUseInquiryInfoRemoteDataSource, pontaPointUseInquiryInfoCacheDataSource
            ))
                    .apply {
                        instance = this
                    }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
