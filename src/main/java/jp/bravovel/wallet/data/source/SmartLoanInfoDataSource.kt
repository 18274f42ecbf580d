/*
 * Declares suspending fetch, refresh and cancel operations for smart-loan data, taking no
 * parameters.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.SmartLoan

interface SmartLoanInfoDataSource {
    suspend fun getSmartLoanInfo(): Result<SmartLoan>
    suspend fun refresh()
    suspend fun cancel()
}
