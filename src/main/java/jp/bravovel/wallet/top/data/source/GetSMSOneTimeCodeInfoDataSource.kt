/*
 * Suspending data source contract that fetches SMS one-time code info for a RequestParameter as
 * Result<GetSMSOneTimeCode>, plus cancel and refresh.
 */
package jp.bravovel.wallet.top.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.top.remote.api.model.GetSMSOneTimeCode

interface GetSMSOneTimeCodeInfoDataSource {

    suspend fun cancel()

    suspend fun refresh()

    suspend fun getSMSOneTimeCodeInfo(requestParameter: RequestParameter): Result<GetSMSOneTimeCode>
}
