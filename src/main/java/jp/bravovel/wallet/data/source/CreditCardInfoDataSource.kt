/*
 * Declares a suspend fetch of WalletInfo for a required RequestParameter, wrapped in Result, plus
 * cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo

interface CreditCardInfoDataSource {
    suspend fun getCreditCardInfo(requestParameter: RequestParameter): Result<WalletInfo>
    suspend fun cancel()
}
