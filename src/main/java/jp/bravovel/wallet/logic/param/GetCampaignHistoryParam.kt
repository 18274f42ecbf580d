/*
 * Wraps a single campaign ID string as a RequestParameter.
 */
package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

data class GetCampaignHistoryParam(
    /**
     * キャンペーンID
     */
    val campaignId: String
) : RequestParameter()
