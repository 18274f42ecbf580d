/*
 * Declares a parameterless suspend fetch of CokeOnPayCheck in a Result, plus cancel and refresh.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.CokeOnPayCheck

interface CokeOnPayCheckDataSource {
    suspend fun getCokeOnPayCheckInfo(): Result<CokeOnPayCheck>
    suspend fun cancel()
    suspend fun refresh()
}
