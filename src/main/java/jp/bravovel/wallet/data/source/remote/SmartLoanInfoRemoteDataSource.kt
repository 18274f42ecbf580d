package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SmartLoanInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.SmartLoanApi
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoan
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls SmartLoanApi and hands its answer to the repository. The Api answers null for an HTTP
 * or API status failure and for a body it cannot read; that null becomes
 * Error(RemoteDataNotFoundException).
 */
class SmartLoanInfoRemoteDataSource private constructor() : SmartLoanInfoDataSource {
    override suspend fun getSmartLoanInfo(): Result<SmartLoan> {
        return withContext(Dispatchers.Default) {
            SmartLoanApi().getSmartLoanInfo()?.let {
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
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.SMART_LOAN)
    }

    companion object {

        private var instance: SmartLoanInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): SmartLoanInfoRemoteDataSource {
            return instance ?: run { SmartLoanInfoRemoteDataSource().also { instance = it } }
        }
    }
}
