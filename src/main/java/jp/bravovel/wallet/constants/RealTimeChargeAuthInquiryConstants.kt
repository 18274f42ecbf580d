package jp.bravovel.wallet.constants

/**
 * リアルタイムチャージ認証照会の定数
 */
object RealTimeChargeAuthInquiryConstants {

    /**
     * 認証状況 (AutoChargeUseInquiry.Authif.authUsable)。
     * The server's codes are not in the app's sources; these values follow the app's other flag
     * codes ("0"/"1" for none/held, "8"/"9" for the maintenance answers).
     */
    enum class AuthenticationStatus(val statusCode: String) {
        /** 認証なし */
        NON("0"),
        /** 認証あり */
        POSSESSION("1"),
        /** メンテナンス応答(認証なし) */
        MAINTENANCE_RESPONSE_NON("8"),
        /** メンテナンス応答(認証あり) */
        MAINTENANCE_RESPONSE_POSSESSION("9")
    }
}
