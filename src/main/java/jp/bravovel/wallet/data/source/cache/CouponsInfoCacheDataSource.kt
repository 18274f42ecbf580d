package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.CouponsInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CouponsDao
import jp.bravovel.wallet.qr.remote.model.Coupons

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through CouponsDao. No row gives
 * Error(CacheDataNotFoundException).
 */
class CouponsInfoCacheDataSource private constructor(val context: Application) : CouponsInfoDataSource {
    override suspend fun getCouponsInfo(): Result<Coupons> {
        return withContext(Dispatchers.Default) {
            CouponsDao(DbManager(context)).getCoupons()?.let {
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

        private var instance: CouponsInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): CouponsInfoCacheDataSource {
            return instance ?: run { CouponsInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
