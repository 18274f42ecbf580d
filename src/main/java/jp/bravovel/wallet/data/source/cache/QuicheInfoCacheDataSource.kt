package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.QuicheInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.QuicheDao
import jp.bravovel.wallet.db.entity.QuicheEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through QuicheDao. No row gives
 * Error(CacheDataNotFoundException).
 */
class QuicheInfoCacheDataSource private constructor(val context: Application) : QuicheInfoDataSource {
    override suspend fun getQuicheInfo(): Result<QuicheEntity> {
        return withContext(Dispatchers.Default) {
            QuicheDao(DbManager(context)).getQuiche()?.let {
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

        private var instance: QuicheInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): QuicheInfoCacheDataSource {
            return instance ?: run { QuicheInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
