/*
 * Exposes two nullable token strings as properties stored in the given SharedPreferences through
 * delegates.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences

import jp.bravovel.wallet.core.extension.nullableString

class OPOInfoCache(sharedPreferences: SharedPreferences) {

    var pushOPOAccessToken: String? by sharedPreferences.nullableString()

    var pushOPOHashToken: String? by sharedPreferences.nullableString()
}
