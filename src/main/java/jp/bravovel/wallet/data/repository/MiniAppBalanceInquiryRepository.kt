/*
 * Passes balance inquiry requests to a single remote data source and forwards cancel to it. Each
 * Success or Error result is rewrapped in a new Result object, with the data or exception left
 * unchanged. A companion object keeps one shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.MiniAppBalanceInquiryDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.MiniAppBalanceInquiry

class MiniAppBalanceInquiryRepository(
    private val miniAppBalanceInquiryRemoteDataSource: MiniAppBalanceInquiryDataSource
) : MiniAppBalanceInquiryDataSource {

    override suspend fun getMiniAppBalanceInquiry() =
        when (val miniAppBalanceInquiryResult = miniAppBalanceInquiryRemoteDataSource.getMiniAppBalanceInquiry()) {
            is Result.Success -> Result.Success(miniAppBalanceInquiryResult.data)
            is Result.Error -> Result.Error(miniAppBalanceInquiryResult.exception)
        }

    override suspend fun cancel() {
        miniAppBalanceInquiryRemoteDataSource.cancel()
    }

    companion object {
        private var INSTANCE: MiniAppBalanceInquiryRepository? = null

        /**
         * Once an instance exists, the argument is ignored; clearInstance lets the next call build
         * a new one with a different source.
         */
        @JvmStatic
        fun getInstance(miniAppBalanceInquiryRemoteDataSource: MiniAppBalanceInquiryDataSource) =
            INSTANCE ?: MiniAppBalanceInquiryRepository(miniAppBalanceInquiryRemoteDataSource)
                .apply { INSTANCE = this }

        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }
}
