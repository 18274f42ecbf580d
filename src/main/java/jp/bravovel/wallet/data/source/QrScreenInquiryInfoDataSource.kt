/*
 * Declares a suspend fetch of QrScreenInquiryInfo from the qr response models for a required
 * RequestParameter, wrapped in Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo

interface QrScreenInquiryInfoDataSource {
    suspend fun getQrScreenInquiryInfo(requestParameter: RequestParameter): Result<QrScreenInquiryInfo>
    suspend fun cancel()
}
