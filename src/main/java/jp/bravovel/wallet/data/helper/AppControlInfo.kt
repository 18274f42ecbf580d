/*
 * Stores the usage-history list of text ads as JSON in SharedPreferences through a nullable
 * property.
 */
package jp.bravovel.wallet.data.helper

import android.content.SharedPreferences

import com.squareup.moshi.Moshi

import jp.bravovel.wallet.data.source.remote.api.model.AppControlTextAd

class AppControlInfo(sharedPreferences: SharedPreferences, moshi: Moshi) {

    /**
     * The delegate gets a null key, so the property name "usageHistoryInfo" becomes the
     * preferences key.
     */
    var usageHistoryInfo: UsageHistoryInfo? by NullableJsonDelegate(sharedPreferences, null, moshi)

    data class UsageHistoryInfo(val textAd: List<AppControlTextAd>)
}
