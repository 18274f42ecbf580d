package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.QrScreenInquiryInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.QrScreenInquiryLogic
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs QrScreenInquiryLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class QrScreenInquiryInfoRemoteDataSource private constructor(val context: Application) : QrScreenInquiryInfoDataSource {
    override suspend fun getQrScreenInquiryInfo(requestParameter: RequestParameter): Result<QrScreenInquiryInfo> {
        return withContext(Dispatchers.Default) {
            (QrScreenInquiryLogic(context, requestParameter).execute() as? QrScreenInquiryInfo)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.QR_SCREEN_INQUIRY)
    }

    companion object {

        private var instance: QrScreenInquiryInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): QrScreenInquiryInfoRemoteDataSource {
            return instance ?: run { QrScreenInquiryInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
