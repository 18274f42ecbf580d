/*
 * Wraps one cached control URL data source behind the same interface and keeps a single shared
 * repository in the companion object. getInstance builds it on the first call and returns that
 * same object afterwards until clearInstance sets it back to null. getControlUrlInfo passes cached
 * data through unchanged, and cancel forwards to the cache source.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.ControlUrlInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl

/**
 * 制御URL情報取得リポジトリ
 */
class ControlUrlInfoRepository(
        private val controlUrlInfoCacheDataSource: ControlUrlInfoDataSource): ControlUrlInfoDataSource {

    companion object {
        // シングルトン状態の保持に使用する変数
        private var INSTANCE: ControlUrlInfoRepository? = null

        /**
         * シングルトンインスタンスを返却する
         */
        @JvmStatic
        fun getInstance(controlUrlInfoCacheDataSource: ControlUrlInfoDataSource): ControlUrlInfoRepository {

            // Only the first argument is kept, and later arguments are ignored while INSTANCE is
            // set.
            return INSTANCE ?: ControlUrlInfoRepository(controlUrlInfoCacheDataSource)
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

    /**
     * 制御情報取得
     */
    override fun getControlUrlInfo(): Result<ControlUrl> {
        val result = controlUrlInfoCacheDataSource.getControlUrlInfo()
        // Any cache error is replaced by a new CacheDataNotFoundException, so the cache's own
        // exception never reaches the caller.
        return when(result) {
            is Result.Success -> Result.Success(result.data)
            is Result.Error -> Result.Error(CacheDataNotFoundException())
        }
    }

    /**
     * 非同期処理の終了
     */
    override fun cancel() {
        controlUrlInfoCacheDataSource.cancel()
    }


}
