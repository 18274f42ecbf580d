/*
 * Caches the last point history inquiry result in memory and goes to the remote source only when
 * nothing usable is cached or refresh() has marked the cache dirty. A successful fetch replaces
 * the cache and clears the dirty flag through refreshCache. A failure passes the exception on and
 * keeps the old data. cancel() is forwarded to the remote source, and the companion object hands
 * out one shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.PontaPointHistoryInquiryInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.model.RequestParameter

class PontaPointHistoryInquiryInfoRepository(
    private val pontaPointHistoryInquiryInfoRemoteDataSource: PontaPointHistoryInquiryInfoDataSource
) : PontaPointHistoryInquiryInfoDataSource {

    private var cachedPontaPointHistoryInquiry: PontaPointHistoryInquiry = PontaPointHistoryInquiry()
    /**
     * Set by refresh() and cleared only after a successful fetch, so after a failed fetch the
     * cache stays dirty and the next call tries the remote source again.
     */
    private var cacheIsDirty = false

    override suspend fun getPontaPointHistoryInquiryInfo(requestParameter: RequestParameter): Result<PontaPointHistoryInquiry> {
        // A cached object whose createDate is empty counts as not loaded, so it is fetched
        // remotely even when the cache is not dirty.
        if (cachedPontaPointHistoryInquiry.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedPontaPointHistoryInquiry)
        }

        return when (val newPontaPointHistoryInquiryInfo =
            pontaPointHistoryInquiryInfoRemoteDataSource.getPontaPointHistoryInquiryInfo(
                requestParameter
            )) {
            is Result.Success -> {
                // Replaces the cache and clears the dirty flag together, so the next call can be
                // answered from memory.
                refreshCache(newPontaPointHistoryInquiryInfo.data)
                Result.Success(cachedPontaPointHistoryInquiry)
            }
            is Result.Error ->
                Result.Error(newPontaPointHistoryInquiryInfo.exception)
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        pontaPointHistoryInquiryInfoRemoteDataSource.cancel()
    }

    private fun refreshCache(pontaPointHistoryInquiry: PontaPointHistoryInquiry) {
        cachedPontaPointHistoryInquiry = pontaPointHistoryInquiry
        cacheIsDirty = false
    }

    companion object {
        private var instance: PontaPointHistoryInquiryInfoRepository? = null

        @JvmStatic
        fun getInstance(pontaPointHistoryInquiryInfoRemoteDataSource: PontaPointHistoryInquiryInfoDataSource): PontaPointHistoryInquiryInfoRepository {
            // Later calls return the existing instance and ignore the passed data source until
            // clearInstance() is called.
            return (instance ?: PontaPointHistoryInquiryInfoRepository(
                pontaPointHistoryInquiryInfoRemoteDataSource
            )).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
