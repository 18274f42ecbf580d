package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.PontaPointUseInquiryInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.PontaPointUseInquiryApi
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls PontaPointUseInquiryApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class PontaPointUseInquiryInfoRemoteDataSource private constructor() : PontaPointUseInquiryInfoDataSource {
    override suspend fun getPontaPointUseInquiryInfo(requestParameter: RequestParameter): Result<PontaPointUseInquiry> {
        return withContext(Dispatchers.Default) {
            PontaPointUseInquiryApi().getPontaPointUseInquiryInfo(requestParameter)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun refreshCache() {
        // Nothing is held here; the repository keeps the cached answer.
    }

    override suspend fun refreshCachePointInfo(pontaPointUseInquiry: PontaPointUseInquiry) {
        // Nothing is held here; the repository keeps the cached answer.
    }

    override suspend fun refresh() {
        // Nothing is held here; the repository keeps the cached answer.
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.PONTA_POINT_USE_INQUIRY)
    }

    companion object {

        private var instance: PontaPointUseInquiryInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): PontaPointUseInquiryInfoRemoteDataSource {
            return instance ?: run { PontaPointUseInquiryInfoRemoteDataSource().also { instance = it } }
        }
    }
}
