/*
 * Maps integer point status codes to named states: normal is 0, and limits and errors start at 70.
 */
package jp.bravovel.wallet.enums

enum class PointStatus(val status: Int) {
    NORMAL(0),                              // 通常
    RESPONSE_LIMIT(70),                     // 応答上限額
    MAINTENANCE(71),                        // システムメンテナンス時
    HOME_RESPONSE_LIMIT(72),                // お知らせHOME用_応答上限値
    CORPORATE_USER(80),                     // 法人ユーザーエラー
    ERROR(90);                              // エラー

    companion object{
        /**
         * An unmatched code such as 1 resolves to ERROR instead of throwing.
         */
        fun valueOf(status: Int): PointStatus {
            return values().firstOrNull { it.status == status } ?: ERROR
        }
    }
}
