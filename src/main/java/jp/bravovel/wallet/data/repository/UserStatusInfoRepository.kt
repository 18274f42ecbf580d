/*
 * Keeps the user status fetched from a remote source in memory and returns it without a new call
 * until refresh marks it dirty. A successful fetch replaces the cached User and clears the flag in
 * refreshCache. A failed fetch returns the source's exception and leaves the cache and flag as
 * they were, so the next call tries again.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.UserStatusInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.User

class UserStatusInfoRepository(
    private val userStatusInfoRemoteDataSource: UserStatusInfoDataSource
) : UserStatusInfoDataSource {

    private var cachedUser: User = User()

    private var cacheIsDirty = false

    override suspend fun getUserStatusInfo(): Result<User> {
        // Until a fetch returns a User with a non-empty createDate, every call goes to the remote
        // source, even though cacheIsDirty starts false.
        if (cachedUser.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedUser)
        }
        when (val result = userStatusInfoRemoteDataSource.getUserStatusInfo()) {
            is Result.Success -> {
                refreshCache(result.data)
                return Result.Success(cachedUser)
            }

            is Result.Error -> {
                return Result.Error(result.exception)
            }
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        userStatusInfoRemoteDataSource.cancel()
    }

    private fun refreshCache(user: User) {
        cachedUser = user
        cacheIsDirty = false
    }

    companion object {

        private var INSTANCE: UserStatusInfoRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.
         */
        @JvmStatic
        fun getInstance(
            userStatusInfoRemoteDataSource: UserStatusInfoDataSource
        ): UserStatusInfoRepository {
            // Later calls ignore the argument and return the stored instance.
            return INSTANCE
                ?: UserStatusInfoRepository(userStatusInfoRemoteDataSource)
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
