/*
 * Declares a suspend fetch of PontaVirtualScreenInquiry for a required RequestParameter, wrapped
 * in Result, with cancel and refresh as separate suspend operations.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.PontaVirtualScreenInquiry
import jp.bravovel.wallet.model.RequestParameter

interface PontaVirtualScreenInquiryDataSource {
    suspend fun getPontaVirtualScreenInquiry(requestParameter: RequestParameter): Result<PontaVirtualScreenInquiry>
    suspend fun cancel()
    suspend fun refresh()
}
