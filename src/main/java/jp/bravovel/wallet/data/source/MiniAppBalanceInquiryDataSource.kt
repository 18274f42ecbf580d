/*
 * Declares a parameterless suspend fetch of MiniAppBalanceInquiry wrapped in Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.MiniAppBalanceInquiry

interface MiniAppBalanceInquiryDataSource {
    suspend fun getMiniAppBalanceInquiry(): Result<MiniAppBalanceInquiry>
    suspend fun cancel()
}
