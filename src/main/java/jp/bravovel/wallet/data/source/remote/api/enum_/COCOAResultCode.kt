/*
 * Names the string result codes of COCOA responses, and codeOf turns a raw code back into its
 * constant.
 */
package jp.bravovel.wallet.data.source.remote.api.enum_

enum class COCOAResultCode(val code: String) {
    SUCCESS("CCA00000"),
    NO_SET_AUID("CCA10703"),
    INVALID_AUID("CCA10704"),
    NO_SET_SEQUENCE("CCA10707"),
    INVALID_SEQUENCE("CCA10708"),
    NO_SET_REQUEST_DATE("CCA10709"),
    INVALID_REQUEST_DATE("CCA10710"),
    NO_SET_VERSION("CCA10711"),
    INVALID_VERSION("CCA10712"),
    INVALID_RETRY_ONETIME_CODE("CCA39503"), // パラメータ不正
    EXPIRED_ONETIME_CODE("CCA30108"), // ワンタイムコード有効期限切れ
    INVALID_ONETIME_CODE("CCA39507"), // ワンタイムコードの照合に失敗
    INVALID_FILTERING_SERVICE_ID("CCA40006"), // 不正なフィルタリングサービスID
    INVALID_IP("CCA40007"), // 不正なIP
    INVALID_COMMAND("CCA40008"), // 不正なコマンド
    DUPLICATE_MAIL_ADDRESS("CCA49005"), // 重複したメールアドレス
    SYSTEM_ERROR("CCA90001");

    companion object {
        /**
         * Scans values() in declaration order and returns the first constant whose code equals the
         * argument exactly; a null argument matches nothing, because every code is non-null.
         */
        fun codeOf(code: String?): COCOAResultCode {
            values().forEach {
                if (it.code == code) {
                    return it
                }
            }
            // Any code that matches nothing (null, an empty string or an unlisted code) falls back
            // to SYSTEM_ERROR, so callers never get null; for example, codeOf("CCA99999") gives
            // SYSTEM_ERROR.
            return SYSTEM_ERROR
        }
    }
}
