package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CheckSMSOneTimeCodeInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.CheckSMSOneTimeCode
import jp.bravovel.wallet.model.RequestParameter

/**
 * Concrete implementation to load checkSMSOneTimeCodeInfo from the data sources into a cache.
 */
class CheckSMSOneTimeCodeInfoRepository(
    private val checkSMSOneTimeCodeInfoRemoteDataSource: CheckSMSOneTimeCodeInfoDataSource
) : CheckSMSOneTimeCodeInfoDataSource {

    private var cachedCheckSMSOneTimeCode: CheckSMSOneTimeCode = CheckSMSOneTimeCode()

    private var cachedRequestParameter: RequestParameter? = null

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    private var cacheIsDirty = false

    /**
     * The cached value is served only for the requestParameter that produced it; a non-empty
     * createDate and a clean flag are also needed to skip the remote call.
     */
    override suspend fun checkSMSOneTimeCodeInfo(requestParameter: RequestParameter): Result<CheckSMSOneTimeCode> {
        // Respond immediately with cache if available and not dirty
        if (cachedCheckSMSOneTimeCode.createDate.isNotEmpty() && !cacheIsDirty &&
            requestParameter == cachedRequestParameter
        ) {
            return Result.Success(cachedCheckSMSOneTimeCode)
        }

        // Load from remote if needed
        val newCheckSMSOneTimeCodeInfo =
            checkSMSOneTimeCodeInfoRemoteDataSource.checkSMSOneTimeCodeInfo(requestParameter)

        (newCheckSMSOneTimeCodeInfo as? Result.Success)?.let {
            cachedRequestParameter = requestParameter
            refreshCache(it.data)
        }

        // On error the previous cache and dirty flag stay as they were, so the next call goes to
        // the remote source again.
        return when (newCheckSMSOneTimeCodeInfo) {
            is Result.Error -> Result.Error(newCheckSMSOneTimeCodeInfo.exception)
            is Result.Success -> Result.Success(cachedCheckSMSOneTimeCode)
        }
    }

    override suspend fun refresh() {
        // Only marks the cache; the next checkSMSOneTimeCodeInfo call does the fetch.
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        checkSMSOneTimeCodeInfoRemoteDataSource.cancel()
    }

    /**
     * Storing a result also clears the dirty flag set by refresh.
     */
    private fun refreshCache(checkSMSOneTimeCode: CheckSMSOneTimeCode) {
        cachedCheckSMSOneTimeCode = checkSMSOneTimeCode
        cacheIsDirty = false
    }

    companion object {

        private var instance: CheckSMSOneTimeCodeInfoRepository? = null

        @JvmStatic
        fun getInstance(checkSMSOneTimeCodeInfoRemoteDataSource: CheckSMSOneTimeCodeInfoDataSource): CheckSMSOneTimeCodeInfoRepository {
            // The first call's data source is kept; later arguments are ignored until
            // clearInstance runs.
            return instance ?: CheckSMSOneTimeCodeInfoRepository(
                checkSMSOneTimeCodeInfoRemoteDataSource
            ).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
