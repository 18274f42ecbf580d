/*
 * Execute result fields with a token validity check.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class CokeOnPayif(
    val httpResCd: Int,
    val resultCd: String,
    val requestTokenResultCd: String?,
    val responseSchemeURL: String?
) {
    /**
     * Null or any code other than "10" counts as invalid.
     */
    fun isRequestTokenInvalid() = requestTokenResultCd != "10"
}
