/*
 * Keeps the auto-charge verified flag in an AutoChargeVerifiedCache over the default
 * SharedPreferences. The getter returns the cache itself, and every call builds a new one.
 */
package jp.bravovel.wallet.core.util

import android.app.Application
import android.preference.PreferenceManager

import jp.bravovel.wallet.model.AutoChargeVerifiedCache

object AutoChargeUseHelper {

    fun updateAutoChargeUseInfo(applicationContext: Application, verified: Boolean) {
        getAutoChargeUseInfo(applicationContext)
            .autoChargeVerified = verified
    }

    fun getAutoChargeUseInfo(applicationContext: Application): AutoChargeVerifiedCache {
        val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        return AutoChargeVerifiedCache(sp)
    }
}
