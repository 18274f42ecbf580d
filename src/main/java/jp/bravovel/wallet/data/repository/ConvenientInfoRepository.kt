/*
 * Exposes the cached list of convenience store payment entries through the data source interface,
 * using a singleton that is created lazily and reset by clearInstance. Both overrides are suspend
 * functions that delegate straight to the cache source, so they must be called from a coroutine.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.ConvenientInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.ConvenientEntity

/**
 * コンビニ決済情報を取得するリポジトリ
 */
class ConvenientInfoRepository(
        private val convenientInfoCacheDataSource: ConvenientInfoDataSource) : ConvenientInfoDataSource {

    companion object {
        // シングルトン状態の保持に使用する変数
        private var INSTANCE: ConvenientInfoRepository? = null

        /**
         * シングルトンインスタンスを返却する
         */
        @JvmStatic
        fun getInstance(convenientInfoCacheDataSource: ConvenientInfoDataSource): ConvenientInfoRepository {

            // After the first call, the data source argument is ignored until clearInstance has
            // run.
            return INSTANCE ?: ConvenientInfoRepository(convenientInfoCacheDataSource)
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

    override suspend fun getConvenientInfo(): Result<List<ConvenientEntity>> {
        val result = convenientInfoCacheDataSource.getConvenientInfo()
        // Unlike the control URL repository, this keeps the cache's own exception and wraps it in
        // a new Error.
        return when(result) {
            is Result.Success -> result
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun cancel() {
        convenientInfoCacheDataSource.cancel()
    }
}
