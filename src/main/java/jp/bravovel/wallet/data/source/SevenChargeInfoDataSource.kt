/*
 * Declares suspending access to seven-charge data fetched with request parameters, plus refresh
 * and cancel operations.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.SevenCharge
import jp.bravovel.wallet.model.RequestParameter

interface SevenChargeInfoDataSource {
    suspend fun getSevenChargeInfo(requestParameter: RequestParameter): Result<SevenCharge>
    suspend fun refreshSevenChargeInfo()
    suspend fun cancel()
}
