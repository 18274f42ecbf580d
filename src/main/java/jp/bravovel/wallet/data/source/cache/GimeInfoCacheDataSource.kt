package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.GimeInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.GimeDao
import jp.bravovel.wallet.db.entity.GimeEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through GimeDao. No row gives
 * Error(CacheDataNotFoundException).
 */
class GimeInfoCacheDataSource private constructor(val context: Application) : GimeInfoDataSource {
    override suspend fun getGimeInfo(): Result<GimeEntity> {
        return withContext(Dispatchers.Default) {
            GimeDao(DbManager(context)).getGime()?.let {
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

        private var instance: GimeInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): GimeInfoCacheDataSource {
            return instance ?: run { GimeInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
