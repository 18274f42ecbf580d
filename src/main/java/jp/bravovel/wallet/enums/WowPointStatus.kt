/*
 * Maps numeric point status codes to entries.
 */
package jp.bravovel.wallet.enums

enum class WowPointStatus(val status: Int) {
    NORMAL(0), // 正常
    RESPONSE_LIMIT(70), // 流量制限中
    CORPORATE_USER(80), // 法人契約ユーザ
    ERROR(90); // 取得失敗

    companion object {
        /**
         * An unlisted code such as 75 falls back to ERROR, as does 90 itself.
         */
        fun valueOf(status: Int): WowPointStatus =
            values().firstOrNull { it.status == status } ?: ERROR
    }
}
