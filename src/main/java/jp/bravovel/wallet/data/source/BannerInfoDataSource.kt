/*
 * Contract for fetching one banner entry wrapped in a Result and cancelling that fetch.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.db.entity.BannerEntity

interface BannerInfoDataSource {

    /**
     * バナー画像情報取得
     */
    suspend fun getBannerInfo(): Result<BannerEntity>

    /**
     * 取得処理のキャンセル
     */
    suspend fun cancel()
}
