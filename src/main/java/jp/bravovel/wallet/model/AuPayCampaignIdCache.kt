/*
 * Exposes a campaign id string that is read from and written to shared preferences through the
 * string() delegate.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences
import jp.bravovel.wallet.core.extension.string

class AuPayCampaignIdCache(sharedPreferences: SharedPreferences) {
    var auPayCampaignId: String by sharedPreferences.string()
}
