/*
 * Holds one response's availability, returned count, page number, area address, zip code and issue
 * date, all as nullable strings left unparsed.
 */
package jp.bravovel.wallet.model.shufoo

data class DeliveryChirashiResponseInfo(
    /**
     * 取得可否.
     */
    val available: String?,
    /**
     * 取得一覧件数.
     */
    val returned: String?,
    /**
     * ページ番号.
     */
    val pageNumber: String?,
    /**
     * エリア住所.
     */
    val address: String?,
    /**
     * エリア郵便番号.
     */
    val zipcode: String?,
    /**
     * 発行日.
     */
    val date: String?
)
