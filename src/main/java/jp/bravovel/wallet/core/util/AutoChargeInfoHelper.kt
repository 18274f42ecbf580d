/*
 * Stores, reads and clears auto-charge settings through an AutoChargeInfoCache built from the
 * default SharedPreferences and a Moshi instance. Storing new settings also reports them to Google
 * Analytics as a custom dimension.
 */
package jp.bravovel.wallet.core.util

import android.app.Application
import android.preference.PreferenceManager

import com.squareup.moshi.Moshi

import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry
import jp.bravovel.wallet.model.AutoChargeInfoCache
import jp.bravovel.wallet.util.GoogleAnalyticsHelper

object AutoChargeInfoHelper {

    fun getAutoChargeInfo(applicationContext: Application) = getAutoChargeInfoCache(applicationContext).autoChargeInfo

    fun updateAutoChargeInfo(
        applicationContext: Application,
        autoChargeInfo: AutoChargeUseInquiry.AutoChargeInfo
    ) {
        getAutoChargeInfoCache(applicationContext).autoChargeInfo = autoChargeInfo
        // Sent after saving and only on update; removeAutoChargeInfo clears the stored value
        // without sending a new dimension.
        sendCustomDimension(autoChargeInfo)
    }

    fun removeAutoChargeInfo(applicationContext: Application) {
        getAutoChargeInfoCache(applicationContext).autoChargeInfo = null
    }

    private fun getAutoChargeInfoCache(applicationContext: Application): AutoChargeInfoCache {
        // A new Moshi and cache are built on every call; nothing is kept in this object.
        val moshi = Moshi.Builder().build()
        val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        return AutoChargeInfoCache(sp, moshi)
    }

    private fun sendCustomDimension(autoChargeInfo: AutoChargeUseInquiry.AutoChargeInfo) {
        GoogleAnalyticsHelper.sendAutoChargeSettingsCustomDimension(autoChargeInfo.getCustomDimensionValue())
    }
}
