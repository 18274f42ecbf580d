package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.CommonBannerInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CommonBannerDao
import jp.bravovel.wallet.db.entity.CommonBannerEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through CommonBannerDao. No row gives
 * Error(CacheDataNotFoundException). refreshCache is the repository's own switch; this source always reads the table.
 */
class CommonBannerInfoCacheDataSource private constructor(val context: Application) : CommonBannerInfoDataSource {
    override suspend fun getCommonBannerInfo(refreshCache: Boolean): Result<List<CommonBannerEntity>> {
        return withContext(Dispatchers.Default) {
            CommonBannerDao(DbManager(context)).getCommonBanners()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(CacheDataNotFoundException())
            }
        }
    }

    companion object {

        private var instance: CommonBannerInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): CommonBannerInfoCacheDataSource {
            return instance ?: run { CommonBannerInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
