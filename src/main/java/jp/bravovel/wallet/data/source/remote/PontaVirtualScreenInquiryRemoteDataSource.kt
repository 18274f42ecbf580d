package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.PontaVirtualScreenInquiryDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.PontaVirtualScreenInquiryApi
import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenInquiry
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls PontaVirtualScreenInquiryApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class PontaVirtualScreenInquiryRemoteDataSource private constructor() : PontaVirtualScreenInquiryDataSource {
    override suspend fun getPontaVirtualScreenInquiry(requestParameter: RequestParameter): Result<PontaVirtualScreenInquiry> {
        return withContext(Dispatchers.Default) {
            PontaVirtualScreenInquiryApi().getPontaVirtualScreenInquiry(requestParameter)?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.PONTA_VIRTUAL_SCREEN_INQUIRY)
    }

    companion object {

        private var instance: PontaVirtualScreenInquiryRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): PontaVirtualScreenInquiryRemoteDataSource {
            return instance ?: run { PontaVirtualScreenInquiryRemoteDataSource().also { instance = it } }
        }
    }
}
