/*
 * Moshi maps the JSON key "black_url" to blackUrl.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Json

data class BlackList(
    @field:Json(name = "black_url") val blackUrl: String,
)
