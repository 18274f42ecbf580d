/*
 * Declares a parameterless suspend fetch of MynaPointGetToken in a Result, plus cancel and
 * refresh.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.MynaPointGetToken

interface MynaPointGetTokenInfoDataSource {
    suspend fun getMynaPointGetTokenInfo(): Result<MynaPointGetToken>
    suspend fun cancel()
    suspend fun refresh()
}
