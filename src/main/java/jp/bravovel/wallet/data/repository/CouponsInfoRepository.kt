/*
 * Delegates coupon list loading to one cached data source and keeps a single shared repository in
 * the companion object, which getInstance creates and clearInstance drops. A success is returned
 * as the same object, and an error is rewrapped with the same exception, so callers see the cache
 * outcome unchanged.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CouponsInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.qr.remote.model.Coupons

/**
 * クーポン一覧情報取得リポジトリ
 */
class CouponsInfoRepository(
    private val couponsInfoCacheDataSource: CouponsInfoDataSource
) : CouponsInfoDataSource {

    companion object {
        // シングルトン状態の保持に使用する変数
        private var INSTANCE: CouponsInfoRepository? = null

        /**
         * シングルトンインスタンスを返却する
         */
        @JvmStatic
        fun getInstance(couponsInfoCacheDataSource: CouponsInfoDataSource): CouponsInfoRepository {

            // Later calls return the stored instance and ignore their argument.
            return INSTANCE ?: CouponsInfoRepository(couponsInfoCacheDataSource).apply {
                INSTANCE = this
            }
        }

        /**
         * シングルトンインスタンスをクリアする
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }

    override suspend fun getCouponsInfo(): Result<Coupons> {

        val result = couponsInfoCacheDataSource.getCouponsInfo()
        return when (result) {
            is Result.Success -> result

            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun cancel() {

        couponsInfoCacheDataSource.cancel()
    }

}
