/*
 * Declares a suspend fetch of one GimeEntity in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.GimeEntity

interface GimeInfoDataSource {
    suspend fun getGimeInfo(): Result<GimeEntity>
    suspend fun cancel()
}
