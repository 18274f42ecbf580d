package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.MiniAppBalanceInquiryDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.MiniAppBalanceInquiryApi
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppBalanceInquiry
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls MiniAppBalanceInquiryApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class MiniAppBalanceInquiryRemoteDataSource private constructor() : MiniAppBalanceInquiryDataSource {
    override suspend fun getMiniAppBalanceInquiry(): Result<MiniAppBalanceInquiry> {
        return withContext(Dispatchers.Default) {
            MiniAppBalanceInquiryApi().getMiniAppBalanceInquiry()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.MINI_APP_BALANCE_INQUIRY)
    }

    companion object {

        private var instance: MiniAppBalanceInquiryRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): MiniAppBalanceInquiryRemoteDataSource {
            return instance ?: run { MiniAppBalanceInquiryRemoteDataSource().also { instance = it } }
        }
    }
}
