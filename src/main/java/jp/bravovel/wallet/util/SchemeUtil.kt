/*
 * Helpers for app-scheme and deep-link URLs. getBrowseUrl pulls an embedded http(s) URL out of a
 * scheme URL, and the is* checks test prefixes and query parameters. The pending URL is stored in
 * preferences under "pushUrl" or "scheme". getUrl prefers the push URL, and getSchemePref,
 * splitUrl and resetSchemePref all build on that stored value.
 */
package jp.bravovel.wallet.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.bravovel.wallet.R
import jp.bravovel.wallet.enums.SchemeType

object SchemeUtil {
    /**
     * 対象URLがWebURLを持っていたら、そのURLを返却する。
     * 持っていなければ、そのまま空文字を返却する
     *
     * @param url 対象URL
     * @return Web URL
     */
    @JvmStatic
    fun getBrowseUrl(url: String): String =
        if (isWebUrl(url)) {
            url
        } else {
            val matchStartIndex = url.indexOf("http", startIndex = 0)

            if (matchStartIndex > 0) {
                // The text after the match may not be a real web URL, for example "httpx". For
                // that reason isTargetSchemeHttpUrl checks the result with isWebUrl again.
                url.substring(startIndex = matchStartIndex)
            } else {
                ""
            }
        }

    @JvmStatic
    fun isAppSchemeHttpUrl(url: String, context: Context): Boolean =
        isTargetSchemeHttpUrl(url, context.getString(R.string.scheme_wallet))

    private fun isTargetSchemeHttpUrl(url: String, schemeUrl: String): Boolean =
        url.startsWith(schemeUrl) && isWebUrl(getBrowseUrl(url))

    @JvmStatic
    fun isWebUrl(url: String): Boolean {
        return url.startsWith(prefix = "https://") || url.startsWith(prefix = "http://")
    }

    fun getSchemePref(context: Context?): SchemeType {
        return if (context != null) {
            SchemeType.getLoginScheme(getUrl(context))
        } else {
            SchemeType.NOT_SCHEME
        }
    }

    fun resetSchemePref(context: Context?) {
        if (context != null) {
            // The push keys are set to "" while "scheme" is set to null. getPushUrl and
            // getSchemeUrl turn both into "", so getUrl returns "".
            PrefUtil.putSpValStr(context, "pushUrl", "")
            PrefUtil.putSpValStr(context, "pushTitle", "")
            PrefUtil.putSpValStr(context, "scheme", null)
        }
    }

    fun getUrl(context: Context?): String {
        return if (context != null) {
            val pushUrl = getPushUrl(context)
            // The push URL wins. The scheme URL is used only when no push URL is stored, or when
            // the stored one is empty.
            if (pushUrl.isEmpty()) getSchemeUrl(context) else pushUrl
        } else {
            ""
        }
    }

    private fun getPushUrl(context: Context): String {
        return PrefUtil.getSpValStr(context, "pushUrl") ?: ""
    }

    private fun getSchemeUrl(context: Context): String {
        return PrefUtil.getSpValStr(context, "scheme") ?: ""
    }

    fun isCampaignScheme(url: String): Boolean {
        return url.startsWith(SchemeType.CAMPAIGN.schemeUrl)
    }

    fun splitUrl(context: Context?, delimiters: String): List<String> {
        return if (context != null) {
            // With no stored URL this returns [""], a list with one empty string, not an empty
            // list. A null context gives an empty list.
            return getUrl(context).split(delimiters).toMutableList()
        } else {
            ArrayList()
        }
    }

    fun isSchemeContainsPFMUrl(scheme: String): Boolean {
        return isTargetSchemeHttpUrl(scheme, SchemeType.PFM.schemeUrl)
    }

    fun isMynaPointScheme(url: String): Boolean {
        val QUERY_KEY = "myna_point"
        // Only the exact value "1" counts; a missing or different value gives false.
        if (Uri.parse(url).getQueryParameter(QUERY_KEY) == "1") {
            return true
        }
        return false
    }

    fun isPointHistoryScheme(url: String): Boolean {
        // Both must hold: the URL is a POINT_MEISAI scheme and its "history" parameter is exactly
        // "2".
        if (SchemeType.getScheme(url) == SchemeType.POINT_MEISAI) {
            val QUERY_KEY = "history"
            if (Uri.parse(url).getQueryParameter(QUERY_KEY) == "2") {
                return true
            }
        }
        return false
    }

    fun isInAppStartScheme(intent: Intent?): Boolean {
        // A null intent or a missing extra both give false.
        return intent?.getBooleanExtra("IN_APP_START_SCHEME", false) ?: false
    }

    fun isLaunchMiniAppScheme(url: String): Boolean =
        url.startsWith(prefix = SchemeType.MINI_APP.schemeUrl)
}
