package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Moshi

data class MiniAppPushSetting(
    val permission: Boolean
) {

    fun toJson(): String {
        // On any exception the caller gets "{}", unlike the location model, which returns an empty
        // string.
        return runCatching {
            // A false permission still produces a full JSON object: resultCode "301", with
            // permission written as false rather than omitted.
            val resultType =
                if (permission) MiniAppPushSettingResultType.SUCCESS else MiniAppPushSettingResultType.PUSH_SETTING_PERMISSION_DENIED
            val moshi = Moshi.Builder().build()
            moshi.adapter(MiniAppPushSettingJson::class.java).toJson(
                MiniAppPushSettingJson(
                    resultType.resultCode,
                    resultType.message,
                    permission = permission,
                )
            )
        }.getOrDefault("{}") ?: "{}"
    }

    data class MiniAppPushSettingJson(
        override val resultCode: String = MiniAppPushSettingResultType.SUCCESS.resultCode,
        override val message: String? = MiniAppPushSettingResultType.SUCCESS.message,
        val permission: Boolean
    ) : DefaultMiniApp

    enum class MiniAppPushSettingResultType(val resultCode: String, val message: String) {
        SUCCESS("000", "処理が正常に終了しました。"),
        PUSH_SETTING_PERMISSION_DENIED("301", "通知機能がご利用できません。")
    }

}
