/*
 * Caches the user edit info fetched from the remote data source and hands it back on later calls
 * until refresh() marks it stale. getUserStatusEditInfo serves the copy only when it has a
 * non-empty createDate and is not marked dirty. Otherwise it calls the remote source, stores a
 * success through refreshCache and passes errors on unchanged. One shared instance is kept in the
 * companion object.
 */
package jp.bravovel.wallet.top.data.repository

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.top.data.source.UserStatusEditInfoDataSource
import jp.bravovel.wallet.top.remote.api.model.UserEdit
import kotlin.jvm.JvmStatic

/**
 * ユーザ状況更新
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class UserStatusEditInfoRepository(
    private val userStatusEditInfoRemoteDataSource: UserStatusEditInfoDataSource
) : UserStatusEditInfoDataSource {

    private var cacheIsDirty = false

    private var cachedUserEdit: UserEdit = UserEdit()

    /**
     * ユーザ状況取得
     */
    override suspend fun getUserStatusEditInfo(requestParameter: RequestParameter): Result<UserEdit> {

        // The requestParameter is not compared, so a cached response is returned for any
        // parameter. A stored response with an empty createDate is never served from here and is
        // fetched again on each call.
        if (cachedUserEdit.createDate.isNotEmpty() && cacheIsDirty.not()) {
            return Result.Success(cachedUserEdit)
        }

        val result = userStatusEditInfoRemoteDataSource.getUserStatusEditInfo(requestParameter)

        return when (result) {
            is Result.Success -> {
                refreshCache(result.data)
                Result.Success(cachedUserEdit)
            }
            is Result.Error -> Result.Error(result.exception)
        }
    }

    /**
     * Only marks the copy stale and keeps it stored. If the next fetch fails, the flag stays set,
     * so the call after that retries.
     */
    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        userStatusEditInfoRemoteDataSource.cancel()
    }

    /**
     * レスポンス更新
     */
    private fun refreshCache(userEdit: UserEdit) {
        cachedUserEdit = userEdit
        cacheIsDirty = false
    }

    companion object {

        private var instance: UserStatusEditInfoRepository? = null

        /**
         * インスタンス取得
         */
        @JvmStatic
        fun getInstance(
            userStatusEditInfoRemoteDataSource: UserStatusEditInfoDataSource
        ): UserStatusEditInfoRepository {

            return instance
                ?: UserStatusEditInfoRepository(userStatusEditInfoRemoteDataSource)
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
