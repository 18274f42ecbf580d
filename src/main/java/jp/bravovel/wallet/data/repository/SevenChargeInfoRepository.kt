/*
 * Keeps the last SevenCharge fetched from a remote SevenChargeInfoDataSource in memory and serves
 * it until refreshSevenChargeInfo marks it dirty. A miss fetches from the source, stores the
 * result through refreshCache (which clears the dirty flag) and returns it. An error leaves both
 * the cache and the flag as they were, so the next call tries the source again.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SevenChargeInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.SevenCharge
import jp.bravovel.wallet.model.RequestParameter

/**
 * SevenChargeInfoRepository
 * <p/>
 */
class SevenChargeInfoRepository(
    private val sevenChargeInfoRemoteDataSource: SevenChargeInfoDataSource
) : SevenChargeInfoDataSource {

    companion object {

        private var instance: SevenChargeInfoRepository? = null

        @Suppress("unused")
        @JvmStatic
        fun getInstance(sevenChargeInfoRemoteDataSource: SevenChargeInfoDataSource) =
            instance ?: SevenChargeInfoRepository(
                sevenChargeInfoRemoteDataSource
            ).apply {
                instance = this
            }

        @Suppress("unused")
        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    private var cachedSevenCharge = SevenCharge()

    private var cacheIsDirty = false

    override suspend fun getSevenChargeInfo(requestParameter: RequestParameter): Result<SevenCharge> {
        // The request parameter plays no part in this check, so a call with different parameters
        // still gets the stored value. A fetched result whose createDate is empty counts as a
        // miss, so it is fetched again on every call.
        if (cachedSevenCharge.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedSevenCharge)
        }

        // When the cache is empty or dirty, load from the remote data source.
        return when (val result = sevenChargeInfoRemoteDataSource.getSevenChargeInfo(requestParameter)) {
            is Result.Success -> {
                refreshCache(result.data)
                Result.Success(cachedSevenCharge)
            }

            is Result.Error -> {
                Result.Error(result.exception)
            }
        }
    }

    /**
     * This only sets the flag; nothing is fetched until the next getSevenChargeInfo.
     */
    override suspend fun refreshSevenChargeInfo() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        sevenChargeInfoRemoteDataSource.cancel()
    }

    private fun refreshCache(sevenCharge: SevenCharge) {
        cachedSevenCharge = sevenCharge
        cacheIsDirty = false
    }

}
