/*
 * Exposes an auto-charge verified flag that is read from and written to shared preferences through
 * the boolean() delegate.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences
import jp.bravovel.wallet.core.extension.boolean

class AutoChargeVerifiedCache(sharedPreferences: SharedPreferences) {
    var autoChargeVerified: Boolean by sharedPreferences.boolean()
}
