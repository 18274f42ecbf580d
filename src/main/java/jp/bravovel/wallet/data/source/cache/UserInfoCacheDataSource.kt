package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.UserInfoDataSource
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.UserDao
import jp.bravovel.wallet.db.entity.UserEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the rows that UpdateTopScreenInfoLogic stored, through UserDao. No row gives
 * Error(CacheDataNotFoundException).
 */
class UserInfoCacheDataSource private constructor(val context: Application) : UserInfoDataSource {
    override suspend fun getUserInfo(): Result<UserEntity?> {
        return withContext(Dispatchers.Default) {
            UserDao(DbManager(context)).getUser()?.let {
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

        private var instance: UserInfoCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): UserInfoCacheDataSource {
            return instance ?: run { UserInfoCacheDataSource(context).also { instance = it } }
        }
    }
}
