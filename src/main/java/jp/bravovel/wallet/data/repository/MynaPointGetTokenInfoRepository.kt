/*
 * Keeps one MynaPointGetToken from the remote source in memory. A read returns the cached token
 * while its createDate is non-empty and refresh has not marked it dirty; otherwise the read
 * fetches again and stores the result. The companion keeps one shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.MynaPointGetTokenInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointGetToken

class MynaPointGetTokenInfoRepository(
    private val mynaPointGetTokenInfoRemoteDataSource: MynaPointGetTokenInfoDataSource
) : MynaPointGetTokenInfoDataSource {

    /**
     * Set by refresh to force the next read to go to the remote source; cleared only when a fetch
     * succeeds.
     */
    private var cacheIsDirty = false
    private var cachedMynaPointGetToken: MynaPointGetToken = MynaPointGetToken()

    override suspend fun getMynaPointGetTokenInfo(): Result<MynaPointGetToken> {
        // After a failed fetch the dirty flag stays set and the old token stays in place, so the
        // next call tries the remote source again.
        if (cachedMynaPointGetToken.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedMynaPointGetToken)
        }

        return when (val result = mynaPointGetTokenInfoRemoteDataSource.getMynaPointGetTokenInfo()) {
            is Result.Success -> {
                // A fetched token replaces the cache even when its createDate is empty, and such a
                // token is fetched again on every later call.
                refreshCache(result.data)
                Result.Success(cachedMynaPointGetToken)
            }
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun cancel() {
        mynaPointGetTokenInfoRemoteDataSource.cancel()
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    private fun refreshCache(mynaPointGetToken: MynaPointGetToken) {
        cachedMynaPointGetToken = mynaPointGetToken
        cacheIsDirty = false
    }

    companion object {

        private var INSTANCE: MynaPointGetTokenInfoRepository? = null

        @JvmStatic
        fun getInstance(
            mynaPointGetTokenInfoRemoteDataSource: MynaPointGetTokenInfoDataSource
        ): MynaPointGetTokenInfoRepository {
            // Later calls return the first instance and ignore their argument until clearInstance
            // runs.
            return INSTANCE
                ?: MynaPointGetTokenInfoRepository(
                    mynaPointGetTokenInfoRemoteDataSource
                )
                    .apply { INSTANCE = this }
        }

        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }
}
