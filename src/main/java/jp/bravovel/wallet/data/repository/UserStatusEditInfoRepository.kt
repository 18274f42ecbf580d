/*
 * Caches the user edit info fetched from a remote source and serves it from memory until the cache
 * is marked dirty. getUserStatusEditInfo checks the cache and calls the source only when needed.
 * Each successful result is stored through refreshCache, which also clears the dirty flag, and
 * refresh sets that flag so the next get fetches again. The companion object shares one instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.UserStatusEditInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.UserEdit
import jp.bravovel.wallet.model.RequestParameter

class UserStatusEditInfoRepository(
    private val userStatusEditInfoRemoteDataSource: UserStatusEditInfoDataSource
) : UserStatusEditInfoDataSource {

    private var cachedUserEdit: UserEdit = UserEdit()

    private var cacheIsDirty = false

    override suspend fun getUserStatusEditInfo(requestParameter: RequestParameter): Result<UserEdit> {
        // The cache counts as filled only when createDate is non-empty, so the default UserEdit,
        // or a fetched one with an empty createDate, always leads to a remote call;
        // requestParameter is ignored whenever the cache is used.
        if (cachedUserEdit.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedUserEdit)
        }
        when (val result = userStatusEditInfoRemoteDataSource.getUserStatusEditInfo(requestParameter)) {
            is Result.Success -> {
                refreshCache(result.data)
                return Result.Success(cachedUserEdit)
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
        userStatusEditInfoRemoteDataSource.cancel()
    }

    private fun refreshCache(userEdit: UserEdit) {
        cachedUserEdit = userEdit
        cacheIsDirty = false
    }

    companion object {

        private var INSTANCE: UserStatusEditInfoRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.
         */
        @JvmStatic
        fun getInstance(
            userStatusEditInfoRemoteDataSource: UserStatusEditInfoDataSource
        ): UserStatusEditInfoRepository {
            return INSTANCE
                ?: UserStatusEditInfoRepository(userStatusEditInfoRemoteDataSource)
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
