package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Moshi

/**
 * Coordinates are reported only when both latitude and longitude are non-null; if either is
 * missing, the result code is "203" with no coordinates.
 */
data class MiniAppLocationAddress(
    val latitude: Double? = null,
    val longitude: Double? = null
) {

    // region public method

    fun toJson(): String = runCatching {
        // Any serialization failure returns an empty string rather than throwing.
        val moshi = Moshi.Builder().build()
        moshi.adapter(MiniAppLocationAddressJson::class.java)
            .toJson(createMiniAppLocationAddressJson())
            .orEmpty()
    }.getOrElse { "" }

    /**
     * Ignores the stored coordinates and always reports result code "300".
     */
    fun toJsonFromNotAvailable(): String = runCatching {
        val moshi = Moshi.Builder().build()
        moshi.adapter(MiniAppLocationAddressJson::class.java)
            .toJson(
                MiniAppLocationAddressJson(
                    MiniAppLocationAddressResultType.NOT_AVAILABLE.resultCode,
                    MiniAppLocationAddressResultType.NOT_AVAILABLE.message,
                )
            )
            .orEmpty()
    }.getOrElse { "" }

    // endregion

    // region private method

    private fun createMiniAppLocationAddressJson() = if (latitude != null && longitude != null) {
        // data exists
        MiniAppLocationAddressJson(
            latitude = latitude.toString(),
            longitude = longitude.toString()
        )
    } else {
        // Example: latitude 35.5 with a null longitude gives resultCode "203", and Moshi omits the
        // null coordinate fields.
        MiniAppLocationAddressJson(
            MiniAppLocationAddressResultType.NO_DATA.resultCode,
            MiniAppLocationAddressResultType.NO_DATA.message
        )
    }

    // endregion

    data class MiniAppLocationAddressJson(
        override val resultCode: String = MiniAppLocationAddressResultType.SUCCESS.resultCode,
        override val message: String? = MiniAppLocationAddressResultType.SUCCESS.message,
        val latitude: String? = null,
        val longitude: String? = null
    ) : DefaultMiniApp

    enum class MiniAppLocationAddressResultType(val resultCode: String, val message: String) {
        SUCCESS("000", "処理が正常に終了しました。"),
        NOT_AVAILABLE("300", "位置情報機能がご利用できません。"),
        NO_DATA("203", "位置情報が取得できませんでした。")
    }

}
