/*
 * Reads a query parameter or fragment from a URL string and builds a query string from a map.
 */
package jp.bravovel.wallet.remittance.util

import android.net.Uri

object HtmlUtil {
    fun getParam(url: String?, paramName: String): String? {
        return url?.let { Uri.parse(it).getQueryParameter(paramName) }
    }

    fun makeParam(params: Map<String, String>): String {
        var paramStr = ""
        var i = 0
        for ((key, value) in params) {
            if (i == 0) {
                // The first pair opens with "?" and later pairs with "&". Values are inserted as
                // given, and an empty map yields "".
                paramStr = "?$key=$value"
            } else {
                paramStr += "&$key=$value"
            }
            i++
        }

        return paramStr
    }

    fun getUrlFragment(url: String?): String? {
        val uri = url?.let { Uri.parse(it) }
        // This gives null for a null url, "#" plus the fragment when one exists, and otherwise "".
        return uri?.let { u -> u.fragment?.let { "#$it" } ?: "" }
    }
}
