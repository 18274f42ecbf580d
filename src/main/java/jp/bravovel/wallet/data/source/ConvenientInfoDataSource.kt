/*
 * Declares a suspend fetch of a ConvenientEntity list in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.ConvenientEntity

interface ConvenientInfoDataSource {
    suspend fun getConvenientInfo(): Result<List<ConvenientEntity>>
    suspend fun cancel()
}
