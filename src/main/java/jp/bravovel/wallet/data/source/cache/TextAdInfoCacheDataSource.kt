package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.TextAdInfoDataSource
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.TextAdDao
import jp.bravovel.wallet.db.entity.TextAdEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the text ads that UpdateTopScreenInfoLogic stored, and writes their closed date back to
 * the TextAd table. A failed query gives Error(CacheDataNotFoundException).
 */
class TextAdInfoCacheDataSource private constructor(val context: Application) : TextAdInfoDataSource {
    override suspend fun getTextAdInfo(): Result<List<TextAdEntity>?> {
        return withContext(Dispatchers.Default) {
            TextAdDao(DbManager(context)).getTextAds()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(CacheDataNotFoundException())
            }
        }
    }

    override suspend fun refreshTextAds() {
        // The table is refilled by the top-screen download; nothing is held here.
    }

    override suspend fun updateTextAdInfoClosedDate(textAd: TextAdEntity) {
        withContext(Dispatchers.Default) { TextAdDao(DbManager(context)).updateClosedDate(textAd) }
    }

    override suspend fun cancel() {
        // A table read is not cancelled; it ends on its own.
    }

    companion object {

        private var instance: TextAdInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): TextAdInfoCacheDataSource {
            return instance ?: run { TextAdInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
