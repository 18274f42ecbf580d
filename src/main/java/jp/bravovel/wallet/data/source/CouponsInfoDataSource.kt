/*
 * Declares a suspend fetch of Coupons from the qr remote model, wrapped in Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.qr.remote.model.Coupons

interface CouponsInfoDataSource {
    suspend fun getCouponsInfo(): Result<Coupons>
    suspend fun cancel()
}
