package jp.bravovel.wallet.enums

/**
 * Jichitai campaign category.
 */
enum class JichitaiCampaignCategory constructor(val category: String) {
    /**
     * balance campaign.
     */
    BALANCE("0"),

    /**
     * point campaign.
     */
    POINT("1"),

    /**
     * lottery campaign.
     */
    LOTTERY("2")
}
