/*
 * Sign-up campaign result; all fields but resultCd may be null.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class SignUpCampaignInfo(
    val resultCd: String,
    val auPayRegistDate: String?,
    val pontaRegistDate: String?,
    val campaignStatusCd: String?,
    val campaignStatus: String?,
)
