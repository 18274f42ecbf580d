/*
 * Declares a suspend fetch of IdSyncInfo in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.IdSyncInfo

interface IdSyncInfoDataSource {
    suspend fun getIdSyncInfo(): Result<IdSyncInfo>
    suspend fun cancel()
}
