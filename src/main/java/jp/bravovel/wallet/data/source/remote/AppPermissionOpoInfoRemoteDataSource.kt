package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.AppPermissionOpoInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.SendOpoAppPermissionLogic
import jp.bravovel.wallet.model.OPOInfo
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs SendOpoAppPermissionLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class AppPermissionOpoInfoRemoteDataSource private constructor(val context: Application) : AppPermissionOpoInfoDataSource {
    override suspend fun getAppPermissionOpoInfo(): Result<OPOInfo> {
        return withContext(Dispatchers.Default) {
            (SendOpoAppPermissionLogic(context).execute() as? OPOInfo)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.APP_PERMISSION_OPO)
    }

    companion object {

        private var instance: AppPermissionOpoInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): AppPermissionOpoInfoRemoteDataSource {
            return instance ?: run { AppPermissionOpoInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
