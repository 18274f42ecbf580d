/*
 * Declares a suspend fetch of WalletInfo whose RequestParameter defaults to a newly constructed
 * instance, plus refreshJbankInfo and cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo

interface JbankInfoDataSource {
    suspend fun getJbankInfo(requestParameter: RequestParameter = RequestParameter()): Result<WalletInfo>
    suspend fun refreshJbankInfo()
    suspend fun cancel()
}
