/*
 * Forwards both calls to the wrapped BannerInfoDataSource, returning a success as received and
 * rebuilding an error as a new Result.Error with the same exception. The companion keeps one
 * shared instance until clearInstance resets it.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.BannerInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.BannerEntity

/**
 * バナー画像情報取得　Repository
 *
 *
 * @param bannerInfoCacheDataSource BannerInfoDataSource
 * @see BannerInfoDataSource
 */
class BannerInfoRepository(private val bannerInfoCacheDataSource: BannerInfoDataSource) : BannerInfoDataSource {

    /**
     * バナー画像情報取得
     */
    override suspend fun getBannerInfo() =
        when (val result = bannerInfoCacheDataSource.getBannerInfo()) {
            is Result.Success -> result
            is Result.Error -> Result.Error(result.exception)
        }

    /**
     * 取得処理のキャンセル
     */
    override suspend fun cancel() = bannerInfoCacheDataSource.cancel()

    companion object {
        private var instance: BannerInfoRepository? = null

        @JvmStatic
        fun getInstance(
            bannerInfoCacheDataSource: BannerInfoDataSource
        ): BannerInfoRepository {
            // The data source argument is used only when no instance exists yet; later calls
            // return the cached instance and ignore it.
            return instance ?: BannerInfoRepository(
                bannerInfoCacheDataSource
            ).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            // Dropping the cached instance lets the next getInstance call build a fresh repository
            // around a new data source.
            instance = null
        }
    }
}
