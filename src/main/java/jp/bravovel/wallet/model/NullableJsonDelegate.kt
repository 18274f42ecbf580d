/*
 * Property delegate that stores a nullable VersionInfo as a JSON string in SharedPreferences. It
 * builds a fresh Moshi adapter on every read and write.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences

import com.squareup.moshi.Moshi

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferencesにJSONとして保存するプロパティ委譲（キー未指定時はプロパティ名を使用）
 */
class NullableJsonDelegate(
    private val preferences: SharedPreferences, private val key: String? = null, private val moshi: Moshi
) : ReadWriteProperty<Any, VersionUpdateInfo.VersionInfo?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): VersionUpdateInfo.VersionInfo? {
        val key = key ?: property.name
        val jsonString = preferences.getString(key, null)
        // A missing entry returns null without calling Moshi. Malformed JSON makes fromJson throw.
        jsonString?.let {
            return moshi.adapter(VersionUpdateInfo.VersionInfo::class.java).fromJson(it)
        } ?: return null
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: VersionUpdateInfo.VersionInfo?) {
        val json = value?.let {
            moshi.adapter(VersionUpdateInfo.VersionInfo::class.java).toJson(it)
        }
        // Putting a null string removes the key in SharedPreferences. apply writes asynchronously.
        preferences.edit()
            .putString(key ?: property.name, json)
            .apply()
    }
}
