/*
 * Declares the suspend operations for refreshing, reading, marking opened and cancelling stored
 * footer badge information.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.db.entity.FooterBadgeEntity

interface FooterBadgeInfoDataSource {
    suspend fun refreshFooterBadgeInfo(footerBadges : List<FooterBadgeEntity>?)
    suspend fun getFooterBadgeInfo(): Result<List<FooterBadgeEntity>>
    suspend fun updateFooterBadgeInfoOpenedFlg(badgeId : Int)
    suspend fun cancel()
}
