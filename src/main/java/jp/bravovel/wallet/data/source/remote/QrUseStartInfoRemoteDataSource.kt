package jp.bravovel.wallet.data.source.remote

import android.content.Context

import jp.bravovel.wallet.data.source.QrUseStartInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.QrUseStartLogic
import jp.bravovel.wallet.qr.remote.model.response.QrUseStartInfo
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs QrUseStartLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class QrUseStartInfoRemoteDataSource private constructor() : QrUseStartInfoDataSource {
    override suspend fun getQrUseStartInfo(context: Context): Result<QrUseStartInfo> {
        return withContext(Dispatchers.Default) {
            (QrUseStartLogic(context).execute() as? QrUseStartInfo)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.QR_USE_START_INFO)
    }

    companion object {

        private var instance: QrUseStartInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): QrUseStartInfoRemoteDataSource {
            return instance ?: run { QrUseStartInfoRemoteDataSource().also { instance = it } }
        }
    }
}
