/*
 * Forwards the auto-charge use inquiry and its cancellation to the data source it wraps. It
 * returns the source's success as is and rewraps its error with the same exception, and it keeps
 * one shared instance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.AutoChargeUseInquiryInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.AutoChargeUseInquiryRemoteDataSource
import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry

class AutoChargeUseInquiryInfoRepository(
    private val autoChargeInquiryRemoteDataSource: AutoChargeUseInquiryInfoDataSource)
    : AutoChargeUseInquiryInfoDataSource {

    override suspend fun getAutoChargeUseInquiryInfo(): Result<AutoChargeUseInquiry> {
        return when (val result = autoChargeInquiryRemoteDataSource.getAutoChargeUseInquiryInfo()){
            is Result.Success -> {
                result
            }
            is Result.Error -> {
                Result.Error(result.exception)
            }
        }
    }

    override suspend fun cancel() {
        autoChargeInquiryRemoteDataSource.cancel()
    }

    companion object {
        private var instance: AutoChargeUseInquiryInfoRepository? = null

        @JvmStatic
        fun getInstance(autoChargeUseInquiryRemoteDataSource: AutoChargeUseInquiryRemoteDataSource): AutoChargeUseInquiryInfoRepository {
            // The first call's source is kept; later arguments are ignored until clearInstance
            // sets the instance back to null.
            if (instance == null) {
                instance =
                    AutoChargeUseInquiryInfoRepository(autoChargeUseInquiryRemoteDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
