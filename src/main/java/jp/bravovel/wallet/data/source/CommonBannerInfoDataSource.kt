/*
 * Declares a suspend fetch of CommonBannerEntity rows in a Result; refreshCache defaults to true.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.CommonBannerEntity

interface CommonBannerInfoDataSource {
    suspend fun getCommonBannerInfo(refreshCache: Boolean = true): Result<List<CommonBannerEntity>>
}
