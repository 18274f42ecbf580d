package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.OpoClickThroughReportInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.SendOpoClickThroughReportLogic
import jp.bravovel.wallet.model.OpoClickThroughReport
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs SendOpoClickThroughReportLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class OpoClickThroughReportInfoRemoteDataSource private constructor(val context: Application) : OpoClickThroughReportInfoDataSource {
    override suspend fun getOpoClickThroughReportInfo(): Result<OpoClickThroughReport> {
        return withContext(Dispatchers.Default) {
            (SendOpoClickThroughReportLogic(context).execute() as? OpoClickThroughReport)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.OPO_CLICK_THROUGH_REPORT)
    }

    companion object {

        private var instance: OpoClickThroughReportInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): OpoClickThroughReportInfoRemoteDataSource {
            return instance ?: run { OpoClickThroughReportInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
