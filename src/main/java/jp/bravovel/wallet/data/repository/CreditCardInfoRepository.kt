/*
 * Loads credit card wallet information in two steps. It first calls the remote source with the
 * request parameters and, only if that succeeds, reads the data from the cache source with the
 * same parameters. The value returned by a successful remote call is discarded, and the cached
 * value is returned instead. Both sources are fixed by the first getInstance call.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.CreditCardInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo

/**
 * クレジットカード情報取得リポジトリ
 */
class CreditCardInfoRepository(
        private val creditCardInfoRemoteDataSource: CreditCardInfoDataSource,
        private val creditCardInfoCacheDataSource: CreditCardInfoDataSource): CreditCardInfoDataSource {

    companion object {
        // シングルトン状態の保持に使用する変数
        private var INSTANCE: CreditCardInfoRepository? = null

        /**
         * シングルトンインスタンスを返却する
         */
        @JvmStatic
        fun getInstance(creditCardInfoRemoteDataSource: CreditCardInfoDataSource, creditCardInfoCacheDataSource: CreditCardInfoDataSource): CreditCardInfoRepository {

            return INSTANCE ?: CreditCardInfoRepository(creditCardInfoRemoteDataSource, creditCardInfoCacheDataSource)
                    .apply { INSTANCE = this }
        }

        /**
         * シングルトンインスタンスをクリアする
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }

    }

    override suspend fun getCreditCardInfo(requestParameter: RequestParameter): Result<WalletInfo> {
        val remoteResult = creditCardInfoRemoteDataSource.getCreditCardInfo(requestParameter)
        // APIからデータ取得に失敗した場合、ここでエラーを返却
        if(remoteResult is Result.Error) {
            // A remote failure returns here, so the cache is never read and the remote exception
            // reaches the caller.
            return Result.Error(remoteResult.exception)
        }

        val cacheResult = creditCardInfoCacheDataSource.getCreditCardInfo(requestParameter)
        // Any cache error becomes a new CacheDataNotFoundException, and the cache's own exception
        // is dropped.
        return when(cacheResult) {
            is Result.Success -> Result.Success(cacheResult.data)
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    /**
     * 非同期処理の終了
     */
    override suspend fun cancel() {
        // Only the remote source is cancelled, and the cache source's cancel is not called here.
        creditCardInfoRemoteDataSource.cancel()
    }

}
