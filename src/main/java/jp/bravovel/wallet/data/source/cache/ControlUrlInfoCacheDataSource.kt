package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.ControlUrlInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.ControlUrlDao

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through ControlUrlDao. No row gives
 * Error(CacheDataNotFoundException).
 */
class ControlUrlInfoCacheDataSource private constructor(val context: Application) : ControlUrlInfoDataSource {
    override fun getControlUrlInfo(): Result<ControlUrl> {
        return ControlUrlDao(DbManager(context)).getControlUrl()?.let {
            Result.Success(it)
        } ?: run {
            Result.Error(CacheDataNotFoundException())
        }
    }

    override fun cancel() {
        // A table read is not cancelled; it ends on its own.
    }

    companion object {

        private var instance: ControlUrlInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): ControlUrlInfoCacheDataSource {
            return instance ?: run { ControlUrlInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
