/*
 * Declares suspending access to text ads, whose list may be null, plus refresh, closed-date update
 * and cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.TextAdEntity

interface TextAdInfoDataSource {
    suspend fun getTextAdInfo(): Result<List<TextAdEntity>?>
    suspend fun refreshTextAds()
    suspend fun updateTextAdInfoClosedDate(textAd: TextAdEntity)
    suspend fun cancel()
}
