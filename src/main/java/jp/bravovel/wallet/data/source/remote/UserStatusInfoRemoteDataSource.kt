package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.UserStatusInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.UserApi
import jp.bravovel.wallet.data.source.remote.api.model.User
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls UserApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class UserStatusInfoRemoteDataSource private constructor() : UserStatusInfoDataSource {
    override suspend fun getUserStatusInfo(): Result<User> {
        return withContext(Dispatchers.Default) {
            UserApi().getUserInfo()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun refresh() {
        // Nothing is held here; the repository keeps the cached answer.
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.USER)
    }

    companion object {

        private var instance: UserStatusInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): UserStatusInfoRemoteDataSource {
            return instance ?: run { UserStatusInfoRemoteDataSource().also { instance = it } }
        }
    }
}
