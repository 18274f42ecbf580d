/*
 * Declares a suspend SMS one-time code check that needs a RequestParameter and yields
 * Result<CheckSMSOneTimeCode>, plus cancel and refresh.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.CheckSMSOneTimeCode
import jp.bravovel.wallet.model.RequestParameter

interface CheckSMSOneTimeCodeInfoDataSource {
    suspend fun checkSMSOneTimeCodeInfo(requestParameter: RequestParameter): Result<CheckSMSOneTimeCode>
    suspend fun cancel()
    suspend fun refresh()
}
