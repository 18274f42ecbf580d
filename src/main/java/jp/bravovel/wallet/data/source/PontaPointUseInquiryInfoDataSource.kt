/*
 * Declares a suspend fetch of PontaPointUseInquiry for a required RequestParameter, plus cancel,
 * refresh and two cache refresh operations, one with no argument and one taking a
 * PontaPointUseInquiry.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.PontaPointUseInquiry
import jp.bravovel.wallet.model.RequestParameter

interface PontaPointUseInquiryInfoDataSource {
    suspend fun getPontaPointUseInquiryInfo(requestParameter: RequestParameter): Result<PontaPointUseInquiry>
    suspend fun refreshCache()
    suspend fun refreshCachePointInfo(pontaPointUseInquiry: PontaPointUseInquiry)
    suspend fun cancel()
    suspend fun refresh()
}
