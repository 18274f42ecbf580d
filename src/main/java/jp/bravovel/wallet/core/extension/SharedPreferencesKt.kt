package jp.bravovel.wallet.core.extension

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/*
 * SharedPreferencesに保存するプロパティ委譲（キー未指定時はプロパティ名を使用）.
 * Null values remove the key, so a nullable property reads null until it is set again.
 */

fun SharedPreferences.boolean(default: Boolean = false, key: String? = null): ReadWriteProperty<Any, Boolean> =
    object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
            getBoolean(key ?: property.name, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            edit().putBoolean(key ?: property.name, value).apply()
        }
    }

fun SharedPreferences.nullableBoolean(key: String? = null): ReadWriteProperty<Any, Boolean?> =
    object : ReadWriteProperty<Any, Boolean?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean? {
            val name = key ?: property.name
            return if (contains(name)) getBoolean(name, false) else null
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) {
            val name = key ?: property.name
            if (value == null) edit().remove(name).apply() else edit().putBoolean(name, value).apply()
        }
    }

fun SharedPreferences.string(default: String = "", key: String? = null): ReadWriteProperty<Any, String> =
    object : ReadWriteProperty<Any, String> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String =
            getString(key ?: property.name, default) ?: default

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
            edit().putString(key ?: property.name, value).apply()
        }
    }

fun SharedPreferences.nullableString(key: String? = null): ReadWriteProperty<Any, String?> =
    object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String? =
            getString(key ?: property.name, null)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            edit().putString(key ?: property.name, value).apply()
        }
    }
