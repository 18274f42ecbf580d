/*
 * Declares a suspend top-screen fetch of WalletInfo whose nullable RequestParameter defaults to
 * null, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo

interface MiniAppTopScreenInquiryDataSource {
    suspend fun getTopScreenInquiry(requestParameter: RequestParameter? = null): Result<WalletInfo>
    suspend fun cancel()
}
