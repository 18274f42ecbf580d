/*
 * Groups the text ads listed under usage history in app-control data.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class AppControlUsageHistory(
    val textAd: List<AppControlTextAd>
)
