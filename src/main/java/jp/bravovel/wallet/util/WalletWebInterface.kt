/*
 * Exposes two methods to JavaScript in a WebView. logEvent forwards events to Firebase Analytics,
 * and setShowStoreState turns a string flag into a Boolean for the ShopCallback given at
 * construction.
 */
package jp.bravovel.wallet.util

import android.content.Context
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONException
import org.json.JSONObject

class WalletWebInterface(
    val context: Context,
    val callback: ShopCallback
) {

    companion object {
        const val TAG = "AnalyticsWebInterface"
        const val UgEventName = "ug_webview"
    }

    private val analytics = FirebaseAnalytics.getInstance(context)

    @JavascriptInterface
    fun logEvent(name: String, jsonParams: String) {
        // Only events named ug_webview are logged; any other name is dropped without a log line.
        if (name == UgEventName) {
            val bundle: Bundle = bundleFromJson(jsonParams)
            analytics.logEvent(name, bundle)
        }
    }

    private fun bundleFromJson(jsonObjectString: String): Bundle {
        if (jsonObjectString.isEmpty()) {
            return Bundle()
        }

        val bundle = Bundle()
        try {
            val jsonObject = JSONObject(jsonObjectString)
            val it = jsonObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                val value = jsonObject.get(key)
                // Values keep their JSON type. For {"a":"x","b":3,"c":1.5,"d":true}, a is stored
                // as a String, b as an Int and c as a Double, while d is logged and skipped.
                when (value) {
                    is String -> {
                        bundle.putString(key, value)
                    }
                    is Int -> {
                        bundle.putInt(key, value)
                    }
                    is Double -> {
                        bundle.putDouble(key, value)
                    }
                    else -> {
                        LogUtil.e(TAG, "Value for key $key not one of [String, Integer, Double]")
                    }
                }
            }
        } catch (exception: JSONException) {
            // The JSONObject constructor throws before any key is added, so after this log the
            // method returns the still-empty bundle.
            LogUtil.e(TAG, "Failed to parse JSON, returning empty Bundle.", exception)
            Bundle()
        }
        return bundle
    }

    interface ShopCallback {
        fun getShowStoreState(isShow: Boolean)
    }

    @JavascriptInterface
    fun setShowStoreState(jsValue: String?) {
        // toBoolean is true only for "true" in any letter case. So "TRUE" gives true, "yes" gives
        // false, and a null value falls back to false.
        callback.getShowStoreState(runCatching { jsValue?.toBoolean() }.getOrNull() ?: false)
    }
}
