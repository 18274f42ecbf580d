/*
 * Holds one text ad: its id, display text and outgoing URL.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class AppControlTextAd(
    val id: String,
    val text: String,
    val outUrl: String
)
