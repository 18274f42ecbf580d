package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.PontaPointHistoryInquiryInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.PontaPointHistoryInquiryApi
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls PontaPointHistoryInquiryApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class PontaPointHistoryInquiryInfoRemoteDataSource private constructor() : PontaPointHistoryInquiryInfoDataSource {
    override suspend fun getPontaPointHistoryInquiryInfo(requestParameter: RequestParameter): Result<PontaPointHistoryInquiry> {
        return withContext(Dispatchers.Default) {
            PontaPointHistoryInquiryApi().getPontaPointHistoryInquiryInfo(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.PONTA_POINT_HISTORY_INQUIRY)
    }

    companion object {

        private var instance: PontaPointHistoryInquiryInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): PontaPointHistoryInquiryInfoRemoteDataSource {
            return instance ?: run { PontaPointHistoryInquiryInfoRemoteDataSource().also { instance = it } }
        }
    }
}
