/*
 * Declares suspending access to two-step authentication application data fetched with request
 * parameters, plus refresh and cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthApply
import jp.bravovel.wallet.model.RequestParameter

interface TwoStepAuthApplyInfoDataSource {
    suspend fun getTwoStepAuthApplyInfo(requestParameter: RequestParameter): Result<TwoStepAuthApply>
    suspend fun refresh()
    suspend fun cancel()
}
