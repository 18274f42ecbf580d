/*
 * Suspending contract returning SmartLoan info as a non-null Result payload, with cancel and
 * refresh operations.
 */
package jp.bravovel.wallet.top.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.top.remote.api.model.SmartLoan

interface SmartLoanInfoDataSource {

    suspend fun cancel()

    suspend fun refresh()

    suspend fun getSmartLoanInfo(): Result<SmartLoan>
}
