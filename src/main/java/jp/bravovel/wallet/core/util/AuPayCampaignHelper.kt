/*
 * Reads and writes the AuPAY campaign id through an AuPayCampaignIdCache built on the default
 * SharedPreferences. Each call wraps the preferences in a new cache object, so this helper holds
 * no state of its own.
 */
package jp.bravovel.wallet.core.util

import android.app.Application
import android.preference.PreferenceManager

import jp.bravovel.wallet.model.AuPayCampaignIdCache

object AuPayCampaignHelper {

    fun updateCampaignId(applicationContext: Application, campaignId: String) {
        getAuPayCampaignId(applicationContext)
            .auPayCampaignId = campaignId
    }

    fun getCampaignId(applicationContext: Application): String {
        return getAuPayCampaignId(applicationContext).auPayCampaignId
    }

    private fun getAuPayCampaignId(applicationContext: Application): AuPayCampaignIdCache {
        val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        return AuPayCampaignIdCache(sp)
    }
}
