/*
 * Declares a suspend fetch of PointInfoEntity in a Result; refreshCache defaults to true.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.PointInfoEntity

interface PointInfoDataSource {
    suspend fun getPointInfo(refreshCache: Boolean = true): Result<PointInfoEntity>
}
