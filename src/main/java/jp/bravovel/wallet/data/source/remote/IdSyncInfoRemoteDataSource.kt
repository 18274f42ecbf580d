package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.IdSyncInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.IdSyncLogic
import jp.bravovel.wallet.model.IdSyncInfo
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs IdSyncLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class IdSyncInfoRemoteDataSource private constructor(val context: Application) : IdSyncInfoDataSource {
    override suspend fun getIdSyncInfo(): Result<IdSyncInfo> {
        return withContext(Dispatchers.Default) {
            (IdSyncLogic().execute(context))?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.ID_SYNC)
    }

    companion object {

        private var instance: IdSyncInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): IdSyncInfoRemoteDataSource {
            return instance ?: run { IdSyncInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
