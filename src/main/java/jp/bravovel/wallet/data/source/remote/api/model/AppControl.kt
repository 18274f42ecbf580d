/*
 * Holds a single text value read from app-control response data.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class AppControl(
    val text: String
)
