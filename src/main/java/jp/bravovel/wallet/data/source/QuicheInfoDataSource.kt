/*
 * Declares a suspend fetch of one QuicheEntity in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.QuicheEntity

interface QuicheInfoDataSource {
    suspend fun getQuicheInfo(): Result<QuicheEntity>
    suspend fun cancel()
}
