/*
 * Declares parameterless suspending fetch, refresh and cancel operations for two-step
 * authentication setting data.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthSet

interface TwoStepAuthSetInfoDataSource {
    suspend fun getTwoStepAuthSetInfo(): Result<TwoStepAuthSet>
    suspend fun refresh()
    suspend fun cancel()
}
