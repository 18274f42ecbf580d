/*
 * Declares a suspend fetch of PontaPointHistoryInquiry for a required RequestParameter, wrapped in
 * Result, with cancel and refresh as separate suspend operations.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.model.RequestParameter

interface PontaPointHistoryInquiryInfoDataSource {
    suspend fun getPontaPointHistoryInquiryInfo(requestParameter: RequestParameter): Result<PontaPointHistoryInquiry>
    suspend fun cancel()
    suspend fun refresh()
}
