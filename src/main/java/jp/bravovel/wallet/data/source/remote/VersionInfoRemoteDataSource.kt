package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.VersionInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.CheckAppVersionLogic
import jp.bravovel.wallet.model.VersionInfo
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs CheckAppVersionLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class VersionInfoRemoteDataSource private constructor(val context: Application) : VersionInfoDataSource {
    override suspend fun getVersionInfo(): Result<VersionInfo> {
        return withContext(Dispatchers.Default) {
            (CheckAppVersionLogic(context).execute() as? VersionInfo)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun refreshVersionInfo() {
        // Nothing is held here; the repository keeps the cached answer.
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.VERSION)
    }

    companion object {

        private var instance: VersionInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): VersionInfoRemoteDataSource {
            return instance ?: run { VersionInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
