package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.ConvenientInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.ConvenientDao
import jp.bravovel.wallet.db.entity.ConvenientEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through ConvenientDao. No row gives
 * Error(CacheDataNotFoundException).
 */
class ConvenientInfoCacheDataSource private constructor(val context: Application) : ConvenientInfoDataSource {
    override suspend fun getConvenientInfo(): Result<List<ConvenientEntity>> {
        return withContext(Dispatchers.Default) {
            ConvenientDao(DbManager(context)).getAllConvenient()?.let {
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

        private var instance: ConvenientInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): ConvenientInfoCacheDataSource {
            return instance ?: run { ConvenientInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
