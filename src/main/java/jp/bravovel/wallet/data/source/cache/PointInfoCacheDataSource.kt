package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.PointInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PointInfoDao
import jp.bravovel.wallet.db.entity.PointInfoEntity
import jp.bravovel.wallet.enums.DataType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through PointInfoDao. No row gives
 * Error(CacheDataNotFoundException). refreshCache is the repository's own switch; this source always reads the table.
 */
class PointInfoCacheDataSource private constructor(val context: Application) : PointInfoDataSource {
    override suspend fun getPointInfo(refreshCache: Boolean): Result<PointInfoEntity> {
        return withContext(Dispatchers.Default) {
            PointInfoDao(DbManager(context)).getPointInfo(DataType.NEW)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(CacheDataNotFoundException())
            }
        }
    }

    companion object {

        private var instance: PointInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): PointInfoCacheDataSource {
            return instance ?: run { PointInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
