/*
 * Passes user-info requests and cancel straight to a wrapped data source and returns the user
 * entity on success; the companion object keeps one shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.UserInfoDataSource
import jp.bravovel.wallet.db.entity.UserEntity

class UserInfoRepository(
    private val userInfoRepositoryCacheDataSource: UserInfoDataSource
) : UserInfoDataSource {

    override suspend fun getUserInfo(): Result<UserEntity> {
        // Any error from the source becomes a new CacheDataNotFoundException, whatever its
        // exception was, so the original cause is not passed on.
        when (val result = userInfoRepositoryCacheDataSource.getUserInfo()) {
            is Result.Success -> return Result.Success(result.data!!)
            is Result.Error -> return Result.Error(CacheDataNotFoundException())
        }
    }

    override suspend fun cancel() {
        userInfoRepositoryCacheDataSource.cancel()
    }

    companion object {

        private var INSTANCE: UserInfoRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.
         */
        @JvmStatic
        fun getInstance(
            userInfoCacheDataSource: UserInfoDataSource
        ): UserInfoRepository {
            // Later calls return the stored instance and ignore their argument; clearInstance must
            // run first for a different source to take effect.
            return INSTANCE
                ?: UserInfoRepository(userInfoCacheDataSource)
                    .apply { INSTANCE = this }
        }

        /**
         * Used to force [getInstance] to create a new instance
         * next time it's called.
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }
}
