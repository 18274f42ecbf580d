/*
 * Parses a control JSON payload whose text field holds a nested JSON object, pulls the
 * "usageHistory" entry out of it, and saves the result into AppControlInfo in the default
 * SharedPreferences. getUsageHistory reads back whatever the last update saved. Every update
 * overwrites the saved value, even when parsing yields nothing.
 */
package jp.bravovel.wallet.data.helper

import android.app.Application
import android.preference.PreferenceManager

import com.squareup.moshi.Moshi

import jp.bravovel.wallet.data.source.remote.api.model.AppControl
import jp.bravovel.wallet.data.source.remote.api.model.AppControlUsageHistory

import org.json.JSONException
import org.json.JSONObject

object AppControlInfoHelper {

    fun getUsageHistory(applicationContext: Application): AppControlInfo.UsageHistoryInfo? {
        return getAppControlInfo(applicationContext).usageHistoryInfo
    }

    fun updateAppControlInfo(applicationContext: Application, json: String) {
        val moshi = Moshi.Builder().build()
        // Moshi throws on malformed JSON, and a null result fails the cast; nothing here catches
        // either.
        val appControlOption = moshi.adapter(AppControl::class.java).fromJson(json) as AppControl
        var textJsonObject: JSONObject? = null
        try {
            // The text is itself a JSON string. If it does not parse, textJsonObject stays null,
            // and the step below then clears the stored history.
            textJsonObject = JSONObject(appControlOption.text)
        } catch (e: JSONException) {
            // no op
        }
        updateUsageHistory(applicationContext, moshi, textJsonObject)
    }

    private fun updateUsageHistory(
        applicationContext: Application,
        moshi: Moshi,
        textJsonObject: JSONObject?
    ) {
        val answerAdapter = moshi
            .adapter(AppControlUsageHistory::class.java)
            .lenient()

        val appControlInfo = getAppControlInfo(applicationContext)

        // This stays null when the text object is absent, the "usageHistory" key is missing, the
        // lenient parse throws, or it returns null.
        var usageHistoryInfo: AppControlInfo.UsageHistoryInfo? = null
        textJsonObject?.let {
            try {
                val textObject = answerAdapter.fromJson(
                    it.getString("usageHistory")
                )
                textObject?.let { history ->
                    usageHistoryInfo = AppControlInfo.UsageHistoryInfo(textAd = history.textAd)
                }
            } catch (e: Exception) {
                // no op
            }
        }
        // Null is written here too, so a failed parse removes the earlier history instead of
        // keeping it.
        appControlInfo.usageHistoryInfo = usageHistoryInfo
    }

    /**
     * Each call builds a new AppControlInfo, but all of them share state through the default
     * SharedPreferences.
     */
    private fun getAppControlInfo(applicationContext: Application): AppControlInfo {
        val moshi = Moshi.Builder().build()
        return AppControlInfo(
            PreferenceManager.getDefaultSharedPreferences(
                applicationContext
            ),
            moshi
        )
    }
}
