/*
 * Suspending data source contract that checks an SMS one-time code from a RequestParameter,
 * returning Result<CheckSMSOneTimeCode>, with cancel and refresh operations.
 */
package jp.bravovel.wallet.top.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.top.remote.api.model.CheckSMSOneTimeCode

interface CheckSMSOneTimeCodeInfoDataSource {

    suspend fun cancel()

    suspend fun refresh()

    suspend fun checkSMSOneTimeCodeInfo(requestParameter: RequestParameter): Result<CheckSMSOneTimeCode>
}
