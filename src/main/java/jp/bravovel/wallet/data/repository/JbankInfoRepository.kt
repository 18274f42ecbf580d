/*
 * Serves wallet info through the shared data-source interface, choosing between a remote and a
 * cache source by a dirty flag. refreshJbankInfo only sets the flag. The next getJbankInfo then
 * calls the remote source and, on success, reads the cache source again, and that cache read
 * clears the flag. While the flag is clear, every call goes straight to the cache source.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.JbankInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo

/**
 * ウォレットキャッシュ情報用データレポジトリ
 */
class JbankInfoRepository(
    private val jbankInfoRemoteDataSource: JbankInfoDataSource,
    private val jbankInfoCacheDataSource: JbankInfoDataSource
) : JbankInfoDataSource {

    private var cachedWalletInfo = WalletInfo()
    /**
     * Starts false, so the remote source is never queried before refreshJbankInfo is called.
     */
    private var cacheIsDirty = false

    override suspend fun getJbankInfo(requestParameter: RequestParameter) =
        // 更新が必要な場合はリモートから取得、不必要な場合はキャッシュから取得する。
        if (cacheIsDirty) {
            getJbankInfoFromRemoteDataSource(requestParameter)
        } else {
            getJbankInfoFromCacheDataSource()
        }

    override suspend fun cancel() {
        jbankInfoRemoteDataSource.cancel()
    }

    override suspend fun refreshJbankInfo() {
        cacheIsDirty = true
    }

    private suspend fun getJbankInfoFromRemoteDataSource(
        requestParameter: RequestParameter
    ): Result<WalletInfo> {
        val remoteJbankInfo = jbankInfoRemoteDataSource.getJbankInfo(requestParameter)
        (remoteJbankInfo as? Result.Success)?.let {
            // The remote data itself is not returned; the answer comes from a fresh cache read,
            // which also clears the dirty flag.
            return getJbankInfoFromCacheDataSource()
        }

        // On a remote error the flag stays set, so the next call tries the remote source again.
        return Result.Error(RemoteDataNotFoundException())
    }

    private suspend fun getJbankInfoFromCacheDataSource(): Result<WalletInfo> {
        val localJbankInfo = jbankInfoCacheDataSource.getJbankInfo()
        return when (localJbankInfo) {
            is Result.Success -> {
                refreshCache(localJbankInfo.data)

                Result.Success(cachedWalletInfo)
            }
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    private fun refreshCache(walletInfo: WalletInfo) {
        cachedWalletInfo = walletInfo
        cacheIsDirty = false
    }

    companion object {
        private var INSTANCE: JbankInfoRepository? = null

        /**
         * Later calls return the first instance and ignore the sources passed in, until
         * clearInstance is called.
         */
        @JvmStatic
        fun getInstance(
            jbankInfoRemoteDataSource: JbankInfoDataSource,
            jbankInfoCacheDataSource: JbankInfoDataSource
        ) = INSTANCE ?: JbankInfoRepository(jbankInfoRemoteDataSource, jbankInfoCacheDataSource)
            .apply { INSTANCE = this }

        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }
}
