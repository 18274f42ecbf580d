/*
 * Keeps the user status fetched from the remote data source in memory and returns it on later
 * calls until refresh() marks it stale. The copy is served only when its createDate is non-empty
 * and the dirty flag is clear. Otherwise the remote source is called, a success replaces the copy
 * through refreshCache, and an error is passed through without touching the cache. getInstance
 * hands out one shared instance, which is replaced only after clearInstance.
 */
package jp.bravovel.wallet.top.data.repository

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.top.data.source.UserStatusInfoDataSource
import jp.bravovel.wallet.top.remote.api.model.User
import kotlin.jvm.JvmStatic

/**
 * ユーザ状況取得
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class UserStatusInfoRepository(
    private val userStatusInfoRemoteDataSource: UserStatusInfoDataSource
) : UserStatusInfoDataSource {

    private var cacheIsDirty = false

    private var cachedUser: User = User()

    /**
     * ユーザ状況取得
     */
    override suspend fun getUserStatusInfo(): Result<User> {

        if (cachedUser.createDate.isNotEmpty() && cacheIsDirty.not()) {
            return Result.Success(cachedUser)
        }

        val result = userStatusInfoRemoteDataSource.getUserStatusInfo()

        return when (result) {
            is Result.Success -> {
                refreshCache(result.data)
                Result.Success(cachedUser)
            }
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        userStatusInfoRemoteDataSource.cancel()
    }

    /**
     * レスポンス更新
     */
    private fun refreshCache(user: User) {
        cachedUser = user
        cacheIsDirty = false
    }

    companion object {

        private var instance: UserStatusInfoRepository? = null

        /**
         * インスタンス取得
         */
        @JvmStatic
        fun getInstance(
            userStatusInfoRemoteDataSource: UserStatusInfoDataSource
        ): UserStatusInfoRepository {

            // The data source argument is used only when no instance exists yet. Later calls
            // return the existing instance along with its cached user.
            return instance
                ?: UserStatusInfoRepository(userStatusInfoRemoteDataSource)
                    .apply {
                        instance = this
                    }
        }

        /**
         * クリアインスタンス
         */
        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
