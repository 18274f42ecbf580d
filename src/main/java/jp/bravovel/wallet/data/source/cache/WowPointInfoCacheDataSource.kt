package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WowPointInfoDataSource
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.WowPointDao
import jp.bravovel.wallet.db.entity.WowPointEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through WowPointDao. No row gives
 * Error(CacheDataNotFoundException).
 */
class WowPointInfoCacheDataSource private constructor(val context: Application) : WowPointInfoDataSource {
    override suspend fun getWowPointInfo(): Result<WowPointEntity?> {
        return withContext(Dispatchers.Default) {
            WowPointDao(DbManager(context)).getWowPoint()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(CacheDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        // A table read is not cancelled; it ends on its own.
    }

    companion object {

        private var instance: WowPointInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): WowPointInfoCacheDataSource {
            return instance ?: run { WowPointInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
