/*
 * Declares a suspend request for an SMS one-time code that takes a required RequestParameter and
 * returns Result<GetSMSOneTimeCode>, plus cancel and refresh.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.GetSMSOneTimeCode
import jp.bravovel.wallet.model.RequestParameter

interface GetSMSOneTimeCodeInfoDataSource {
    suspend fun getSMSOneTimeCodeInfo(requestParameter: RequestParameter): Result<GetSMSOneTimeCode>
    suspend fun cancel()
    suspend fun refresh()
}
