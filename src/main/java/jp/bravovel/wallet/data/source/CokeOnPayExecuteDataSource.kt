/*
 * Declares a suspend fetch of CokeOnPayExecute in a Result that, unlike the check source, requires
 * a RequestParameter, plus cancel and refresh.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayExecute
import jp.bravovel.wallet.model.RequestParameter

interface CokeOnPayExecuteDataSource {
    suspend fun getCokeOnPayExecuteInfo(requestParameter: RequestParameter): Result<CokeOnPayExecute>
    suspend fun cancel()
    suspend fun refresh()
}
