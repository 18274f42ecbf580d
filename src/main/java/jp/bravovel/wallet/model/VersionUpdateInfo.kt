/*
 * Persists one optional VersionInfo (status code and message) as JSON under the key
 * versionUpdateInfo.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences

import com.squareup.moshi.Moshi

class VersionUpdateInfo(
    sharedPreferences: SharedPreferences,
    moshi: Moshi
) {
    var versionUpdateInfo: VersionInfo? by NullableJsonDelegate(sharedPreferences, moshi = moshi)

    data class VersionInfo(
        var updateStatusCode: Int,
        var updateMessage: String?
    )
}
