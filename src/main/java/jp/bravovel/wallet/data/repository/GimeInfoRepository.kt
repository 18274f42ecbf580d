/*
 * Forwards info requests and cancellation to the cache data source it is built with, returning a
 * success unchanged and an error rebuilt around the same exception.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.GimeInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.entity.GimeEntity

/**
 * [GimeEntity]　API呼び出しリポジトリ
 */
class GimeInfoRepository(
    private val gimeInfoCacheDataSource: GimeInfoDataSource
) : GimeInfoDataSource {


    override suspend fun getGimeInfo(): Result<GimeEntity> {
        return when (val result = gimeInfoCacheDataSource.getGimeInfo()) {
            is Result.Success -> result
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun cancel() {
        gimeInfoCacheDataSource.cancel()
    }


    companion object {

        private var instance: GimeInfoRepository? = null

        @JvmStatic
        fun getInstance(gimeInfoCacheDataSource: GimeInfoDataSource): GimeInfoRepository {
            // The argument is used only when no instance exists yet; clearInstance lets the next
            // call build a new one with a different source.
            return instance ?: GimeInfoRepository(gimeInfoCacheDataSource).apply { instance = this }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

}
