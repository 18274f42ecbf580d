/*
 * Holds the parameters of a point-use inquiry request, extending RequestParameter; boolean setters
 * turn flags into the string codes the fields hold.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class PontaPointUseInquiryRequest(
    val userStatusCode: String? = null,
    val usePayStatus: String? = "0",
    val getProductSearchFlg: String? = "1",
    var getBannerFlg: String? = "1",
    var getCampaignFlg: String? = "1",
    var refresh: String? = refreshInit,
    var mvnoType: String? = "",
    val acst: String? = null
) : RequestParameter() {

    /**
     * Leaves out the product search, banner, campaign and refresh flags.
     */
    override fun toString(): String {
        return "PontaPointUseInquiryRequest(userStatusCode, usePayStatus, mvnoType, acst)=" +
                "(${userStatusCode}, $usePayStatus, $mvnoType, $acst)"
    }

    /**
     * True stores NO_CACHE "1" and false stores USE_CACHE "0"; setCampaignFlg and setRefresh
     * follow the same rule.
     */
    fun setBannerFlg(flg: Boolean) {
        getBannerFlg = if (flg) NO_CACHE else USE_CACHE
    }

    fun setCampaignFlg(flg: Boolean) {
        getCampaignFlg = if (flg) NO_CACHE else USE_CACHE
    }

    fun setRefresh(flg: Boolean) {
        refresh = if (flg) NO_CACHE else USE_CACHE
    }

    companion object {
        const val NO_CACHE = "1"
        const val USE_CACHE = "0"
        /**
         * Makes refresh start as "0", unlike the banner and campaign flags, which start as "1".
         */
        val refreshInit: String
            get() = USE_CACHE
    }
}
