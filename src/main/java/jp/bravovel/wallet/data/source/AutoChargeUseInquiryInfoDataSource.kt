/*
 * Declares a parameterless suspend fetch of AutoChargeUseInquiry wrapped in Result, with a suspend
 * cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry

interface AutoChargeUseInquiryInfoDataSource {
   suspend fun getAutoChargeUseInquiryInfo(): Result<AutoChargeUseInquiry>
   suspend fun cancel()
}
