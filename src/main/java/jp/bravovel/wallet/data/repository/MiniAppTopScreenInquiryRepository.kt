/*
 * Serves the wallet data for the mini-app top screen from two data sources, a remote one and a
 * cache. A non-null request first goes to the remote source, but the value returned is always read
 * from the cache source, and with no request only the cache is read. The companion keeps one
 * shared instance until clearInstance resets it.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.MiniAppTopScreenInquiryDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo

class MiniAppTopScreenInquiryRepository(
    private val miniAppTopScreenInquiryRemoteDataSource: MiniAppTopScreenInquiryDataSource,
    private val miniAppTopScreenInquiryCacheDataSource: MiniAppTopScreenInquiryDataSource
) : MiniAppTopScreenInquiryDataSource {

    override suspend fun getTopScreenInquiry(requestParameter: RequestParameter?): Result<WalletInfo> {
        if (requestParameter == null) {
            return getCachedTopScreenInquiry()
        }
        // The data in a remote success is thrown away and the cache is read instead, so a remote
        // success followed by an empty cache still ends in an error.
        return when (val result = miniAppTopScreenInquiryRemoteDataSource.getTopScreenInquiry(requestParameter)) {
            is Result.Success -> getCachedTopScreenInquiry()
            is Result.Error -> Result.Error(result.exception)
        }
    }

    /**
     * Only the remote source is cancelled; the cache source is left alone.
     */
    override suspend fun cancel() {
        miniAppTopScreenInquiryRemoteDataSource.cancel()
    }

    private suspend fun getCachedTopScreenInquiry(): Result<WalletInfo> {
        // Every cache error, whatever its cause, comes back as CacheDataNotFoundException, and the
        // original exception is dropped.
        return when (val result = miniAppTopScreenInquiryCacheDataSource.getTopScreenInquiry()) {
            is Result.Success -> Result.Success(result.data)
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    companion object {

        private var INSTANCE: MiniAppTopScreenInquiryRepository? = null

        @JvmStatic
        fun getInstance(
            miniAppTopScreenInquiryRemoteDataSource: MiniAppTopScreenInquiryDataSource,
            miniAppTopScreenInquiryCacheDataSource: MiniAppTopScreenInquiryDataSource
        ): MiniAppTopScreenInquiryRepository {
            // Once an instance exists, the arguments are ignored, so new data sources take effect
            // only after clearInstance.
            return INSTANCE
                ?: MiniAppTopScreenInquiryRepository(
                    miniAppTopScreenInquiryRemoteDataSource,
                    miniAppTopScreenInquiryCacheDataSource
                )
                    .apply { INSTANCE = this }
        }

        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }
}
