/*
 * Declares suspending access to two-step mail-sending reservation data fetched with request
 * parameters, plus refresh and cancel operations.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.TwoStepSendMailReserve
import jp.bravovel.wallet.model.RequestParameter

interface TwoStepSendMailReserveInfoDataSource {
    suspend fun getTwoStepSendMailReserveInfo(requestParameter: RequestParameter): Result<TwoStepSendMailReserve>
    suspend fun refresh()
    suspend fun cancel()
}
