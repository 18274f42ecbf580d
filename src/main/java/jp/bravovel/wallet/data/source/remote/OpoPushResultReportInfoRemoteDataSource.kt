package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.OpoPushResultReportInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.SendOpoPushResultReportLogic
import jp.bravovel.wallet.model.OpoPushResultReport
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs SendOpoPushResultReportLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class OpoPushResultReportInfoRemoteDataSource private constructor(val context: Application) : OpoPushResultReportInfoDataSource {
    override suspend fun getOpoPushResultReportInfo(): Result<OpoPushResultReport> {
        return withContext(Dispatchers.Default) {
            (SendOpoPushResultReportLogic(context).execute() as? OpoPushResultReport)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.OPO_PUSH_RESULT_REPORT)
    }

    companion object {

        private var instance: OpoPushResultReportInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): OpoPushResultReportInfoRemoteDataSource {
            return instance ?: run { OpoPushResultReportInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
