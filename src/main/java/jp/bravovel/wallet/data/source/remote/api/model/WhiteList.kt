/*
 * Reads one allowed URL from JSON, where Moshi maps the white_url key to whiteUrl.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Json

data class WhiteList(
    @field:Json(name = "white_url")
    val whiteUrl: String,
)
