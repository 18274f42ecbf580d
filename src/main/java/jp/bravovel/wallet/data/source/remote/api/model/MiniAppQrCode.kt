package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Moshi

data class MiniAppQrCode(
    val qrCode: String? = null
) {

    // region public method

    fun toJson(): String {
        // Serialization failure returns "{}", so the caller always receives a JSON object.
        return runCatching {
            val moshi = Moshi.Builder().build()
            moshi.adapter(MiniAppQrCodeJson::class.java)
                .toJson(createMiniAppQrCodeJson())
        }.getOrDefault("{}") ?: "{}"
    }

    // endregion

    // region private method

    private fun createMiniAppQrCodeJson(): MiniAppQrCodeJson {
        // Only null counts as missing, so an empty string is still sent with resultCode "000".
        // Null yields "100" and no qrCode field.
        return qrCode?.let {
            // qr code exists
            MiniAppQrCodeJson(qrCode = qrCode)
        } ?: MiniAppQrCodeJson(
            MiniAppQrCodeResultType.PROCESSING_ABORTED.resultCode,
            MiniAppQrCodeResultType.PROCESSING_ABORTED.message
        )
    }

    // endregion

    data class MiniAppQrCodeJson(
        override val resultCode: String = MiniAppQrCodeResultType.SUCCESS.resultCode,
        override val message: String? = MiniAppQrCodeResultType.SUCCESS.message,
        val qrCode: String? = null
    ) : DefaultMiniApp

    enum class MiniAppQrCodeResultType(val resultCode: String, val message: String) {
        SUCCESS("000", "処理が正常に終了しました。"),
        PROCESSING_ABORTED("100", "処理が中断されました。")
    }

}
