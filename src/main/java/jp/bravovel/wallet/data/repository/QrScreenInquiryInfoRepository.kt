/*
 * Fetches QR screen inquiry info from the wrapped data source on every call, with no cache, so
 * each request goes through to it. Success data and Error exceptions are copied into new Result
 * objects of the same kind. cancel forwards to the same source, and getInstance keeps one shared
 * instance until clearInstance resets it.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.QrScreenInquiryInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.Result.Error
import jp.bravovel.wallet.data.source.Result.Success
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo

/**
 * QrScreenInquiryInfoRepository
 */
class QrScreenInquiryInfoRepository(
    private val qrScreenInquiryInfoRemoteDataSource: QrScreenInquiryInfoDataSource
) : QrScreenInquiryInfoDataSource {

    companion object {
        private var INSTANCE: QrScreenInquiryInfoRepository? = null

        /**
         * Clear API.
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }

        /**
         * Returns the single instance of this class.
         */
        @JvmStatic
        fun getInstance(qrScreenInquiryInfoRemoteDataSource: QrScreenInquiryInfoDataSource): QrScreenInquiryInfoRepository {
            // An existing instance is returned even if a different data source is passed.
            return INSTANCE ?: QrScreenInquiryInfoRepository(qrScreenInquiryInfoRemoteDataSource).apply { INSTANCE = this }
        }
    }

    override suspend fun getQrScreenInquiryInfo(requestParameter: RequestParameter): Result<QrScreenInquiryInfo> {
        // The when covers both Result cases, so every path returns.
        when (val response = qrScreenInquiryInfoRemoteDataSource.getQrScreenInquiryInfo(requestParameter)) {
            is Success -> {
                return Success(response.data)
            }
            is Error -> return Error(response.exception)
        }
    }

    override suspend fun cancel() {
        qrScreenInquiryInfoRemoteDataSource.cancel()
    }
}
