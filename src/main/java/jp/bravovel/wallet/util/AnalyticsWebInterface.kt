/*
 * Exposes a logEvent method to JavaScript running in a WebView and forwards matching calls to
 * Firebase Analytics. Only events named ug_webview are logged, and any other name is ignored
 * without logging. Parameters arrive as a JSON object string and are copied into a Bundle, keeping
 * only String, Int and Double values.
 */
package jp.bravovel.wallet.util

import android.content.Context
import android.os.Bundle
import android.webkit.JavascriptInterface

import com.google.firebase.analytics.FirebaseAnalytics

import org.json.JSONException
import org.json.JSONObject

class AnalyticsWebInterface(context: Context) {
    private val analytics = FirebaseAnalytics.getInstance(context)

    @JavascriptInterface
    fun logEvent(name: String, jsonParams: String) {
        if (name == UgEventName) {
            analytics.logEvent(name, bundleFromJson(jsonParams))
        }
    }

    /**
     * Booleans, Long numbers, nested objects and arrays reach the else branch and are skipped. For
     * example, {"a":"x","b":true} yields a Bundle holding only a.
     */
    private fun bundleFromJson(json: String): Bundle {
        if (json.isEmpty()) {
            return Bundle()
        }

        val bundle = Bundle()
        try {
            val jsonObj = JSONObject(json)
            jsonObj.keys().forEach { key ->
                when (val value = jsonObj[key]) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Double -> bundle.putDouble(key, value)
                    else -> LogUtil.e(
                        TAG,
                        "Value for key $key not one of [String, Integer, Double]"
                    )
                }
            }
        } catch (e: JSONException) {
            // The JSONObject constructor parses the whole string before any key is copied, so
            // malformed input returns an empty bundle.
            LogUtil.e(TAG, "Failed to parse JSON, returning empty Bundle.", e)
            Bundle()
        }
        return bundle
    }

    companion object {
        const val UgEventName = "ug_webview"
        const val TAG = "AnalyticsWebInterface"
    }
}
