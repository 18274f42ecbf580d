package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.UserStatusEditInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.UserEditApi
import jp.bravovel.wallet.data.source.remote.api.model.UserEdit
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls UserEditApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class UserStatusEditInfoRemoteDataSource private constructor() : UserStatusEditInfoDataSource {
    override suspend fun getUserStatusEditInfo(requestParameter: RequestParameter): Result<UserEdit> {
        return withContext(Dispatchers.Default) {
            UserEditApi().sendUserEditInfo(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.USER_EDIT)
    }

    companion object {

        private var instance: UserStatusEditInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): UserStatusEditInfoRemoteDataSource {
            return instance ?: run { UserStatusEditInfoRemoteDataSource().also { instance = it } }
        }
    }
}
