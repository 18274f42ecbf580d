/*
 * Maps a single response-limit case to its numeric status value.
 */
package jp.bravovel.wallet.data.source.remote.api.model

enum class ResponseLimitType(val status: Int) {
    RESPONSE_LIMIT(70)
}
