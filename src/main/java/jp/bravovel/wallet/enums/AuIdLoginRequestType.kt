/*
 * auID login request types, each with a numeric code, plus a string key constant and a lookup from
 * a code back to its constant.
 */
package jp.bravovel.wallet.enums

/**
 * auIDログインリクエストコード
 */
enum class AuIdLoginRequestType(val requestType: Int) {
    /**
     * 再認証後vtktを取得する場合のリクエスト
     */
    GET_VTKT(0),

    /**
     * リダイレクトの受け取りなしに、vtkt再取得のみにするリクエスト
     */
    REFRESH_NO_REDIRECT(1),

    /**
     * ログアウト処理をおこなう場合のリクエスト
     */
    LOGOUT(2),

    /**
     * 再認証でvtktを再取得する場合のリクエスト
     */
    NEED_VTKT(3),

    /**
     * vtktを再取得する場合のリクエスト
     */
    REFRESH_VTKT(4);

    companion object {
        /**
         * Holds the key name as a plain string constant.
         */
        const val AUID_LOGIN_REQUEST_TYPE: String = "AUID_LOGIN_REQUEST_TYPE"

        /**
         * auIDログイン要求コードに一致するEnumを返します。一致しない場合はGET_VTKTを返します。
         */
        fun valueOf(requestType:Int): AuIdLoginRequestType {
            // Searches the constants linearly, and the codes are unique, so at most one matches.
            // Any other code, such as 7 or -1, falls back to GET_VTKT.
            return AuIdLoginRequestType.values().firstOrNull {
                it.requestType == requestType
            } ?: GET_VTKT
        }
    }
}
