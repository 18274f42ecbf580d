/*
 * Turns an optional latitude and longitude pair into a JSON result string for a mini app. toJson
 * builds a LocationAddressJson through createMiniAppLocationAddressJson, while
 * toJsonFromNotAvailable writes the NOT_AVAILABLE code without looking at the coordinates. Both
 * serialize with Moshi and return an empty string when serialization throws or yields null.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Moshi

// 緯度情報と経度情報
class LocationAddress(val latitude: Double? = null, val longitude: Double? = null) {

    /**
     * Coordinates travel as strings, and resultCode and message default to SUCCESS, so a build
     * given only coordinates reports "000".
     */
    data class LocationAddressJson(
        override val resultCode: String = LocationAddressResultType.SUCCESS.resultCode,
        override val message: String? = LocationAddressResultType.SUCCESS.message,
        val latitude: String? = null,
        val longitude: String? = null,
    ) : DefaultMiniApp

    enum class LocationAddressResultType(val resultCode: String, val message: String) {
        SUCCESS("000", "処理が正常に終了しました。"),
        NOT_AVAILABLE("300", "位置情報機能がご利用できません。"),
        NO_DATA("203", "位置情報が取得できませんでした。")
    }

    fun toJson(): String {
        return runCatching {
            Moshi.Builder().build().adapter(LocationAddressJson::class.java).toJson(
                createMiniAppLocationAddressJson()
            ) ?: ""
        }.getOrDefault("")
    }

    fun toJsonFromNotAvailable(): String {
        return runCatching {
            Moshi.Builder().build().adapter(LocationAddressJson::class.java).toJson(
                LocationAddressJson(LocationAddressResultType.NOT_AVAILABLE.resultCode, LocationAddressResultType.NOT_AVAILABLE.message)
            ) ?: ""
        }.getOrDefault("")
    }

    private fun createMiniAppLocationAddressJson(): LocationAddressJson {
        // Both values must be present; if either is null, the NO_DATA code "203" is sent with no
        // coordinates. For example, latitude 35.5 is sent as "35.5".
        return if (latitude != null && longitude != null) {
            LocationAddressJson(
                latitude = latitude.toString(),
                longitude = longitude.toString()
            )
        } else {
            LocationAddressJson(LocationAddressResultType.NO_DATA.resultCode, LocationAddressResultType.NO_DATA.message)
        }
    }
}
