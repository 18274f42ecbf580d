/*
 * Declares a suspending fetch of possibly null point data, plus cancellation.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.WowPointEntity

interface WowPointInfoDataSource {
    suspend fun getWowPointInfo(): Result<WowPointEntity?>
    suspend fun cancel()
}
