/*
 * Caches the last SMS one-time code returned by a remote data source in a shared instance,
 * together with the request parameter that produced it. A read is served from memory only while
 * data is present, refresh has not been called and the parameter matches. Otherwise the remote
 * source is asked, and a success replaces both the code and the parameter.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.GetSMSOneTimeCodeInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.GetSMSOneTimeCode
import jp.bravovel.wallet.model.RequestParameter

class GetSMSOneTimeCodeInfoRepository(
    private val getSMSOneTimeCodeInfoRemoteDataSource: GetSMSOneTimeCodeInfoDataSource
) : GetSMSOneTimeCodeInfoDataSource {

    private var cacheIsDirty: Boolean = false
    private var cachedGetSMSOneTimeCode = GetSMSOneTimeCode()
    /**
     * Null until the first successful fetch, so no request can match before then; compared with ==
     * (equals).
     */
    private var cachedRequestParameter: RequestParameter? = null

    override suspend fun getSMSOneTimeCodeInfo(requestParameter: RequestParameter): Result<GetSMSOneTimeCode> {

        // An empty createDate means nothing has been fetched. The cached code is returned only for
        // the requestParameter that produced it, until refresh is called.
        if (cachedGetSMSOneTimeCode.createDate.isNotEmpty() && !cacheIsDirty &&
            requestParameter == cachedRequestParameter
        ) {
            return Result.Success(cachedGetSMSOneTimeCode)
        }

        // On error the previous code, parameter and dirty flag stay as they were; for example,
        // after caching for parameter A, a failed call with B still leaves A's code served to
        // later calls with A.
        return when (val result =
            getSMSOneTimeCodeInfoRemoteDataSource.getSMSOneTimeCodeInfo(requestParameter = requestParameter)) {
            is Result.Success -> refreshCache(result.data).let {
                // Assigned after refreshCache, which returns Unit, so let only orders the two
                // steps.
                cachedRequestParameter = requestParameter
                Result.Success(cachedGetSMSOneTimeCode)
            }
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        getSMSOneTimeCodeInfoRemoteDataSource.cancel()
    }

    //SMSワンタイムコード情報
    private fun refreshCache(getSMSOneTimeCode: GetSMSOneTimeCode) {
        cachedGetSMSOneTimeCode = getSMSOneTimeCode
        cacheIsDirty = false
    }

    companion object {

        private var instance: GetSMSOneTimeCodeInfoRepository? = null

        @JvmStatic
        fun getInstance(
            getSMSOneTimeCodeInfoRemoteDataSource: GetSMSOneTimeCodeInfoDataSource
        ): GetSMSOneTimeCodeInfoRepository {
            return instance ?: GetSMSOneTimeCodeInfoRepository(
                getSMSOneTimeCodeInfoRemoteDataSource
            ).apply { instance = this }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
