/*
 * Caches a single auto-charge info object in shared preferences as Moshi JSON. The delegate
 * serialises on every write and parses on every read. It keeps no in-memory copy and builds a new
 * adapter on each access.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AutoChargeInfoCache(sharedPreferences: SharedPreferences, moshi: Moshi) {
    // Stored as JSON under the property name; null removes the value
    var autoChargeInfo: AutoChargeUseInquiry.AutoChargeInfo? by object :
        ReadWriteProperty<Any, AutoChargeUseInquiry.AutoChargeInfo?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): AutoChargeUseInquiry.AutoChargeInfo? {
            // A missing key gives null here, so the getter returns null without calling Moshi.
            val json = sharedPreferences.getString(property.name, null)
            return json?.let { moshi.adapter(AutoChargeUseInquiry.AutoChargeInfo::class.java).fromJson(it) }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: AutoChargeUseInquiry.AutoChargeInfo?) {
            // apply() writes to disk asynchronously, but the in-memory preferences are updated at
            // once, so a read straight after the write already sees the new JSON.
            sharedPreferences.edit().putString(
                property.name,
                value?.let { moshi.adapter(AutoChargeUseInquiry.AutoChargeInfo::class.java).toJson(it) }
            ).apply()
        }
    }
}
