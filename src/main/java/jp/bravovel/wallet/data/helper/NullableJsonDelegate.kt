/*
 * Implements a property delegate that maps a nullable UsageHistoryInfo to a JSON string in
 * SharedPreferences, using the given key or else the property name.
 */
package jp.bravovel.wallet.data.helper

import android.content.SharedPreferences

import com.squareup.moshi.Moshi

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class NullableJsonDelegate(
    private val preferences: SharedPreferences,
    private val key: String?,
    private val moshi: Moshi
) : ReadWriteProperty<Any, AppControlInfo.UsageHistoryInfo?> {
    override fun getValue(
        thisRef: Any,
        property: KProperty<*>
    ): AppControlInfo.UsageHistoryInfo? {
        // A missing entry returns null, but stored text that is not valid JSON makes Moshi throw.
        return preferences.getString(key ?: property.name, null)?.let { appControlInfo ->
            moshi.adapter(AppControlInfo.UsageHistoryInfo::class.java).fromJson(
                appControlInfo
            )
        }
    }

    override fun setValue(
        thisRef: Any,
        property: KProperty<*>,
        value: AppControlInfo.UsageHistoryInfo?
    ) {
        with(preferences.edit()) {
            // A null value stores a null string, which SharedPreferences treats as removing the
            // key.
            putString(
                key ?: property.name,
                value?.let { appControlInfo ->
                    moshi.adapter(AppControlInfo.UsageHistoryInfo::class.java).toJson(
                        appControlInfo
                    )
                }
            )
            // apply writes asynchronously, so a read right afterwards still sees the new in-memory
            // value.
            apply()
        }
    }
}
