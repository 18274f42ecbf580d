/*
 * Builds the query map for an ad recommendation request from the caller's acst value, request
 * count and test-mode flag plus fixed app and SDK values.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class AdGenerationRecommendRequest(
    val acst: String,
    val requestCount: Int = 8,
    val testMode: String = "0"
) : RequestParameter() {

    /**
     * requestCount feeds both posall and wo-sch-count, so the default 8 gives "8SSPLOC" and "8".
     */
    fun toMap(): Map<String, String> {
        return mapOf(
            "posall" to "${requestCount}SSPLOC",
            "id" to "106925",
            "appname" to "au PAY",
            "appbundle" to "jp.bravovel.wallet",
            "appver" to "9.4.4",
            "wo-sch-count" to "$requestCount",
            "sdktype" to "2",
            "testmode" to testMode,
            "t" to "json3",
            "xuid" to "acst:${acst}"
        )
    }
}
